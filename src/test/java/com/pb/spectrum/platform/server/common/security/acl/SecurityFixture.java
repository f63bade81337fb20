/*
 * Builds a fresh example context per instance and exposes its beans as fields, so tests can reach
 * past the helper to swap a reader's loader, evict cache entries or read overrides. Field
 * initializers run in declaration order before the constructor body, so every bean is fetched from
 * the ready context before loadData fills the loaders. Static helpers make role identities and
 * user authentications.
 */
package com.pb.spectrum.platform.server.common.security.acl;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.AclReaderImpl;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.EntityAclCache;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.EntityAclService;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.EntitySidMetadataService;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.SidMetadataReaderImpl;
import com.pb.spectrum.platform.server.common.security.acl.impl.SpectrumAclPermissionEvaluator;
import com.pb.spectrum.platform.server.common.security.example.SecurityExample;
import com.pb.spectrum.platform.server.common.security.stubs.InMemoryAclLoader;

import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.core.Authentication;

/**
 * The example's context with the example's data loaded and authorization on: folder "reports",
 * owned by bob, grants WRITE and CREATE to the editor role; document q1 in it, owned by bob,
 * grants READ, WRITE and EXECUTE to alice and denies her WRITE; the editor role reads documents
 * by default; admin is privileged. Users: alice (viewer), bob, carol (editor), dave (admin).
 */
public class SecurityFixture {

	/**
	 * Plain ObjectIdentityImpl keys; ObjectIdentityMetadata compares equal to them, so they match
	 * the loaded ACLs.
	 */
	public static final ObjectIdentity REPORTS = new ObjectIdentityImpl("Folder", "reports");
	public static final ObjectIdentity Q1 = new ObjectIdentityImpl("Document", "q1");

	/**
	 * A new context per fixture, so each fixture gets its own singleton beans and data.
	 */
	public final ApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml");
	public final InMemoryAclLoader aclLoader = context.getBean(InMemoryAclLoader.class);
	public final SidMetadataReaderImpl sidReader = context.getBean(SidMetadataReaderImpl.class);
	public final EntitySidMetadataService sidService = context.getBean(EntitySidMetadataService.class);
	public final EntityAclCache aclCache = context.getBean(EntityAclCache.class);
	public final AclReaderImpl aclReader = context.getBean(AclReaderImpl.class);
	public final EntityAclService aclService = context.getBean(EntityAclService.class);
	public final SpectrumAclPermissionEvaluator aclEvaluator = context.getBean(SpectrumAclPermissionEvaluator.class);
	public final AclSecurityHelper helper = context.getBean(AclSecurityHelper.class);

	public SecurityFixture() {
		SecurityExample.loadData(context);
		// Enabled only after the data is in; until then every permission check would pass.
		context.getBean(ConfigurablePermissionEvaluator.class).enableAuthorization(true);
	}

	public static SidIdentityMetadata role(String name) {
		// principal false marks a role.
		return new SidIdentityMetadata(name, false);
	}

	public static Authentication user(String name, String... roles) {
		// The user flag is true; per AclSecurityUtilTest the result is not marked authenticated,
		// and each role becomes an authority.
		return AclSecurityUtil.createAuthentication(name, true, List.of(roles));
	}
}
