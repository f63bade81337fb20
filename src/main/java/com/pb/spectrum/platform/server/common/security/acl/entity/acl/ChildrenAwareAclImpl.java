package com.pb.spectrum.platform.server.common.security.acl.entity.acl;

import java.io.Serializable;
import java.util.List;

import org.springframework.security.acls.domain.AclAuthorizationStrategy;
import org.springframework.security.acls.domain.AclImpl;
import org.springframework.security.acls.domain.AuditLogger;
import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.PermissionGrantingStrategy;
import org.springframework.security.acls.model.Sid;

/**
 * {@code ChildrenAwareAclImpl} extends the {@code AclImpl} to add support for the concept of children ACLs being
 * allowed or not.
 * 
 */
public class ChildrenAwareAclImpl extends AclImpl
{
    /**
     * Not transient, so unlike AclImpl's strategy fields it stays with the ACL when it is
     * serialized into a cache entry. Only the constructors set it.
     */
    private boolean childrenAllowed;
    
    /**
     * Creates new {@code ChildrenAwareAclImpl} with all of its values.
     * 
     * @param objectIdentity {@code ObjectIdentity}
     * @param id id value of the {@code ObjectIdentity}
     * @param aclAuthorizationStrategy {@code AclAuthorizationStrategy} to use for this ACL
     * @param grantingStrategy {@code PermissionGrantingStrategy} to use for this ACL 
     * @param parentAcl {@code Acl} parent of this ACL
     * @param loadedSids {@code List} of SID values associated with this ACL
     * @param entriesInheriting {@code boolean} value indicating whether this ACL inherits from its parent
     * @param owner owner of the ACL
     * @param childrenAllowed {@code boolean} indicating whether this ACL allows children
     */
    public ChildrenAwareAclImpl(ObjectIdentity objectIdentity, Serializable id, AclAuthorizationStrategy aclAuthorizationStrategy,
      PermissionGrantingStrategy grantingStrategy, Acl parentAcl, List<Sid> loadedSids, boolean entriesInheriting, 
        Sid owner, boolean childrenAllowed)
    {
        // AclModelConverter uses this form and passes null for parentAcl and loadedSids.
        super(objectIdentity, id, aclAuthorizationStrategy, grantingStrategy, parentAcl, loadedSids, entriesInheriting, owner);
        
        this.childrenAllowed = childrenAllowed;
    }

    /**
     * Creates new {@code ChildrenAwareAclImpl}.
     *
     * @param objectIdentity {@code ObjectIdentity}
     * @param id id value of the {@code ObjectIdentity}
     * @param aclAuthorizationStrategy {@code AclAuthorizationStrategy} to use for this ACL
     * @param auditLogger {@code AuditLogger} to use for this ACL
     * @param childrenAllowed {@code boolean} value specifying if this {@code MutableAcl} allows child ACLs
     */
    public ChildrenAwareAclImpl(ObjectIdentity objectIdentity, Serializable id, 
            AclAuthorizationStrategy aclAuthorizationStrategy, AuditLogger auditLogger, boolean childrenAllowed)
    {
        // This form takes no owner, parent or inheritance flag, so those stay as AclImpl leaves
        // them, and AclImpl derives the granting strategy from auditLogger.
        super(objectIdentity, id, aclAuthorizationStrategy, auditLogger);
        
        this.childrenAllowed = childrenAllowed;
    }

    /**
     * Returns whether this ACL allows child ACLs.
     *
     * @return {@code true} if child ACLs are allowed
     */
    public boolean isChildrenAllowed()
    {
        // Only records the flag; nothing in this class checks it when children are added.
        return childrenAllowed;
    }
}
