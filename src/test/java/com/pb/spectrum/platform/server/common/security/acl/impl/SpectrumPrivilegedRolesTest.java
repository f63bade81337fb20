/*
 * isPrivileged holds only for an authority sid whose name is in the configured set. That sid may
 * be a GrantedAuthoritySid or a name with the flag false. A principal form, another name or null
 * is not privileged.
 */
package com.pb.spectrum.platform.server.common.security.acl.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.PrincipalSid;

class SpectrumPrivilegedRolesTest
{
    @Test
    void onlyRolesInTheSetArePrivileged()
    {
        SpectrumPrivilegedRoles roles = new SpectrumPrivilegedRoles();
        roles.setPrivilegedRoles(Set.of("admin"));
        assertTrue(roles.isPrivileged(new GrantedAuthoritySid("admin")));
        assertTrue(roles.isPrivileged("admin", false));
        assertFalse(roles.isPrivileged(new PrincipalSid("admin")));
        assertFalse(roles.isPrivileged("admin", true));
        assertFalse(roles.isPrivileged(new GrantedAuthoritySid("editor")));
        assertFalse(roles.isPrivileged(null));

        // The returned collection equals a List, and adding to it leaves the configured roles
        // unchanged.
        Collection<String> listed = roles.listPrivilegedRoles();
        listed.add("editor");
        assertEquals(List.of("admin"), roles.listPrivilegedRoles());
    }
}
