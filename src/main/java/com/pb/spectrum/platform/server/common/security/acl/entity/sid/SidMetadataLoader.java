package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;

import java.util.List;
import java.util.Map;

/**
 * Interface for classes that returned persisted sids
 *
 */
@RemoteManager(beanName = "localSidMetadataLoader", contextName = "PlatformCommon", destinationType = MessageType.PointToPoint, nodeType = NodeFilter.Configuration, async = false)
public interface SidMetadataLoader
{
    /**
     * Loads all persisted sids by the given identities
     *
     * @param sids
     *            list of {@link SidIdentityMetadata} objects that specify what we want to look for
     *
     * @return a list of persisted sid objects that match the given list of identities
     */
    List<SidMetadata> loadSidMetadataByIds(List<SidIdentityMetadata> sids);

    /**
     * Gets all the "default" sids for a given type.
     *
     * @param type the entity type or other user defined value
     * @return Map of SidIdentityMetadata and the default rights they get if none are specified on the entity that was loaded into the ACL
     */
    Map<SidIdentityMetadata, Integer> getSidDefaults(String type);
}
