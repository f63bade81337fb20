/*
 * Pairs a sid identity with a mutable map of default masks keyed by resource type name.
 */
package com.pb.spectrum.platform.common.security.persistence.api.sid;

import java.util.HashMap;
import java.util.Map;

/**
 * A persisted sid with the permission mask it gets by default on each resource type.
 */
public class SidMetadata
{
    private final SidIdentityMetadata id;
    private final Map<String, Integer> defaults = new HashMap<>();

    public SidMetadata(SidIdentityMetadata id)
    {
        this.id = id;
    }

    public SidIdentityMetadata getId()
    {
        return id;
    }

    /**
     * @param type the resource type
     * @return the default permission mask for the type, 0 where the sid has none
     */
    public int getDefault(String type)
    {
        return defaults.getOrDefault(type, 0);
    }

    public void setDefault(String type, int mask)
    {
        // Replaces any earlier mask for the type instead of adding bits; pass 3 to give READ and
        // WRITE together.
        defaults.put(type, mask);
    }
}
