/*
 * Static helpers that turn names into Spring Security ACL Sids and back, and build an
 * Authentication from a name and a set of roles.
 */
package com.pb.spectrum.platform.server.common.security.acl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Sid;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class AclSecurityUtil {

	private AclSecurityUtil() {}
	
	/**
	 * A principal name yields a PrincipalSid; any other name is treated as a granted authority.
	 */
	public static Sid createSid(String name, boolean principal) {
		Sid sidObj = null;
		if(principal) {
			sidObj = new PrincipalSid(name);
		} else {
			sidObj = new GrantedAuthoritySid(name);
		}
		return sidObj;
	}
	
	/**
	 * A non-principal name becomes an extra authority under a placeholder username: ("ops", false,
	 * ["R"]) gives authorities ops and R.
	 */
	public static Authentication createAuthentication(String name, boolean principal, Collection<String> roles) {
		String username = principal ? name : "unknown_user";
		List<GrantedAuthority> auths = new ArrayList<GrantedAuthority>();
		if (!principal) {
			auths.add(new SimpleGrantedAuthority(name));
		}
		for (String role : roles) {
			auths.add(new SimpleGrantedAuthority(role));
		}
		TestingAuthenticationToken auth = new TestingAuthenticationToken(username,"unknown_password",auths);
		// The returned token reports isAuthenticated() as false.
		auth.setAuthenticated(false);
		return auth;
	}
	
	public static String getSidName(Sid sid) {
		String sidName = null;
		if(sid instanceof PrincipalSid) {
			sidName = ((PrincipalSid)sid).getPrincipal();
		} else if(sid instanceof GrantedAuthoritySid) {
			sidName = ((GrantedAuthoritySid)sid).getGrantedAuthority();
		} else {
			// Only the two Sid types that createSid builds are supported; any other Sid throws.
			throw new IllegalArgumentException("Unsupported implementation of Sid");
		}
		return sidName;
	}
	
	public static boolean isPrincipal(Sid sid) {
		return sid instanceof PrincipalSid;
	}
}
