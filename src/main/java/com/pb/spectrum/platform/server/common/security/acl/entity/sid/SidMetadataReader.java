package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;

import java.util.List;
import java.util.Map;

/**
 * Reads the metadata about sids from the persistence store
 */
public interface SidMetadataReader
{
    /**
     * Reads a sid by the id
     * @param id id of the user to look for
     * @param createIfNotPresent create a proxy object if no cache entry exists
     * @return a SidMetadata object or null if not found
     */
    SidMetadata readSidMetadataById(SidIdentityMetadata id, boolean createIfNotPresent);

    /**
     * Reads a list of sids from the backing store
     * @param ids id of the objects
     * @param createIfNotPresent create proxy objects if the cache is missing an entry
     * @return a list of SidMetadata; missing sids are only included if createIfNotPresent is set
     */
    List<SidMetadata> readSidMetadataByIds(List<SidIdentityMetadata> ids, boolean createIfNotPresent);

    /**
     * Returns the sid defaults for a given type.  The result is a map of all entities that have non-zero BITS that have been set to be defaults for a given type.
     * If the type is a custom type this call may not return anything if non of the persisted entities have been marked as default
     *
     * @param type the type of entity (ie. Role, Cadence Operator, or any other user defined value)
     * @return map of SidIdentityMetadata and the permissions they "defaulted" to if they are assigned to an entity of this type.
     */
    Map<SidIdentityMetadata, Integer> getSidDefaults(String type);
}
