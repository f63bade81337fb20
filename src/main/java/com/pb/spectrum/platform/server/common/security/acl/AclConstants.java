/*
 * Holds the reserved id that default-permission checks use as target.
 */
package com.pb.spectrum.platform.server.common.security.acl;

public interface AclConstants {
	public static final String DEFAULT_ID = "__Default_ID__";
}
