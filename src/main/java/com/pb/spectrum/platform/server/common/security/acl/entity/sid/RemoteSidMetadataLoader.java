package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Both methods return an empty list or map, so this loader supplies no sids and no defaults.
 */
public class RemoteSidMetadataLoader implements SidMetadataLoader
{
    @Override
    public List<SidMetadata> loadSidMetadataByIds(List<SidIdentityMetadata> sidIds)
    {
        return Collections.emptyList();
    }

    @Override
    public Map<SidIdentityMetadata, Integer> getSidDefaults(String type)
    {
        return Collections.emptyMap();
    }
}
