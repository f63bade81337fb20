/*
 * Immutable pair of grant and deny masks for one sid on one ACL.
 */
package com.pb.spectrum.platform.common.security.persistence.api.acl;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;

/**
 * Persisted entry of an ACL: the permission masks granted to and denied to one sid.
 */
public class AclMetadataOverride
{
    private final SidIdentityMetadata id;
    /**
     * Bits from ProductSecurityPermission OR-ed together; for example 6 is WRITE 2 plus CREATE 4.
     */
    private final int grantMask;
    /**
     * Example: alice's deny 2 on q1 leaves her without WRITE although her grant 35 includes it.
     */
    private final int denyMask;

    public AclMetadataOverride(SidIdentityMetadata id, int grantMask, int denyMask)
    {
        this.id = id;
        this.grantMask = grantMask;
        this.denyMask = denyMask;
    }

    public SidIdentityMetadata getId()
    {
        return id;
    }

    public int getGrantMask()
    {
        return grantMask;
    }

    public int getDenyMask()
    {
        return denyMask;
    }
}
