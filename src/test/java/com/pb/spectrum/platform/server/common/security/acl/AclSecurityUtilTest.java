/*
 * Checks the sid and authentication factories: the principal flag picks the Sid kind, and names
 * and flags read back as they were created.
 */
package com.pb.spectrum.platform.server.common.security.acl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Sid;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;

class AclSecurityUtilTest {

	@Test
	void createsSidsAndReadsTheirNames() {
		Sid user = AclSecurityUtil.createSid("alice", true);
		Sid role = AclSecurityUtil.createSid("editor", false);
		// true gives a PrincipalSid and false a GrantedAuthoritySid, each compared by name.
		assertEquals(new PrincipalSid("alice"), user);
		assertEquals(new GrantedAuthoritySid("editor"), role);
		assertEquals("alice", AclSecurityUtil.getSidName(user));
		assertEquals("editor", AclSecurityUtil.getSidName(role));
		assertTrue(AclSecurityUtil.isPrincipal(user));
		assertFalse(AclSecurityUtil.isPrincipal(role));
		// A Sid of neither kind has no name to read and is rejected.
		assertThrows(IllegalArgumentException.class, () -> AclSecurityUtil.getSidName(new Sid() {}));
	}

	@Test
	void createsAuthenticationForAUserOrARole() {
		Authentication user = AclSecurityUtil.createAuthentication("alice", true, List.of("editor"));
		assertEquals("alice", user.getPrincipal());
		assertEquals(Set.of("editor"), AuthorityUtils.authorityListToSet(user.getAuthorities()));
		// Built for a user, yet not marked authenticated.
		assertFalse(user.isAuthenticated());

		Authentication role = AclSecurityUtil.createAuthentication("admin", false, List.of("editor"));
		// For a role, the principal is the fixed name unknown_user and the role name joins the
		// given authorities.
		assertEquals("unknown_user", role.getPrincipal());
		assertEquals(Set.of("admin", "editor"), AuthorityUtils.authorityListToSet(role.getAuthorities()));
	}
}
