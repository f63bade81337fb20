/*
 * Immutable record of one resource's ACL header as a loader receives it; the entries travel
 * separately as AclMetadataOverride objects.
 */
package com.pb.spectrum.platform.common.security.persistence.api.acl;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;

/**
 * Persisted ACL of a resource: its identity, its parent's identity (null for none), its owner and
 * whether it allows children.
 */
public class AclMetadata
{
    private final ObjectIdentityMetadata id;
    /**
     * Null marks a root, as for the example's reports folder; q1's ACL names reports here.
     */
    private final ObjectIdentityMetadata parent;
    private final SidIdentityMetadata owner;
    private final boolean childrenAllowed;

    /**
     * Takes the values as given, with no null checks; the fields are final, so they never change
     * afterwards.
     */
    public AclMetadata(ObjectIdentityMetadata id, ObjectIdentityMetadata parent, SidIdentityMetadata owner,
      boolean childrenAllowed)
    {
        this.id = id;
        this.parent = parent;
        this.owner = owner;
        this.childrenAllowed = childrenAllowed;
    }

    public ObjectIdentityMetadata getId()
    {
        return id;
    }

    public ObjectIdentityMetadata getParent()
    {
        return parent;
    }

    public SidIdentityMetadata getOwner()
    {
        return owner;
    }

    public boolean isChildrenAllowed()
    {
        return childrenAllowed;
    }
}
