/*
 * Immutable, serializable key for a sid, compared by value so it can key maps and sets.
 */
package com.pb.spectrum.platform.common.security.persistence.api.sid;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a sid: a user (principal) or a role, by name.
 */
public class SidIdentityMetadata implements Serializable
{
    private final String sidName;
    private final boolean principal;

    public SidIdentityMetadata(String sidName, boolean principal)
    {
        this.sidName = sidName;
        this.principal = principal;
    }

    public String getSidName()
    {
        return sidName;
    }

    public boolean isPrincipal()
    {
        return principal;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof SidIdentityMetadata))
        {
            return false;
        }
        SidIdentityMetadata other = (SidIdentityMetadata) o;
        // principal takes part, so a user and a role of the same name are different sids;
        // Objects.equals lets two null names match.
        return principal == other.principal && Objects.equals(sidName, other.sidName);
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields as equals, so equal sids always hash alike.
        return Objects.hash(sidName, principal);
    }
}
