package com.pb.spectrum.platform.server.common.security.acl.entity.acl;

import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataOverride;

import java.util.List;
import java.util.Map;

import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.Sid;

/**
 * AclReader is used for retrieving ACL data either directly from persistence layer or from
 * other {@code AclReader}'s.
 *
 */
public interface AclReader
{
    /**
     * Loads {@code MutableAcl} data by associated {@code ObjectIdentity}'s
     *
     * @param objectIdentities {@code ObjectIdentity}'s to load ACL's for
     * @param sids list of SID's to retrieve permissions for. If this value is {@code null}, then permissions for all
     *             available {@code SID}'s will be loaded
     * @return {@code Map} of {@code Acl}'s for specified {@code Sid}'s
     */
    Map<ObjectIdentity, MutableAcl> readAclsById(List<ObjectIdentity> objectIdentities, List<Sid> sids);

    /**
     * Retrieves list of IDs of child items for specified {@code ObjectIdentity}
     *
     * @param parentIdentity {@code ObjectIdentity} whose children to retrieve
     *
     * @return {@code List} of {@code ObjectIdentity}'s of child objects
     */
    public List<ObjectIdentity> findChildren(ObjectIdentity parentIdentity);

    /**
     * Retrieves the list of {@link AclMetadataOverride} entities.  Normally, this method would be implemented
     * at the final {@link AclLoader} implementation.
     *
     * @return {@link List} of {@link AclMetadataOverride} entities
     */
    List<AclMetadataOverride> getOverrides();
}
