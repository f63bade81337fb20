package com.pb.spectrum.platform.server.common.security.acl.entity.acl;

import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataOverride;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityUtil;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.acls.domain.AccessControlEntryImpl;
import org.springframework.security.acls.domain.AclAuthorizationStrategy;
import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.NotFoundException;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.PermissionGrantingStrategy;

/**
 * {@code AclModelConverter} converts between persistence entity model of the ACL data and the Spring Security
 * ACL {@code MutableAcl} implementation.
 *
 */
public class AclModelConverter
{
    /**
     * Converts {@code AclMetadata} along with associated {@code AclMetadataOverride}'s into a {@code MutableAcl}
     * instance.
     *
     * @param aclMetadata instance loaded from the persistence provider
     * @param overrides {@code AclMetadataOverride}'s loaded from the persistence provider
     * @param authorizationStrategy {@code AclAuthorizationStrategy} to set into the {@code MutableAcl} instance
     * @param permissionGrantingStrategy {@code PermissionGrantingStrategy} to set into the {@code MutableAcl} instance
     * @return instance of {@code MutableAcl} converted from the persistence entity
     */
    public MutableAcl createAcl(AclMetadata aclMetadata, List<AclMetadataOverride> overrides,
      AclAuthorizationStrategy authorizationStrategy, PermissionGrantingStrategy permissionGrantingStrategy)
    {
        // Parent ACL and loaded SIDs are left null, so no parent is linked here; entries inherit
        // only when the metadata records a parent. The object identity's own identifier serves as
        // the ACL id.
        MutableAcl acl = new ChildrenAwareAclImpl(aclMetadata.getId(), aclMetadata.getId().getIdentifier(),
          authorizationStrategy, permissionGrantingStrategy, null, null, aclMetadata.getParent() != null,
          AclSecurityUtil.createSid(aclMetadata.getOwner().getSidName(), aclMetadata.getOwner().isPrincipal()),
          aclMetadata.isChildrenAllowed());

        // create access entries
        updateOverrides(acl, overrides);

        return acl;
    }

    /**
     * Converts overrides from the persistence entity model into the permission maps of the {@code MutableAcl} class.
     *
     * @param acl instance of {@code MutableAcl}
     * @param overrides list of overrides for the {@code MutableAcl}
     */
    private void updateOverrides(MutableAcl acl, List<AclMetadataOverride> overrides)
    {
        // create permissions
        List<AccessControlEntryImpl> aces = new ArrayList<>();
        // Each override expands into one entry per permission bit, grants before denies, and the
        // owner's entry is added last.
        int aceIndex = 0;
        // With null overrides the ACL still gets the owner's administration entry.
        if(overrides != null)
        {
            for(AclMetadataOverride override : overrides)
            {
                for(Permission permission : SpectrumPermission.parseMask(override.getGrantMask()))
                {
                    AccessControlEntryImpl ace = new AccessControlEntryImpl(aceIndex++, acl,
                      AclSecurityUtil.createSid(override.getId().getSidName(), override.getId().isPrincipal()), permission, true, false, false);
                    aces.add(ace);
                }

                for(Permission permission : SpectrumPermission.parseMask(override.getDenyMask()))
                {
                    AccessControlEntryImpl ace = new AccessControlEntryImpl(aceIndex++, acl,
                      AclSecurityUtil.createSid(override.getId().getSidName(), override.getId().isPrincipal()), permission, false, false, false);
                    aces.add(ace);
                }
            }
        }
        // set owner
        AccessControlEntryImpl aceOwner = new AccessControlEntryImpl(aceIndex++, acl, acl.getOwner(),
          SpectrumPermission.ADMINISTRATION, true, false, false);
        aces.add(aceOwner);

        // Only permission, SID and granting flag reach the ACL; the aceIndex ids and audit flags
        // built above are not passed on.
        setAces(acl, aces);
    }

    /**
     * Replaces list of permissions for the {@code MutableAcl} instance with the provided list of {@code AccessControlEntries}
     *
     * @param acl instance of {@code MutableAcl}
     * @param aceList list of {@code AccessControlEntries} to replace the permission list with
     */
    private void setAces(MutableAcl acl, List<AccessControlEntryImpl> aceList)
    {
        clearAces(acl);
        for(AccessControlEntryImpl ace : aceList)
        {
            // Inserting every entry at index 0 reverses the list: the owner entry ends up first,
            // and each override's deny entries come before its grant entries. A strategy that
            // stops at the first matching entry therefore lets a deny win over a grant for the
            // same SID and permission.
            acl.insertAce(0, ace.getPermission(), ace.getSid(), ace.isGranting());
        }
    }

    /**
     * Delete all permissions for the specified {@code MutableAcl}
     *
     * @param acl instance of {@code MutableAcl}
     */
    private void clearAces(MutableAcl acl)
    {
        // deleteAce reports an out-of-range index with NotFoundException, which is the only exit
        // from this loop.
        while(true)
        {
            try { acl.deleteAce(0); }
            catch(NotFoundException ex) { break; }
        }
    }
}
