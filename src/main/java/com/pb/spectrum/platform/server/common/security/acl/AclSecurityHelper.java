package com.pb.spectrum.platform.server.common.security.acl;

import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.SidMetadataService;
import com.pb.spectrum.platform.server.common.security.acl.impl.SpectrumPrivilegedRoles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pac4j.core.profile.CommonProfile;
import org.springframework.security.access.PermissionEvaluator;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.Sid;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The overloads without an Authentication read the current one from SecurityContextHolder.
 */
public class AclSecurityHelper {
	
	private PermissionEvaluator permissionEvaluator;
	private SidMetadataService sidMetadataService;
	private SpectrumPrivilegedRoles privilegedRoles;
	
	public void setPermissionEvaluator(PermissionEvaluator permissionEvaluator) {
		this.permissionEvaluator = permissionEvaluator;
	}
	
	public void setSidMetadataService(SidMetadataService sidMetadataService) {
		this.sidMetadataService = sidMetadataService;
	}

	public void setPrivilegedRoles(SpectrumPrivilegedRoles privilegedRoles) {
		this.privilegedRoles = privilegedRoles;
	}
	
	/**
	 * Determine if the current user has any of the specified roles.
	 * 
	 * @param roles
	 *            The roles to check.
	 * @return True if the user has any one of the specified roles.
	 */
	public boolean hasAnyRole(String... roles) {
		return hasAnyRole(getAuthentication(), roles);
	}

	/**
	 * Determine if the specified user has any of the specified roles.
	 * 
	 * @param authentication
	 *            The authentication containing the roles to be evaluated.
	 * 
	 * @param roles
	 *            The roles to check.
	 * @return True if the user has any one of the specified roles.
	 */
	public boolean hasAnyRole(Authentication authentication, String... roles) {
		return hasAnyRole(getAuthoritySet(authentication), roles);
	}
	
	/**
	 * Determine if the specified user has any of the specified roles.
	 * 
	 * @param authorities
	 *            The authorities containing the roles to be evaluated.
	 * 
	 * @param roles
	 *            The roles to check.
	 * @return True if the user has any one of the specified roles.
	 */
	private boolean hasAnyRole(Set<String> authorities, String... roles) {
		// A privileged user only passes when at least one of the roles is valid
		boolean hasRole = false;
		// roles must not be null; a null array throws NullPointerException here.
		for (String role : roles) {
			if (authorities.contains(role)) {
				hasRole = true;
				break;
			}
		}
		// A privileged user is granted only if at least one requested role is known to the sid
		// metadata service, so a request naming only unknown roles is denied even to them. The
		// metadata lookups run before the privilege check on every call.
		if (isOneRoleValid(roles) && isPriviledgedUser(authorities)) {
			hasRole = true;
		}
		return hasRole;
	}

	/**
	 * Determine if the specified user is a priviledged user.
	 */
	private boolean isPriviledgedUser(Set<String> authorities) {
		for (String authority : authorities) {
			if (privilegedRoles.isPrivileged(authority, false)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determine if at least one role is valid.
	 * 
	 * @param roles
	 *            The roles to check.
	 * @return True if at least one of the roles is valid.
	 */
	private boolean isOneRoleValid(String... roles) {
		for (String role : roles) {
			if (isValidRole(role)) {
				return true;
			}
		}
		return false;
	}

	private boolean isValidRole(String role) {
		// A role is valid when metadata exists for a non-principal sid of that name.
		return sidMetadataService.getSidMetadata(new SidIdentityMetadata(role,false)) != null;
	}
	
	/**
	 * Get all permissions for a (user, resource/type) tuple
	 * @param targetType  The target type.
	 * @param id   		The resource id.
	 * @return The combined mask of the granted permissions.
	 */
	public int getPermissions(String targetType, String id) {
		return getPermissions(getAuthentication(),targetType,id);
	}
	
	/**
	 * Get all permissions for a (user, resource/type) tuple against a specified user.
	 * 
	 * @param authentication The authentication to check against.
	 * @param targetType	The target type.
	 * @param id   	The resource id.
	 * @return The combined mask of the granted permissions.
	 */
	public int getPermissions(Authentication authentication, String targetType, String id) {
		// Each of the six permissions is a separate evaluator call. Example: READ (1) and EXECUTE
		// (32) granted give mask 33.
		int mask = 0;
		for (Permission permission: SpectrumPermission.values()) {
			if (hasPermission(authentication, id, targetType, permission)) {
				mask |= permission.getMask();
			}
		}
		return mask;
	}
	
	/**
	 * Determine if the current user has a proper permission to act on a resource.
	 * 
	 * @param id The id of the resource 
	 * @param type The resource type
	 * @param permission The permission being requested
	 * @return True if the user has proper permission. 
	 */
	public boolean hasPermission(Serializable id, String type, ProductSecurityPermission permission) {
		return hasPermission(getAuthentication(), id, type, permission);
	}
	
	/**
	 * Determine if the specified user has a proper permission to act on a resource.
	 * 
	 * @param authentication Specified authentication to check 
	 * @param id The id of the resource being checked
	 * @param type The type of the resource being checked
	 * @param permission The permission being requested
	 * @return Whether the specified authentication has proper permission.
	 */
	public boolean hasPermission(Authentication authentication, Serializable id, String type, ProductSecurityPermission permission) {
		// Only the first permission in the READ to EXECUTE order is checked. Example: mask 3
		// checks READ only, and mask 0 passes a null permission.
		return hasPermission(authentication, id, type, SpectrumPermission.parseSingleMask(permission.getMask()));
	}
	
	/**
	 * Determine if the current user has a proper permission to act on a resource.
	 * 
	 * @param id The id of the resource 
	 * @param type The resource type
	 * @param permission The permission being requested
	 * @return True if the user has proper permission. 
	 */
	public boolean hasPermission(Serializable id, String type, Permission permission) {
		return hasPermission(getAuthentication(), id, type, permission);
	}
	
	/**
	 * Determine if the specified user has a proper permission to act on a resource.
	 * 
	 * @param authentication Specified authentication to check
	 * @param id The id of the resource 
	 * @param type The resource type
	 * @param permission The permission being requested
	 * @return True if the user has proper permission. 
	 */
	public boolean hasPermission(Authentication authentication, Serializable id, String type, Permission permission) {
		// A null authentication is denied without consulting the evaluator.
		return (authentication != null && permissionEvaluator.hasPermission(authentication, id, type, permission));
	}
	
	public void filterCollection(Collection c, String targetType, ProductSecurityPermission requiredPermission, IdRetrievalStrategy idRetriever) {
		filterCollection(getAuthentication(),c,targetType,requiredPermission,idRetriever);
	}

	public void filterCollection(Collection c, String targetType, List<ProductSecurityPermission> required,
			IdRetrievalStrategy idRetriever) {
		filterCollection(getAuthentication(), c, targetType, required, idRetriever);
	}

	public void filterCollection(Authentication authentication, Collection c, String targetType,
			ProductSecurityPermission requiredPermission, IdRetrievalStrategy idRetriever) {
		filterCollection(authentication, c, targetType, Collections.singletonList(requiredPermission), idRetriever);
	}

	/**
	 * Filter a collection of entities based on (user, resource type,id, permission) tuples.
	 * Auxiliary function to help process collections and filter them appropriately for
	 * a user's permission.
	 * @param authentication The authentication to check against
	 * @param c   The collection of entities to filter
	 * @param targetType Type of the resources
	 * @param required Permissions of which at least one is needed for an entity to be kept
	 * @param idRetriever interface implementation to retrieve the entity ID from the collections added
	 */
	public void filterCollection(Authentication authentication, Collection c, String targetType,
			List<ProductSecurityPermission> required, IdRetrievalStrategy idRetriever) {
		// Removal waits until iteration ends, because removing from c inside the for-each would
		// throw ConcurrentModificationException.
		Collection<Object> itemsToRemove = new ArrayList<Object>();
		if (c != null) {
			for (Object o : c) {
				Serializable id = idRetriever.getId(o);
				boolean hasPermission = false;
				// An item is kept if any one of the permissions is granted; an empty required list
				// removes every item.
				for (ProductSecurityPermission permission : required) {
					if (hasPermission(authentication, id, targetType, permission)) {
						hasPermission = true;
						break;
					}
				}
				if (!hasPermission) {
					itemsToRemove.add(o);
				}
			}
		}
		if (itemsToRemove.size() > 0) {
			for (Object o : itemsToRemove) {
				// itemsToRemove is filled only inside the null check, so c is non-null here.
				assert c != null;
                c.remove(o);
			}
		}
	}
	
	public Collection<Sid> getCurrentUserSids() {
		Collection<Sid> userSids = new HashSet<Sid>();
		Authentication currentAuth = getAuthentication();
		if (currentAuth != null) {
			// One principal sid for the user plus one authority sid per granted authority; the set
			// drops duplicates. The username is null for unsupported principal types.
			userSids.add(AclSecurityUtil.createSid(getUsername(currentAuth), true));
			for (String auth : getAuthoritySet(currentAuth)) {
				userSids.add(AclSecurityUtil.createSid(auth, false));
			}
		}
		return userSids;
	}
	
	public static String getUsername(Authentication authentication) {
		String username = null;
		if (authentication != null) {
			Object principal = authentication.getPrincipal();
			// Principals that are neither CommonProfile nor String give a null username.
			if (principal instanceof CommonProfile) {
				username = ((CommonProfile)principal).getId();
			} else if (principal instanceof String) {
				username = (String)principal;
			}
		}
		return username;
	}
	
	private Authentication getAuthentication() {
		SecurityContext context = SecurityContextHolder.getContext();
		return context != null ? context.getAuthentication() : null;
	}

	private Set<String> getAuthoritySet(Authentication authentication) {
		// A null authentication holds no roles, so hasAnyRole denies it like hasPermission does.
		if (authentication == null) {
			return Collections.emptySet();
		}
		return AuthorityUtils.authorityListToSet(authentication.getAuthorities());
	}
}
