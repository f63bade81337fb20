/*
 * Runs SpectrumAclPermissionEvaluator from a fresh SecurityFixture against q1, which has an ACL
 * with a deny entry, owner bob and a parent, and against q2, which has none. The cases show the
 * decisions: privileged roles pass, matching ACL entries decide, and otherwise the sid's per-type
 * defaults answer. The permission may be given as an int mask, a Permission, a Permission array or
 * a name.
 */
package com.pb.spectrum.platform.server.common.security.acl.impl;

import static com.pb.spectrum.platform.server.common.security.acl.SecurityFixture.user;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.platform.server.common.security.acl.SecurityFixture;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;

import org.junit.jupiter.api.Test;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.core.Authentication;

class SpectrumAclPermissionEvaluatorTest
{
    private final SpectrumAclPermissionEvaluator evaluator = new SecurityFixture().aclEvaluator;
    /**
     * user builds an Authentication from a name and its roles: alice holds viewer and carol holds
     * editor.
     */
    private final Authentication alice = user("alice", "viewer");
    private final Authentication carol = user("carol", "editor");

    @Test
    void answersFromTheAclEntries()
    {
        assertTrue(evaluator.hasPermission(alice, "q1", "Document", "READ"));
        assertFalse(evaluator.hasPermission(alice, "q1", "Document", "WRITE"), "a deny wins over a grant");
        assertTrue(evaluator.hasPermission(user("bob"), "q1", "Document", "DELETE"), "the owner administers");
        assertTrue(evaluator.hasPermission(carol, "q1", "Document", "CREATE"), "inherited from the parent");
    }

    @Test
    void fallsBackToTheSidDefaults()
    {
        // No entry on q1 matches carol's READ, so the editor default for Document, which is READ
        // only, grants it and DELETE is refused. The same default covers q2, which has no ACL, but
        // not the Folder type. The viewer role has no Document default.
        assertTrue(evaluator.hasPermission(carol, "q1", "Document", "READ"), "no matching entry");
        assertFalse(evaluator.hasPermission(carol, "q1", "Document", "DELETE"));
        assertTrue(evaluator.hasPermission(carol, "q2", "Document", "READ"), "no ACL");
        assertFalse(evaluator.hasPermission(alice, "q2", "Document", "READ"));
        assertFalse(evaluator.hasPermission(carol, "q2", "Folder", "READ"));
    }

    @Test
    void privilegedRolesPassButANullDomainObjectIsDenied()
    {
        Authentication dave = user("dave", "admin");
        assertTrue(evaluator.hasPermission(dave, "q2", "Document", "DELETE"));
        // A null domain object is refused even for an admin, who otherwise passes every check.
        assertFalse(evaluator.hasPermission(dave, null, "READ"));
    }

    @Test
    void resolvesEveryPermissionForm()
    {
        // An Integer is taken as a mask, while the Long below throws IllegalArgumentException.
        // Names are accepted in lower case as well as upper case.
        assertTrue(evaluator.hasPermission(alice, "q1", "Document", 32));
        assertTrue(evaluator.hasPermission(alice, "q1", "Document", SpectrumPermission.EXECUTE));
        assertTrue(evaluator.hasPermission(alice, "q1", "Document",
          new Permission[] { SpectrumPermission.DELETE, SpectrumPermission.READ }));
        assertTrue(evaluator.hasPermission(alice, "q1", "Document", "execute"));
        assertThrows(IllegalArgumentException.class, () -> evaluator.hasPermission(alice, "q1", "Document", 1L));
    }
}
