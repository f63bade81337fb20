package com.pb.spectrum.platform.server.common.security.acl.impl;

import com.pb.spectrum.platform.server.common.security.acl.AclConstants;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.PermissionEvaluator;
import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.domain.DefaultPermissionFactory;
import org.springframework.security.acls.domain.ObjectIdentityRetrievalStrategyImpl;
import org.springframework.security.acls.domain.PermissionFactory;
import org.springframework.security.acls.domain.SidRetrievalStrategyImpl;
import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.AclService;
import org.springframework.security.acls.model.NotFoundException;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.ObjectIdentityGenerator;
import org.springframework.security.acls.model.ObjectIdentityRetrievalStrategy;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.Sid;
import org.springframework.security.acls.model.SidRetrievalStrategy;
import org.springframework.security.core.Authentication;

/**
 * A permission evaluator that consults with an AclService.
 *
 * The AclService finds all ACL objects for the authenticated user.
 *
 *
 */
public class SpectrumAclPermissionEvaluator implements PermissionEvaluator, AclConstants
{
    private static final Logger logger = LoggerFactory.getLogger(SpectrumAclPermissionEvaluator.class);

    /** The AclService we are evaluating permissions against */
    private final AclService aclService;
    /** Roles whose members are granted every permission */
    private SpectrumPrivilegedRoles privilegedRoles;
    /** SidDefaultsEvaluator for asking questions about sid defaults. */
    private SidDefaultsEvaluator sidDefaultsEvaluator;
    /** Strategy for obtaining a list of SIDs from an Authentication object */
    private SidRetrievalStrategy sidRetrievalStrategy = new SidRetrievalStrategyImpl();
    /** Strategy for creating permissions for the application */
    private PermissionFactory permissionFactory = new DefaultPermissionFactory();
    /** Strategy for obtaining ObjectIdentity from the domain object. */
    private ObjectIdentityRetrievalStrategy objectIdentityRetrievalStrategy = new ObjectIdentityRetrievalStrategyImpl();
    /** Strategy for creating an ObjectIdentity. */
    private ObjectIdentityGenerator objectIdentityGenerator = new ObjectIdentityRetrievalStrategyImpl();

    /**
     * Create a new instance of the evaluator
     *
     * @param aclService the AclService that will provide ACL lookup services.
     * @param sidDefaultsEvaluator evaluator for the default permissions of sids
     */
    public SpectrumAclPermissionEvaluator(AclService aclService, SidDefaultsEvaluator sidDefaultsEvaluator)
    {
        this.aclService = aclService;
        this.sidDefaultsEvaluator = sidDefaultsEvaluator;
    }

    /**
     * Set the privileged roles list
     *
     * @param roles list of roles
     */
    public void setPrivilegedRoles(SpectrumPrivilegedRoles roles)
    {
        // Must be set before any hasPermission call, because isPrivileged dereferences it on every
        // request.
        this.privilegedRoles = roles;
    }

    /**
     * @param permissionFactory the permissionFactory to set
     */
    public void setPermissionFactory(PermissionFactory permissionFactory)
    {
        this.permissionFactory = permissionFactory;
    }

    /**
     * @param sidRetrievalStrategy the sidRetrievalStrategy to set
     */
    public void setSidRetrievalStrategy(SidRetrievalStrategy sidRetrievalStrategy)
    {
        this.sidRetrievalStrategy = sidRetrievalStrategy;
    }

    /**
     * @param objectIdentityRetrievalStrategy the objectIdentityRetrievalStrategy to set
     */
    public void setObjectIdentityRetrievalStrategy(ObjectIdentityRetrievalStrategy objectIdentityRetrievalStrategy)
    {
        this.objectIdentityRetrievalStrategy = objectIdentityRetrievalStrategy;
    }

    /**
     * @param objectIdentityGenerator
     *            the objectIdentityGenerator to set
     */
    public void setObjectIdentityGenerator(ObjectIdentityGenerator objectIdentityGenerator)
    {
        this.objectIdentityGenerator = objectIdentityGenerator;
    }

    /**
     * Implementation of PermissionEvaluator interface.
     */
    @Override
    public boolean hasPermission(Authentication authentication, Object domainObject, Object permission)
    {

        // A null domain object is denied even for privileged roles, because this check runs before
        // the privilege check.
        if (domainObject == null)
        {
            return false;
        }

        ObjectIdentity objectIdentity = objectIdentityRetrievalStrategy.getObjectIdentity(domainObject);

        // Privileged roles short-circuit, so no ACL or default lookup happens for them.
        return isPrivileged(authentication) || checkPermission(authentication, objectIdentity, permission);

    }

    /**
     * Implementation of PermissionEvaluator interface.
     */
    @Override
    public boolean hasPermission(Authentication authentication, Serializable targetId, String targetType, Object permission)
    {

        // A null id becomes an empty string, which checkPermission treats as a type-level request
        // and answers from sid defaults when no ACL is returned.
        ObjectIdentity objectIdentity = objectIdentityGenerator.createObjectIdentity((targetId != null) ? targetId : "", targetType);

        return isPrivileged(authentication) || checkPermission(authentication, objectIdentity, permission);
    }

    /**
     * Verifies if the Authentication owns any Sid's that have been given the privileged role.
     *
     * @param authentication obtained from the security context
     * @return whether one of the sids for the authentication is a privilege role or not
     */
    private boolean isPrivileged(Authentication authentication)
    {
        // consult the privileged sid's
        List<Sid> sids = sidRetrievalStrategy.getSids(authentication);
        // One privileged role among the authentication's sids is enough.
        for (Sid sid : sids)
        {
            if (privilegedRoles.isPrivileged(sid))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Resolve permission object.
     *
     * @param permission is the permission(s) to get a filter list for
     * @return A list of permissions
     */
    private List<Permission> resolvePermission(Object permission)
    {
        List<Permission> permissions = null;
        if (permission instanceof Integer)
        {
            permissions = Arrays.asList(permissionFactory.buildFromMask((Integer) permission));
        }
        else if (permission instanceof Permission)
        {
            permissions = Arrays.asList((Permission) permission);
        }
        else if (permission instanceof Permission[])
        {
            permissions = Arrays.asList((Permission[]) permission);
        }
        else if (permission instanceof String)
        {
            String permString = (String) permission;
            Permission p;

            try
            {
                // The name is tried as given first, then upper-cased, so a lower-case name can
                // resolve to a permission registered in upper case. If neither form is known, the
                // second IllegalArgumentException propagates.
                p = permissionFactory.buildFromName(permString);
            }
            catch (IllegalArgumentException notfound)
            {
                p = permissionFactory.buildFromName(permString.toUpperCase());
            }

            if (p != null)
            {
                permissions = Arrays.asList(p);
            }
        }
        else
        {
            throw new IllegalArgumentException("Unsupported permission: " + permission);
        }

        // Add admin to resolved permissions
        List<Permission> resolvedPermissions = new ArrayList<Permission>();
        // Administration always comes first, so an entry granting administration satisfies any
        // request. The list therefore has one more entry than was requested, which the size check
        // of 2 in checkPermission relies on.
        resolvedPermissions.add(SpectrumPermission.ADMINISTRATION);
        resolvedPermissions.addAll(permissions);
        return resolvedPermissions;
    }

    /**
     * Determines whether the user represented by the supplied <tt>Authentication</tt> object is allowed to perform the requested
     * permission on the domain object represented by the <tt>ObjectIdentity</tt>.
     * An {@link Acl} instance for that
     * <code>ObjectIdentity</code> is obtained from the configured <code>AclService</code>. The <code>Acl</code> is then checked with its <code>isGranted</code> method, using the <code>Sid</code>s obtained from the presented <code>Authentication</code> object via the configured {@link SidRetrievalStrategy}.
     *
     * @param authentication represents the user in question
     * @param oid            the domain object for which permissions should be evaluated
     * @param permission     a single permission to evaluate. See the {@link #resolvePermission(Object)} method for a description of the format for the
     *                       arguments to this method.
     *
     * @return true if permission has been granted, false otherwise.
     */
    private boolean checkPermission(Authentication authentication, ObjectIdentity oid, Object permission)
    {
        // Obtain the SIDs applicable to the principal
        Acl acl;
        // Access is denied unless a branch below grants it. A request with an object id, no ACL
        // returned and more than one requested permission stays denied.
        boolean isGranted = false;
        List<Sid> sids = sidRetrievalStrategy.getSids(authentication);

        List<Permission> requiredPermission = resolvePermission(permission);

        if (logger.isDebugEnabled())
        {
            logger.debug("Checking permission: {}", formatPermissionRequest(sids, requiredPermission, oid));
        }

        try
        {
            // Lookup only ACLs for SIDs we're interested in
            acl = aclService.readAclById(oid, sids);

            // An ACL with no exact matching entry makes isGranted throw NotFoundException, which
            // the catch below answers from the defaults.
            if (acl != null)
            {
                // false marks a normal rather than an administrative check, so an implementation
                // may audit it.
                isGranted = acl.isGranted(requiredPermission, sids, false);
            }
            else if ((oid.getIdentifier() == null) || (oid.getIdentifier().toString().isEmpty()) || DEFAULT_ID.equals(oid.getIdentifier()) || (requiredPermission.size() == 2) )
            {
                // if the acl is null, check the defaults under two conditions
                // a) no object Id was sent (or the default id) so all we care about are the class defaults
                // b) exactly one permission was requested besides administration
                logger.debug("No acl found.  Checking default permissions");
                // The target type, not the object id, selects the defaults, and administration is
                // tested against them as well.
                isGranted = checkDefaultPermissions(authentication, oid.getType(), requiredPermission);
            }
        }
        catch (NotFoundException nfe)
        {
            // readAclById also throws this when no ACL exists. Unlike the null-ACL branch, this
            // path checks the defaults for any id and any number of permissions.
            logger.debug("No ace found.  Checking default permissions");

            isGranted = checkDefaultPermissions(authentication, oid.getType(), requiredPermission);
        }

        if (!isGranted && logger.isDebugEnabled())
        {
            logger.debug("Permission fail: {}", formatPermissionRequest(sids, requiredPermission, oid));
        }

        return isGranted;
    }

    /**
     * Generates a string representing the SIDs being tested, the entity and the requested permissions.
     *
     * @param sids               the sids referenced by the authenticated User
     * @param requiredPermission the permission
     * @param oid                the entity
     *
     * @return string representation describing the permission request or denied error
     */
    private String formatPermissionRequest(List<Sid> sids, List<Permission> requiredPermission, ObjectIdentity oid)
    {
        // Log admin as an optional permission, like grantedPermission.
        List<Permission> loggedPermissions = requiredPermission != null ? new ArrayList<>(requiredPermission) : new ArrayList<>();
        // Only this copy changes; the list used for the check keeps administration.
        loggedPermissions.remove(BasePermission.ADMINISTRATION);
        String entityId = oid != null ? oid.getType() + ":" + oid.getIdentifier() : "N/A";

        StringBuilder builder = new StringBuilder();
        builder.append(sids).append(", ").append(entityId).append(", ").append(loggedPermissions);
        return builder.toString();
    }

    /**
     * Checks "default" sids for a given permission and entity type
     *
     * @param authentication information about the incoming user
     * @param targetType     - the type of entity being checked (ie. Role, Cadence Operator)
     * @param permissions    the list of permissions to test against
     *
     * @return true if the user's "default" permissions grant any of the given permissions
     */
    private boolean checkDefaultPermissions(Authentication authentication, String targetType, List<Permission> permissions)
    {
        // get ids
        List<Sid> sids = sidRetrievalStrategy.getSids(authentication);
        // A null sid list denies, and so does an empty one, since the loops never run.
        if (sids != null)
        {
            for (Permission requiredPermission : permissions)
            {
                // Permissions form the outer loop, so the first permission that any sid holds by
                // default ends the search, and administration counts as well.
                for (Sid sid : sids)
                {
                    // if any permission is true then grant access
                    if (sidDefaultsEvaluator.hasPermission(sid, targetType, requiredPermission))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
