package com.pb.spectrum.platform.server.common.security.acl.entity.acl;

import com.pb.spectrum.platform.common.security.persistence.api.acl.ObjectIdentityMetadata;

import java.io.Serializable;
import java.util.Map;

import org.springframework.security.acls.domain.AclAuthorizationStrategy;
import org.springframework.security.acls.domain.AclImpl;
import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.AclCache;
import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.PermissionGrantingStrategy;
import org.springframework.security.util.FieldUtils;

/**
 * {@code EntityAclCache} is a utility class responsible for caching entity-based ACLs
 * 
 *
 */
public class EntityAclCache implements AclCache
{
    /**
     * Keys are ObjectIdentityMetadata. putInCache and createIdentityMetadata must wrap identities
     * the same way, or lookups miss.
     */
    private Map<Serializable, EntityAclCacheEntry> entityCache;
    private PermissionGrantingStrategy permissionGrantingStrategy;
    private AclAuthorizationStrategy aclAuthorizationStrategy;

    /**
     * Sets cache to store entities in
     * @param entityCache {@code Map} of {@code EntityAclCacheEntry} entities
     */
    public void setEntityCache(Map<Serializable, EntityAclCacheEntry> entityCache)
    {
        this.entityCache = entityCache;
    }
    
    /**
     * Sets appropriate {@code PermissionGrantingStrategy}. 
     * @param permissionGrantingStrategy {@code PermissionGrantingStrategy}
     */
    public void setPermissionGrantingStrategy(PermissionGrantingStrategy permissionGrantingStrategy)
    {
        this.permissionGrantingStrategy = permissionGrantingStrategy;
    }

    /**
     * Sets appropriate {@code AclAuthorizationStrategy}.
     * @param aclAuthorizationStrategy {@code AclAuthorizationStrategy}
     */
    public void setAclAuthorizationStrategy(AclAuthorizationStrategy aclAuthorizationStrategy)
    {
        this.aclAuthorizationStrategy = aclAuthorizationStrategy;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void evictFromCache(Serializable pk)
    {
        // pk must be an ObjectIdentity; any other key, such as a numeric ACL id, throws
        // ClassCastException.
        evictFromCache((ObjectIdentity)pk);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evictFromCache(ObjectIdentity objectIdentity)
    {
        entityCache.remove(createIdentityMetadata(objectIdentity));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MutableAcl getFromCache(ObjectIdentity objectIdentity)
    {
        EntityAclCacheEntry element = entityCache.get(createIdentityMetadata(objectIdentity));
        MutableAcl acl = element != null ? (MutableAcl)element.getAcl() : null;
        // The strategies are transient in AclImpl and are lost if the map stores entries in
        // serialized form, so they are restored on every read. This mutates the cached instance
        // itself.
        return acl != null ? (MutableAcl) initializeTransientFields(acl) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MutableAcl getFromCache(Serializable pk)
    {
        // Same rule as evictFromCache: pk must be an ObjectIdentity.
        return getFromCache((ObjectIdentity)pk);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putInCache(MutableAcl acl)
    {
        // An existing entry for the same identity is replaced.
        EntityAclCacheEntry entry = new EntityAclCacheEntry(acl);
        entityCache.put(entry.getId(), entry);
    }

    /**
     * Clears all entries in the cache
     */
    public void clearCache()
    {
        entityCache.clear();
    }

    /**
     * Generates an instance of {@code ObjectIdentityMetadata} for the specified {@code ObjectIdentity}. It is 
     * expected that incoming ObjectIdentity instance is an instance of ObjectIdentityMetadata, but in case
     * it is not, this generator wraps the provided instance of {@code ObjectIdentity}
     * @param identity ObjectIdentity to generate ObjectIdentityMetadata for
     * @return instance of {@code ObjectIdentityMetadata} for the provided {@code ObjectIdentity}
     */
    private ObjectIdentityMetadata createIdentityMetadata(ObjectIdentity identity)
    {
        return (identity instanceof ObjectIdentityMetadata) ? (ObjectIdentityMetadata) identity :
                new ObjectIdentityMetadata(identity);
    }

    /**
     * Fills in the {@code transient} members of {@code AclImpl} instance
     * @param acl {@code Acl} instance
     * @return filled {@code Acl} instance
     */
    private Acl initializeTransientFields(Acl acl)
    {
        // ACLs that are not AclImpl are returned untouched. Fields are set by name, so these
        // strings must match AclImpl's field names.
        if (acl instanceof AclImpl) 
        {
            FieldUtils.setProtectedFieldValue("aclAuthorizationStrategy", acl, aclAuthorizationStrategy);
            FieldUtils.setProtectedFieldValue("permissionGrantingStrategy", acl, permissionGrantingStrategy);

            // Walks up the parent chain so that checks reaching parent ACLs also find strategies
            // set.
            if (acl.getParentAcl() != null) 
                initializeTransientFields(acl.getParentAcl());
        }

        return acl;
    }
}
