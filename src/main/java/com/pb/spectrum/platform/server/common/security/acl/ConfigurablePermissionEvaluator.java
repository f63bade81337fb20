/*
 * Forwards every permission check to whichever evaluator is current, switchable at runtime between
 * a fixed AllowAllPermissionEvaluator instance and an injected default evaluator.
 */
package com.pb.spectrum.platform.server.common.security.acl;

import com.pb.spectrum.platform.server.common.security.acl.impl.AllowAllPermissionEvaluator;

import java.io.Serializable;

import org.springframework.security.access.PermissionEvaluator;
import org.springframework.security.core.Authentication;

public class ConfigurablePermissionEvaluator implements PermissionEvaluator {

	private static final PermissionEvaluator allowAllEvaluator = new AllowAllPermissionEvaluator();
	private PermissionEvaluator defaultEvaluator;
	/**
	 * Until enableAuthorization(true) runs, checks go to the AllowAllPermissionEvaluator instance.
	 */
	private PermissionEvaluator currentEvaluator = allowAllEvaluator;
	
	public void setDefaultPermissionEvaluator(PermissionEvaluator defaultEvaluator) {
		this.defaultEvaluator = defaultEvaluator;
	}
	
	public void enableAuthorization(boolean enable) {
		// Reads defaultEvaluator at call time, so set it before enabling; enabling first stores
		// null, and a later setter call won't update currentEvaluator.
		currentEvaluator = enable ? defaultEvaluator : allowAllEvaluator; 
	}
	
	@Override
	public boolean hasPermission(Authentication authentication, Object targetDomainObject,
			Object permission) {
		return currentEvaluator.hasPermission(authentication, targetDomainObject, permission);
	}

	@Override
	public boolean hasPermission(Authentication authentication, Serializable targetId,
			String targetType, Object permission) {
		return currentEvaluator.hasPermission(authentication, targetId, targetType, permission);
	}

}
