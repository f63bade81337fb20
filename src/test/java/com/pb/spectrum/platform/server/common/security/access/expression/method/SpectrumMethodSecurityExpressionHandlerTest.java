/*
 * Logs in users one after another on the current thread and calls the context's guarded
 * DocumentService, expecting each expression to allow or refuse according to the fixture's data.
 */
package com.pb.spectrum.platform.server.common.security.access.expression.method;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.platform.server.common.security.acl.SecurityFixture;
import com.pb.spectrum.platform.server.common.security.example.DocumentService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

class SpectrumMethodSecurityExpressionHandlerTest {

	private final DocumentService documents = new SecurityFixture().context.getBean(DocumentService.class);

	@AfterEach
	void logout() {
		// Clears the thread's authentication so a login does not carry into the next test.
		SecurityContextHolder.clearContext();
	}

	private static void login(String user, String role) {
		SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken(user, null, role));
	}

	@Test
	void guardsMethodsWithTheLibrarysExpressions() {
		login("alice", "viewer");
		assertThrows(AccessDeniedException.class, documents::editorsDesk);
		// viewer has no Document default, so hasDefaultPermission fails.
		assertThrows(AccessDeniedException.class, documents::listDocuments);
		assertEquals("contents of q1", documents.readDocument("q1"));
		assertThrows(AccessDeniedException.class, () -> documents.readDocument("q2"));
		// The deny mask 2 on q1 takes away alice's WRITE, so the post-check refuses.
		assertThrows(AccessDeniedException.class, () -> documents.openForEdit("q1"));

		login("carol", "editor");
		documents.editorsDesk();
		documents.listDocuments();
		// editor holds WRITE through folder reports, q1's parent.
		assertEquals("q1", documents.openForEdit("q1"));

		login("dave", "admin");
		documents.editorsDesk();
		// q2 has no ACL, so only admin's privilege lets this read through.
		documents.readDocument("q2");
	}
}
