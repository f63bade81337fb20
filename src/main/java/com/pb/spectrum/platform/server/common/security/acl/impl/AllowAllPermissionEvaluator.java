/*
 * Answers true from both overloads without looking at any argument.
 */
package com.pb.spectrum.platform.server.common.security.acl.impl;

import java.io.Serializable;

import org.springframework.security.access.PermissionEvaluator;
import org.springframework.security.core.Authentication;

/**
 * A PermissionEvaluator that grants every request, used while authorization is switched off.
 */
public class AllowAllPermissionEvaluator implements PermissionEvaluator
{
    @Override
    public boolean hasPermission(Authentication authentication, Object targetDomainObject, Object permission)
    {
        // Even a null authentication or an unknown permission passes here.
        return true;
    }

    @Override
    public boolean hasPermission(Authentication authentication, Serializable targetId, String targetType,
      Object permission)
    {
        // Same answer for the id-and-type form, so no lookup ever happens.
        return true;
    }
}
