package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;

import java.util.Collection;
import java.util.Map;

import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.Sid;

/**
 * API to load information on Sids from a persistence store
 *
 */
public interface SidMetadataService
{
    /**
     * Loads a sid from the underlying persistence tier
     * @param sidId indentity metadata of the sid to look for
     * @return SidMetadata object or null if not found
     */
    SidMetadata getSidMetadata(SidIdentityMetadata sidId);

    /**
     * Gets a list of defaults for a given type
     *
     * @param type the entity type or other user defined value
     * @return map of Sid and the default permissions they get if none are on the entity when it was loaded
     */
    Map<Sid, Collection<Permission>> getSidDefaults(String type);
}
