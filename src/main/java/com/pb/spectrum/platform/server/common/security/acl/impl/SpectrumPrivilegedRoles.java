package com.pb.spectrum.platform.server.common.security.acl.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.model.Sid;

/**
 * Holds the role names whose holders skip ACL and default checks in the permission evaluator.
 * Principals are never privileged, even when their name matches a role.
 */
public class SpectrumPrivilegedRoles
{
    /** Set of names of Privileged Roles */
    private Set<String> privilegedRoles;

    /**
     * Set the privileged roles list
     *
     * @param roles list of roles
     */
    public void setPrivilegedRoles(Set<String> roles)
    {
        this.privilegedRoles = roles;
    }

    /**
     * Compares the SID with the best practice Roles within the security model
     *
     * @param name       name of the sid to check
     * @param principal whether the sid is a principal; principals are never privileged
     *
     * @return true if the sid matches one of the best practice Roles
     */
    public boolean isPrivileged(String name, boolean principal)
    {
        return !principal && privilegedRoles.contains(name);
    }

    /**
     * Compares the SID with the best practice Roles within the security model
     *
     * @param sid the sid to use for permission checking (name of user or role for example)
     *
     * @return true if the sid matches one of the best practice Roles
     */
    public boolean isPrivileged(Sid sid)
    {
        String sidName = null;
        boolean privilegedSid = false;

        // Only a GrantedAuthoritySid can match, so a PrincipalSid that has a role's name is not
        // privileged.
        if ((sid != null) && (sid instanceof GrantedAuthoritySid))
        {
            sidName = ((GrantedAuthoritySid) sid).getGrantedAuthority();
            privilegedSid = privilegedRoles.contains(sidName);
        }

        return privilegedSid;
    }

    /**
     * @return list of privileged role names
     */
    public Collection<String> listPrivilegedRoles()
    {
        // Returns a copy, so callers cannot change the privileged set through it.
        return new ArrayList<>(privilegedRoles);
    }
}
