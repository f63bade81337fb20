package com.pb.spectrum.platform.server.common.security.acl.impl;

import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;

import java.util.Map;

import org.springframework.security.acls.domain.DefaultPermissionFactory;
import org.springframework.security.acls.model.Permission;

/**
 * The permission mask factory for the permission class for spectrum.
 *
 */
public class SpectrumPermissionFactory extends DefaultPermissionFactory
{

    /**
     * Initialise Spectrum permissions.
     */
    public SpectrumPermissionFactory()
    {
        // The implicit super() first registers Spring's BasePermission set; SpectrumPermission's
        // public permission fields are then added on top of it.
        registerPublicPermissions(SpectrumPermission.class);
    }

    /**
     * Registers the public permissions of the given class.
     *
     * @param aPermissionClass the permission class to register
     */
    public SpectrumPermissionFactory(Class<? extends Permission> aPermissionClass)
    {
        // Registers only the given class's permissions, neither SpectrumPermission's nor those of
        // the no-arg form.
        super(aPermissionClass);
    }

    /**
     * Registers the given named permissions.
     *
     * @param namedPermissions Spectrum Permissions map
     */
    public SpectrumPermissionFactory(Map<String, ? extends Permission> namedPermissions)
    {
        super(namedPermissions);
    }
}
