package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Implementation of SidMetaDataReader.
 * <p>
 * It uses a map for the cache and a loader that goes out to the persistence tier.  The cache won't be updated if changes are made to the backing
 * data.
 */
public class SidMetadataReaderImpl implements SidMetadataReader
{

    /**
     * Entries are never evicted or refreshed here; a cached sid, including a created proxy, stays
     * as it was first cached.
     */
    private Map<SidIdentityMetadata, SidMetadata> sidCache;
    private SidMetadataLoader sidLoader;

    /**
     * Sets the caching map for Sids.
     *
     * @param sidCache the map used to cache sids
     */
    public void setSidCache(Map<SidIdentityMetadata, SidMetadata> sidCache)
    {
        this.sidCache = sidCache;
    }

    /**
     * Sets the loader that loads data from the persistence tier.
     *
     * @param sidLoader instance of a sidLoader to go fetch sids
     */
    public void setSidLoader(SidMetadataLoader sidLoader)
    {
        this.sidLoader = sidLoader;
    }

    @Override
    public Map<SidIdentityMetadata, Integer> getSidDefaults(String type)
    {
        return sidLoader.getSidDefaults(type);
    }

    @Override
    public List<SidMetadata> readSidMetadataByIds(List<SidIdentityMetadata> ids, boolean createIfNotPresent)
    {
        // Result order is cache hits in input order, then loaded sids in loader order, then
        // created proxies, so it need not match the order of ids.
        List<SidMetadata> sids = new ArrayList<>();
        List<SidIdentityMetadata> entitiesToLoad = new ArrayList<>();
        List<SidIdentityMetadata> foundSids = new ArrayList<>();

        for (SidIdentityMetadata currentId : ids)
        {
            // grab sid from the cache
            SidMetadata sid = sidCache.get(currentId);

            if (sid != null)
            {
                sids.add(sid);
                // foundSids records which ids were answered, so that only the remaining ids get
                // proxies later.
                foundSids.add(currentId);
            }
            else
            {
                // if not in the cache, put it on a list for loading from persistent store.
                entitiesToLoad.add(currentId);
            }
        }

        // now load all entities we had a cache miss on.
        if (entitiesToLoad.size() > 0)
        {
            List<SidMetadata> loadedSids = sidLoader.loadSidMetadataByIds(entitiesToLoad);

            loadedSids.forEach(s -> {
                // Null entries from the loader are skipped, so their ids count as not found.
                if (s != null)
                {
                    // cache found sids
                    sidCache.put(s.getId(), s);
                    sids.add(s);
                    // The loaded sid's own id is recorded; removeAll below matches it against the
                    // requested ids by equals.
                    foundSids.add(s.getId());
                }
            });
        }

        if (createIfNotPresent)
        {
            // create and cache proxy entries for the sids that were not found

            List<SidIdentityMetadata> sidsToCreate = new ArrayList<>(ids);
            // removeAll drops every occurrence of a found id. A duplicate id that was not found
            // gets one proxy per occurrence, and each one replaces the previous one in the cache.
            sidsToCreate.removeAll(foundSids);

            sidsToCreate.forEach(s -> {
                SidMetadata sidMetadata = new SidMetadata(s);
                sids.add(sidMetadata);
                sidCache.put(sidMetadata.getId(), sidMetadata);
            });
        }

        return sids;
    }

    @Override
    public SidMetadata readSidMetadataById(SidIdentityMetadata id, boolean createIfNotPresent)
    {
        List<SidMetadata> sids = readSidMetadataByIds(Collections.singletonList(id), createIfNotPresent);

        // Empty means the sid was neither found nor created; otherwise the first element answers
        // the single id.
        return sids != null && sids.size() > 0 ? sids.get(0) : null;
    }
}
