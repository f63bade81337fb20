/*
 * Keeps sids in a map by identity. Lookups skip unknown ids, and the defaults hold only the sids
 * whose default for the type is nonzero.
 */
package com.pb.spectrum.platform.server.common.security.stubs;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.SidMetadataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the configuration node's "localSidMetadataLoader", which reads sids from that
 * node's persistence store. It holds {@code SidMetadata} in memory. For tests and the example only:
 * it is not part of the library's jar.
 */
public class InMemorySidMetadataLoader implements SidMetadataLoader
{
    private final Map<SidIdentityMetadata, SidMetadata> sids = new HashMap<>();

    /**
     * Stores a sid, replacing any stored under the same identity.
     */
    public void addSid(SidMetadata sid)
    {
        sids.put(sid.getId(), sid);
    }

    @Override
    public List<SidMetadata> loadSidMetadataByIds(List<SidIdentityMetadata> sidIds)
    {
        List<SidMetadata> found = new ArrayList<>();
        for (SidIdentityMetadata id : sidIds)
        {
            if (sids.containsKey(id))
            {
                found.add(sids.get(id));
            }
        }
        return found;
    }

    @Override
    public Map<SidIdentityMetadata, Integer> getSidDefaults(String type)
    {
        Map<SidIdentityMetadata, Integer> defaults = new HashMap<>();
        sids.forEach((id, sid) -> {
            if (sid.getDefault(type) != 0)
            {
                defaults.put(id, sid.getDefault(type));
            }
        });
        return defaults;
    }
}
