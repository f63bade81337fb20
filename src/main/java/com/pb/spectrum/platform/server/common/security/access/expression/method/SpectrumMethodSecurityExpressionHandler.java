/*
 * Builds the root object that Spring method-security expressions are evaluated against, adding
 * hasSpecifiedRole and hasDefaultPermission to the standard root operations.
 * createSecurityExpressionRoot creates one root per invocation and wires in the invocation target,
 * the inherited permission evaluator and role hierarchy, and this handler's trust resolver. The
 * privileged roles and the AclSecurityHelper are injected through setters and read by the inner
 * root, so both must be set before an expression calls hasSpecifiedRole.
 */
package com.pb.spectrum.platform.server.common.security.access.expression.method;

import com.pb.spectrum.platform.server.common.security.acl.AclConstants;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityHelper;
import com.pb.spectrum.platform.server.common.security.acl.impl.SpectrumPrivilegedRoles;

import java.util.Collection;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.expression.EvaluationContext;
import org.springframework.security.access.expression.SecurityExpressionRoot;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.MethodSecurityExpressionOperations;
import org.springframework.security.authentication.AuthenticationTrustResolver;
import org.springframework.security.authentication.AuthenticationTrustResolverImpl;
import org.springframework.security.core.Authentication;

public class SpectrumMethodSecurityExpressionHandler extends DefaultMethodSecurityExpressionHandler {
	
	/**
	 * One resolver instance is shared by every root this handler creates.
	 */
	private final AuthenticationTrustResolver trustResolver = new AuthenticationTrustResolverImpl();
	
	/**
	 * Copied from the privileged roles at injection time; null means no roles are prepended.
	 */
	private String[] autoAddedRoles;
	private AclSecurityHelper aclSecurityHelper;
	
	
	/**
	 * Non-static inner class, so each root reads the enclosing handler's autoAddedRoles and
	 * aclSecurityHelper at evaluation time.
	 */
	public class SpectrumSecurityExpressionRoot extends SecurityExpressionRoot implements
			MethodSecurityExpressionOperations, AclConstants {
		
		private Object filterObject;
		private Object returnObject;
		private Object target;

		SpectrumSecurityExpressionRoot(Authentication a) {
			super(a);
		}

		public void setFilterObject(Object filterObject) {
			this.filterObject = filterObject;
		}

		public Object getFilterObject() {
			return filterObject;
		}

		public void setReturnObject(Object returnObject) {
			this.returnObject = returnObject;
		}

		public Object getReturnObject() {
			return returnObject;
		}

		/**
		 * Package-private, so only the handler sets the target while building the root.
		 */
		void setThis(Object target) {
			this.target = target;
		}

		public Object getThis() {
			return target;
		}
		
		// Checks the given roles together with the privileged roles that are always added to the check.
		public boolean hasSpecifiedRole(String... roles) {
			// Builds one array with the auto-added roles first, then the caller's roles:
			// autoAddedRoles {"A"} and roles {"B","C"} give {"A","B","C"}; null roles give just
			// {"A"}.
			int numAutoAddedRoles = autoAddedRoles != null ? autoAddedRoles.length : 0;
			String[] modifiedRoles = new String[roles != null ? roles.length + numAutoAddedRoles : numAutoAddedRoles];
			if (numAutoAddedRoles > 0) {
				System.arraycopy(autoAddedRoles, 0, modifiedRoles, 0, numAutoAddedRoles);
			}
			if (roles != null) {
				System.arraycopy(roles, 0, modifiedRoles, numAutoAddedRoles, roles.length);
			}
			// AclSecurityHelper passes if the authentication holds any listed role, or if any
			// listed role exists as SID metadata and the user holds a privileged authority; a null
			// authentication holds no roles.
			return aclSecurityHelper.hasAnyRole(getAuthentication(), modifiedRoles);
		}
		
		/**
		 * Permission check against global default permissions.
		 */
		public boolean hasDefaultPermission(String targetType, Object permission) {
			// Uses the reserved DEFAULT_ID as the target id, so the evaluator is asked about the
			// type as a whole rather than a real resource id.
			return hasPermission(DEFAULT_ID, targetType, permission);
		}
	}
	
	/**
	 * Reads listPrivilegedRoles once; later changes to that source are not seen. A null
	 * privilegedRoles argument throws NullPointerException.
	 */
	public void setPrivilegedRoles(SpectrumPrivilegedRoles privilegedRoles) {
		Collection<String> roles = privilegedRoles.listPrivilegedRoles();
		if (roles != null) {
			this.autoAddedRoles = roles.toArray(new String[roles.size()]);
		} else {
			this.autoAddedRoles = null;
		}
	}

	public void setAclSecurityHelper(AclSecurityHelper aclSecurityHelper) {
		this.aclSecurityHelper = aclSecurityHelper;
	}
	
	@Override
	protected MethodSecurityExpressionOperations createSecurityExpressionRoot(Authentication authentication,
			MethodInvocation invocation) {
		// A fresh root per invocation keeps filter and return objects from leaking between calls.
		SpectrumSecurityExpressionRoot root = new SpectrumSecurityExpressionRoot(authentication);
		root.setThis(invocation.getThis());
		root.setPermissionEvaluator(getPermissionEvaluator());
		root.setTrustResolver(trustResolver);
		root.setRoleHierarchy(getRoleHierarchy());
		return root;
	}

	/**
	 * The cast holds only when the context's root was built by createSecurityExpressionRoot above.
	 */
	public void setReturnObject(Object returnObject, EvaluationContext ctx) {
		((SpectrumSecurityExpressionRoot)ctx.getRootObject().getValue()).setReturnObject(returnObject);
	}
}
