package com.pb.spectrum.platform.server.common.security.acl.impl;

import org.springframework.security.acls.domain.AclAuthorizationStrategy;
import org.springframework.security.acls.model.Acl;

/**
 * An AclAuthorizationStategy that does not deny on any ACL changes.
 *
 */
public class AllowAllAclAuthorizationStrategy implements AclAuthorizationStrategy
{
    /**
     * Returning without throwing lets the change proceed; this contract denies a change only by
     * throwing.
     */
    @Override
    public void securityCheck(Acl acl, int changeType)
    {
        // do nothing, allow any update to go through without doing any checks
    }
}
