package com.pb.spectrum.platform.server.common.security.acl.impl;

import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.Sid;

/**
 * Answers permission checks from a sid's per-type default rights, used when no ACE decides the
 * outcome. A sid is either a principal or a granted authority, so the name-based overload also
 * takes isPrincipal.
 */
public interface SidDefaultsEvaluator
{
    /**
     * verify if the sid has the given permission by default.  This is only checked if a calling method doesn't setup an ace.
     *
     * @param sidName    name of the sid to use for permission checking (name of user or role for example)
     * @param isPrincipal is the sid a user or role
     * @param type of entity
     * @param permission the required permission
     * @return true if the sid has the required permission
     */
    boolean hasPermission(String sidName, boolean isPrincipal, String type, Permission permission);

    /**
     * verify if the sid has the given permission by default.  This is only checked if a calling method doesn't setup an ace.
     *
     * @param sid the sid to check
     * @param type of entity
     * @param permission the required permission
     * @return true if the sid has the required permission
     */
    boolean hasPermission(Sid sid, String type, Permission permission);
}
