/*
 * Exercises AclSecurityHelper against the fixture's data: role checks, permission checks, combined
 * masks, collection filtering and sid listing. Most calls read the current user set by login,
 * while the overloads taking an Authentication serve carol and dave without logging them in. The
 * no-authentication cases clear the context partway through a test.
 */
package com.pb.spectrum.platform.server.common.security.acl;

import static com.pb.spectrum.platform.server.common.security.acl.SecurityFixture.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.api.security.ProductSecurityPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.pac4j.core.profile.CommonProfile;
import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

class AclSecurityHelperTest {

	private final AclSecurityHelper helper = new SecurityFixture().helper;

	@AfterEach
	void logout() {
		SecurityContextHolder.clearContext();
	}

	private static void login(Authentication authentication) {
		SecurityContextHolder.getContext().setAuthentication(authentication);
	}

	@Test
	void checksRoles() {
		login(user("carol", "editor"));
		// Any one matching role suffices; carol holds only editor.
		assertTrue(helper.hasAnyRole("viewer", "editor"));
		assertFalse(helper.hasAnyRole("viewer"));
		Authentication dave = user("dave", "admin");
		// ghost is none of the loaded sids editor, viewer and admin.
		assertTrue(helper.hasAnyRole(dave, "ghost", "viewer"), "privileged, with a known role");
		assertFalse(helper.hasAnyRole(dave, "ghost"), "privileged, with only unknown roles");
		SecurityContextHolder.clearContext();
		assertFalse(helper.hasAnyRole("editor"), "no authentication");
	}

	@Test
	void checksPermissionOnAResource() {
		login(user("alice", "viewer"));
		// Granted by q1's own entry: 35 includes READ 1.
		assertTrue(helper.hasPermission("q1", "Document", ProductSecurityPermission.READ));
		// 35 includes WRITE 2, but the deny mask 2 removes it.
		assertFalse(helper.hasPermission("q1", "Document", SpectrumPermission.WRITE));
		Authentication carol = user("carol", "editor");
		// carol has no entry on q1, so CREATE can come only from the editor grant 6 on its parent
		// folder.
		assertTrue(helper.hasPermission(carol, "q1", "Document", ProductSecurityPermission.CREATE));
		// DELETE 8 is in neither the folder's 6 nor the editor default 1.
		assertFalse(helper.hasPermission(carol, "q1", "Document", SpectrumPermission.DELETE));
		SecurityContextHolder.clearContext();
		assertFalse(helper.hasPermission("q1", "Document", ProductSecurityPermission.READ), "no authentication");
	}

	@Test
	void combinesTheMasksHeldOnAResource() {
		login(user("alice", "viewer"));
		// 33 is the grant 35 with the denied bit 2 cleared: READ 1 plus EXECUTE 32.
		assertEquals(33, helper.getPermissions("Document", "q1"));
	}

	@Test
	void filtersCollections() {
		login(user("alice", "viewer"));
		List<String> ids = new ArrayList<>(List.of("q1", "q2"));
		// q2 has no ACL and viewer has no default, so it is removed from the list in place.
		helper.filterCollection(ids, "Document", ProductSecurityPermission.READ, item -> (String) item);
		assertEquals(List.of("q1"), ids);

		ids = new ArrayList<>(List.of("q1", "q2"));
		// WRITE is denied on q1 but EXECUTE is granted, so q1 stays.
		helper.filterCollection(ids, "Document",
				List.of(ProductSecurityPermission.WRITE, ProductSecurityPermission.EXECUTE), item -> (String) item);
		assertEquals(List.of("q1"), ids, "any one permission suffices");
	}

	@Test
	void listsTheCurrentUsersSidsAndNamesUsers() {
		login(user("alice", "viewer", "editor"));
		// One PrincipalSid for the user plus one GrantedAuthoritySid per role.
		assertEquals(Set.of(new PrincipalSid("alice"), new GrantedAuthoritySid("viewer"),
				new GrantedAuthoritySid("editor")), helper.getCurrentUserSids());
		SecurityContextHolder.clearContext();
		assertTrue(helper.getCurrentUserSids().isEmpty());

		CommonProfile profile = new CommonProfile();
		profile.setId("erin");
		// A pac4j CommonProfile principal yields its id.
		assertEquals("erin", AclSecurityHelper.getUsername(new TestingAuthenticationToken(profile, null)));
		assertEquals("alice", AclSecurityHelper.getUsername(user("alice")));
		// A principal of another type, here an Integer, yields null.
		assertNull(AclSecurityHelper.getUsername(new TestingAuthenticationToken(42, null)));
	}
}
