/*
 * Shows the evaluator's on/off switch: with authorization off it grants whatever its default
 * evaluator says, and once enabled its answers follow that evaluator.
 */
package com.pb.spectrum.platform.server.common.security.acl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.security.access.PermissionEvaluator;
import org.springframework.security.core.Authentication;

class ConfigurablePermissionEvaluatorTest {

	/**
	 * Refuses everything, so any true result must come from the switch being off.
	 */
	private static final PermissionEvaluator DENY_ALL = new PermissionEvaluator() {
		@Override
		public boolean hasPermission(Authentication a, Object target, Object permission) {
			return false;
		}

		@Override
		public boolean hasPermission(Authentication a, Serializable id, String type, Object permission) {
			return false;
		}
	};

	@Test
	void grantsAllUntilAuthorizationIsEnabledAndAfterItIsDisabled() {
		Authentication user = AclSecurityUtil.createAuthentication("alice", true, List.of());
		ConfigurablePermissionEvaluator evaluator = new ConfigurablePermissionEvaluator();
		evaluator.setDefaultPermissionEvaluator(DENY_ALL);
		// A new evaluator starts switched off, so both overloads pass.
		assertTrue(evaluator.hasPermission(user, "doc", "READ"));
		assertTrue(evaluator.hasPermission(user, "1", "Document", "READ"));

		evaluator.enableAuthorization(true);
		assertFalse(evaluator.hasPermission(user, "doc", "READ"));
		assertFalse(evaluator.hasPermission(user, "1", "Document", "READ"));

		// The switch turns back off as well as on.
		evaluator.enableAuthorization(false);
		assertTrue(evaluator.hasPermission(user, "1", "Document", "READ"));
	}
}
