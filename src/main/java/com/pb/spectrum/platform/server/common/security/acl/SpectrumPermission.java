/*
 * Extends Spring's BasePermission set with an execute bit and converts between permission objects,
 * combined bit masks and product-level ProductSecurityPermission values. createMask ORs masks
 * together, parseMask splits a mask back into the six known permissions in a fixed order, and
 * convert maps single-bit permissions to product constants.
 */
package com.pb.spectrum.platform.server.common.security.acl;

import com.pb.spectrum.api.security.ProductSecurityPermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.model.Permission;

public class SpectrumPermission extends BasePermission {

	/**
	 * Takes the bit after the five inherited ones (READ 1, WRITE 2, CREATE 4, DELETE 8,
	 * ADMINISTRATION 16).
	 */
	public static final Permission EXECUTE = new SpectrumPermission(1 << 5, 'X'); // 32
	/**
	 * Its order sets parseMask's result order and the order AclSecurityHelper.getPermissions tests
	 * them; values() returns this same array, not a copy.
	 */
	public static final Permission[] permissions = { READ, WRITE, CREATE, DELETE, ADMINISTRATION, EXECUTE };
	
	public SpectrumPermission(int mask) {
		super(mask);
	}
	
	public SpectrumPermission(int mask, char code) {
		super(mask, code);
	}
	
	public static Permission[] values() {
		return permissions;
	}
	
	/**
	 * Null or empty input gives 0; READ and EXECUTE give 1 | 32 = 33.
	 */
	public static int createMask(Permission...permissions) {
		int mask = 0;
		if(permissions != null) {
			for(Permission perm : permissions) {
				mask |= perm.getMask();
			}
		}
		return mask;
	}
	
	public static int createMask(Collection<Permission> permissions) {
		int mask = 0;
		if(permissions != null) {
			for(Permission perm : permissions) {
				mask |= perm.getMask();
			}
		}
		return mask;
	}
	
	public static Permission parseSingleMask(int mask) {
		Permission[] permissions = parseMask(mask);
		assert permissions != null;
        // Picks the first match in READ-to-EXECUTE order: mask 6 (WRITE|CREATE) gives WRITE, and 0
        // or a mask with only unknown bits gives null.
        return permissions.length > 0 ? permissions[0] : null;
	}
	
	public static Permission[] parseMask(int mask) {
		// Negative masks return null rather than an empty array.
		if(mask < 0) {
			return null;
		} else {
			List<Permission> permissions = new ArrayList<Permission>();
			// Each test needs all of that permission's bits; bits outside the six are ignored, so
			// 65 (64 + 1) yields only READ.
			if((READ.getMask() & mask) == READ.getMask()) {
				permissions.add(READ);
			}
			if((WRITE.getMask() & mask) == WRITE.getMask()) {
				permissions.add(WRITE);
			}
			if((CREATE.getMask() & mask) == CREATE.getMask()) {
				permissions.add(CREATE);
			}
			if((DELETE.getMask() & mask) == DELETE.getMask()) {
				permissions.add(DELETE);
			}
			if((ADMINISTRATION.getMask() & mask) == ADMINISTRATION.getMask()) {
				permissions.add(ADMINISTRATION);
			}
			if((EXECUTE.getMask() & mask) == EXECUTE.getMask()) {
				permissions.add(EXECUTE);
			}
			return permissions.toArray(new Permission[permissions.size()]);
		}
	}
	
	public static Collection<ProductSecurityPermission> convert(Collection<Permission> permissions) {
		Collection<ProductSecurityPermission> productSecurityPermissions = new ArrayList<ProductSecurityPermission>();
		if (permissions != null) {
			for (Permission permission : permissions) {
				// Only single-bit masks map; a combined mask such as 3 throws
				// IllegalArgumentException.
				switch (permission.getMask()) {
				case 1:
					productSecurityPermissions.add(ProductSecurityPermission.READ);
					break;
				case 2:
					productSecurityPermissions.add(ProductSecurityPermission.WRITE);
					break;
				case 4:
					productSecurityPermissions.add(ProductSecurityPermission.CREATE);
					break;
				case 8:
					productSecurityPermissions.add(ProductSecurityPermission.DELETE);
					break;
				case 16:
					productSecurityPermissions.add(ProductSecurityPermission.ADMIN);
					break;
				case 32:
					productSecurityPermissions.add(ProductSecurityPermission.EXECUTE);
					break;
				default:
					throw new IllegalArgumentException("Unknown permission mask: " + permission.getMask());
				}
			}
		}
		return productSecurityPermissions;
	}
}
