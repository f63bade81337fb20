/*
 * Keeps ACL metadata and overrides in maps keyed by identity, and on every load builds new
 * MutableAcls through AclModelConverter with an allow-all authorization strategy. Parent ACLs are
 * built recursively.
 */
package com.pb.spectrum.platform.server.common.security.stubs;

import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataOverride;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.AclLoader;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.AclModelConverter;
import com.pb.spectrum.platform.server.common.security.acl.impl.AllowAllAclAuthorizationStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.acls.domain.AclAuthorizationStrategy;
import org.springframework.security.acls.domain.ConsoleAuditLogger;
import org.springframework.security.acls.domain.DefaultPermissionGrantingStrategy;
import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.PermissionGrantingStrategy;
import org.springframework.security.acls.model.Sid;

/**
 * Stand-in for the configuration node's "aclLoader", which reads ACLs from that node's persistence
 * store. It holds {@code AclMetadata} and their {@code AclMetadataOverride}'s in memory and builds
 * ACLs from them with the project's {@code AclModelConverter}. For tests and the example only: it
 * is not part of the library's jar.
 */
public class InMemoryAclLoader implements AclLoader
{
    private final Map<ObjectIdentity, AclMetadata> acls = new HashMap<>();
    private final Map<ObjectIdentity, List<AclMetadataOverride>> overrides = new HashMap<>();
    private final AclModelConverter converter = new AclModelConverter();
    private final AclAuthorizationStrategy authorizationStrategy = new AllowAllAclAuthorizationStrategy();
    private final PermissionGrantingStrategy grantingStrategy =
      new DefaultPermissionGrantingStrategy(new ConsoleAuditLogger());

    /**
     * Stores an ACL with its overrides, replacing any stored for the same identity.
     */
    public void addAcl(AclMetadata acl, AclMetadataOverride... aclOverrides)
    {
        acls.put(acl.getId(), acl);
        overrides.put(acl.getId(), List.of(aclOverrides));
    }

    /**
     * Builds the stored ACLs of the given identities with the entries of every sid; identities
     * with no stored ACL are left out.
     */
    @Override
    public Map<ObjectIdentity, MutableAcl> loadAclsById(List<ObjectIdentity> objectIdentities, List<Sid> sids)
    {
        Map<ObjectIdentity, MutableAcl> loaded = new HashMap<>();
        for (ObjectIdentity identity : objectIdentities)
        {
            MutableAcl acl = buildAcl(identity);
            if (acl != null)
            {
                loaded.put(identity, acl);
            }
        }
        return loaded;
    }

    private MutableAcl buildAcl(ObjectIdentity identity)
    {
        AclMetadata metadata = acls.get(identity);
        if (metadata == null)
        {
            return null;
        }
        MutableAcl acl = converter.createAcl(metadata, overrides.get(identity), authorizationStrategy, grantingStrategy);
        if (metadata.getParent() != null)
        {
            acl.setParent(buildAcl(metadata.getParent()));
        }
        return acl;
    }

    @Override
    public List<ObjectIdentity> loadChildren(ObjectIdentity parentIdentity)
    {
        List<ObjectIdentity> children = new ArrayList<>();
        acls.values().stream().filter(acl -> parentIdentity.equals(acl.getParent()))
          .forEach(acl -> children.add(acl.getId()));
        return children;
    }

    @Override
    public List<AclMetadataOverride> getOverrides()
    {
        List<AclMetadataOverride> all = new ArrayList<>();
        overrides.values().forEach(all::addAll);
        return all;
    }
}
