package com.pb.spectrum.platform.server.common.security.acl.entity.acl;

import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataOverride;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.acls.model.AclCache;
import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.Sid;

/**
 * <code>AclReaderImpl</code> is an {@link AclReader} implementation that relies on {@link AclLoader} for
 * retrieving ACL data and {@link AclCache} for caching retrieved {@link MutableAcl} instances.  Clients can choose
 * which AclLoader implementation is used at configuration time.
 *
 */
public class AclReaderImpl implements AclReader
{
    /**
     * Both collaborators are injected through setters and must be set before the first read.
     */
    private AclCache aclCache;
    private AclLoader aclLoader;

    /**
     * Sets the {@code AclCache} implementation to use for caching
     * @param aclCache {@code AclCache}
     */
    public void setAclCache(AclCache aclCache)
    {
        this.aclCache = aclCache;
    }

    /**
     * Sets the {@code AclLoader} implementation to use for retrieving ACL data
     * @param aclLoader {@code AclLoader}
     */
    public void setAclLoader(AclLoader aclLoader)
    {
        this.aclLoader = aclLoader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<ObjectIdentity, MutableAcl> readAclsById(List<ObjectIdentity> identities, List<Sid> sids)
    {
        Map<ObjectIdentity, MutableAcl> acls = new HashMap<>();
        List<ObjectIdentity> entitiesToLoad = new ArrayList<>();

        // Identities must not be null. Cache hits are returned as they are, whatever sids asks
        // for; only misses go to the loader.
        for(ObjectIdentity currentId : identities)
        {
            MutableAcl acl = aclCache.getFromCache(currentId);
            if(acl != null)
                acls.put(currentId, acl);
            else
                entitiesToLoad.add(currentId);
        }
        // When every identity is cached, the loader is not called at all.
        if(entitiesToLoad.size() > 0)
        {
            Map<ObjectIdentity, MutableAcl> loadedAcls = aclLoader.loadAclsById(entitiesToLoad, sids);
            loadedAcls.forEach((k, v) -> {
                // every ACL returned by the loader is cached and returned, not only the requested ones
                aclCache.putInCache(v);
                // The value is read back from the cache so it passes through the cache's read
                // path, such as the strategy setup in EntityAclCache, instead of using the
                // loader's instance.
                acls.put(k, aclCache.getFromCache(k));
            });
        }

        return acls;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ObjectIdentity> findChildren(ObjectIdentity parentIdentity)
    {
        // children lookups don't use caching
        return aclLoader.loadChildren(parentIdentity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<AclMetadataOverride> getOverrides()
    {
        // Overrides are passed straight through without caching.
        return aclLoader.getOverrides();
    }

    /**
     * Retrieves a {@code MutableAcl} instance for the specified ObjectIdentity from cache.
     *
     * @param oid instance of {@code ObjectIdentity}
     * @return instance of {@code MutableAcl} or {@code null} if not cached for the {@code ObjectIdentity}
     */
    protected MutableAcl getFromCache(ObjectIdentity oid)
    {
        // Goes through the cache's read path, so the same preparation applies as in readAclsById.
        return aclCache.getFromCache(oid);
    }
}
