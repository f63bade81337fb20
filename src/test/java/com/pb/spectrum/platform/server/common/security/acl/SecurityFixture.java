package com.pb.spectrum.platform.server.common.security.acl;

import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataOverride;
import com.pb.spectrum.platform.common.security.persistence.api.acl.ObjectIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.AclReaderImpl;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.EntityAclCache;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.EntityAclCacheEntry;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.EntityAclService;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.EntitySidMetadataService;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.SidMetadataReaderImpl;
import com.pb.spectrum.platform.server.common.security.acl.impl.AllowAllAclAuthorizationStrategy;
import com.pb.spectrum.platform.server.common.security.acl.impl.SpectrumAclPermissionEvaluator;
import com.pb.spectrum.platform.server.common.security.acl.impl.SpectrumPermissionFactory;
import com.pb.spectrum.platform.server.common.security.acl.impl.SpectrumPrivilegedRoles;
import com.pb.spectrum.platform.server.common.security.stubs.InMemoryAclLoader;
import com.pb.spectrum.platform.server.common.security.stubs.InMemorySidMetadataLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.security.acls.domain.ConsoleAuditLogger;
import org.springframework.security.acls.domain.DefaultPermissionGrantingStrategy;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.Sid;
import org.springframework.security.core.Authentication;

/**
 * The library wired over the stand-in loaders as the example wires it, with this data: folder f1
 * owned by bob grants CREATE to the editor role; document d1 under f1, owned by bob, grants
 * READ, WRITE and EXECUTE to alice and denies her WRITE; the editor role reads documents by
 * default; admin is privileged. Users: alice (viewer), bob, carol (editor), dave (admin).
 */
public class SecurityFixture {

	public static final ObjectIdentity F1 = new ObjectIdentityImpl("Folder", "f1");
	public static final ObjectIdentity D1 = new ObjectIdentityImpl("Document", "d1");

	public final Map<SidIdentityMetadata, SidMetadata> sidCache = new HashMap<>();
	public final Map<Serializable, EntityAclCacheEntry> aclCacheMap = new HashMap<>();
	public int aclLoads;
	public final InMemorySidMetadataLoader sidLoader = new InMemorySidMetadataLoader();
	public final InMemoryAclLoader aclLoader = new InMemoryAclLoader() {
		@Override
		public Map<ObjectIdentity, MutableAcl> loadAclsById(List<ObjectIdentity> ids, List<Sid> sids) {
			aclLoads++;
			return super.loadAclsById(ids, sids);
		}
	};
	public final SpectrumPrivilegedRoles privilegedRoles = new SpectrumPrivilegedRoles();
	public final SidMetadataReaderImpl sidReader = new SidMetadataReaderImpl();
	public final EntitySidMetadataService sidService = new EntitySidMetadataService();
	public final EntityAclCache aclCache = new EntityAclCache();
	public final AclReaderImpl aclReader = new AclReaderImpl();
	public final EntityAclService aclService = new EntityAclService();
	public final SpectrumAclPermissionEvaluator aclEvaluator = new SpectrumAclPermissionEvaluator(aclService, sidService);
	public final ConfigurablePermissionEvaluator evaluator = new ConfigurablePermissionEvaluator();
	public final AclSecurityHelper helper = new AclSecurityHelper();

	public SecurityFixture() {
		privilegedRoles.setPrivilegedRoles(Set.of("admin"));
		sidReader.setSidCache(sidCache);
		sidReader.setSidLoader(sidLoader);
		sidService.setSidMetadataReader(sidReader);
		aclCache.setEntityCache(aclCacheMap);
		aclCache.setAclAuthorizationStrategy(new AllowAllAclAuthorizationStrategy());
		aclCache.setPermissionGrantingStrategy(new DefaultPermissionGrantingStrategy(new ConsoleAuditLogger()));
		aclReader.setAclCache(aclCache);
		aclReader.setAclLoader(aclLoader);
		aclService.setAclReader(aclReader);
		aclEvaluator.setPermissionFactory(new SpectrumPermissionFactory());
		aclEvaluator.setPrivilegedRoles(privilegedRoles);
		evaluator.setDefaultPermissionEvaluator(aclEvaluator);
		evaluator.enableAuthorization(true);
		helper.setPermissionEvaluator(evaluator);
		helper.setSidMetadataService(sidService);
		helper.setPrivilegedRoles(privilegedRoles);

		SidMetadata editor = new SidMetadata(role("editor"));
		editor.setDefault("Document", SpectrumPermission.READ.getMask());
		sidLoader.addSid(editor);
		sidLoader.addSid(new SidMetadata(role("viewer")));
		sidLoader.addSid(new SidMetadata(role("admin")));

		SidIdentityMetadata bob = new SidIdentityMetadata("bob", true);
		aclLoader.addAcl(new AclMetadata(new ObjectIdentityMetadata(F1), null, bob, true),
				new AclMetadataOverride(role("editor"), SpectrumPermission.CREATE.getMask(), 0));
		aclLoader.addAcl(new AclMetadata(new ObjectIdentityMetadata(D1), new ObjectIdentityMetadata(F1), bob, false),
				new AclMetadataOverride(new SidIdentityMetadata("alice", true), 35, 2));
	}

	public static SidIdentityMetadata role(String name) {
		return new SidIdentityMetadata(name, false);
	}

	public static Authentication user(String name, String... roles) {
		return AclSecurityUtil.createAuthentication(name, true, List.of(roles));
	}
}
