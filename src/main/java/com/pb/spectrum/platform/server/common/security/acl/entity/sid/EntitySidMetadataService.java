/*
 * Resolves sid metadata and per-type default permission masks through the injected
 * SidMetadataReader, and turns the stored integer masks into Spring Security Sid and Permission
 * objects. Lookups never ask the reader to create proxy entries, so an unknown sid yields null and
 * grants nothing by default. The reader must be set before any method is called. The Sid overload
 * of hasPermission reduces the Sid to a name and principal flag, then delegates to the string
 * form.
 */
package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityUtil;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;
import com.pb.spectrum.platform.server.common.security.acl.impl.SidDefaultsEvaluator;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.Sid;

public class EntitySidMetadataService implements SidMetadataService, SidDefaultsEvaluator
{

    private SidMetadataReader sidMetadataReader;

    public void setSidMetadataReader(SidMetadataReader sidMetadataReader)
    {
        this.sidMetadataReader = sidMetadataReader;
    }

    @Override
    public SidMetadata getSidMetadata(SidIdentityMetadata sidId)
    {
        // Passing false means a sid missing from both the cache and the loader returns null
        // instead of a new proxy entry.
        return sidMetadataReader.readSidMetadataById(sidId, false);
    }

    @Override
    public Map<Sid, Collection<Permission>> getSidDefaults(String type)
    {
        Map<SidIdentityMetadata, Integer> defaults = sidMetadataReader.getSidDefaults(type);
        Map<Sid, Collection<Permission>> returnValue = new HashMap<>();

        defaults.forEach((k, v) -> {
            // Entries whose mask is zero or negative are skipped, so such a sid is absent from the
            // result rather than mapped to an empty collection.
            if (v > 0)
            {
                Sid sid = AclSecurityUtil.createSid(k.getSidName(), k.isPrincipal());
                Collection<Permission> permissions = Arrays.asList(SpectrumPermission.parseMask(v));
                returnValue.put(sid, permissions);
            }
        });

        return returnValue;
    }

    @Override
    public boolean hasPermission(String sidName, boolean isPrincipal, String type, Permission permission)
    {
        // The identity is built from both name and principal flag, so a user and a role with the
        // same name are looked up separately.
        SidIdentityMetadata sidId = new SidIdentityMetadata(sidName, isPrincipal);

        // get the sid metadata
        SidMetadata sidMetadata = getSidMetadata(sidId);

        // default mask for this type, or none if the sid is unknown
        int mask = sidMetadata != null ? sidMetadata.getDefault(type) : 0;

        // test the bits of the requested permission against the default mask
        return (mask & permission.getMask()) != 0;
    }

    @Override
    public boolean hasPermission(Sid sid, String type, Permission permission)
    {
        return hasPermission(AclSecurityUtil.getSidName(sid), AclSecurityUtil.isPrincipal(sid), type, permission);
    }

    /**
     * Exposes the injected reader to subclasses; returns null if no reader was set.
     */
    protected SidMetadataReader getReader()
    {
        return sidMetadataReader;
    }
}
