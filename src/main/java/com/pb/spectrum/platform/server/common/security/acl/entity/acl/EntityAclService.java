/*
 * Adapts an AclReader to Spring's AclService by forwarding every lookup to the reader. The
 * single-identity reads funnel into the bulk read, which copies the reader's map, and only the
 * single-object form turns an absent ACL into NotFoundException.
 */
package com.pb.spectrum.platform.server.common.security.acl.entity.acl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.AclService;
import org.springframework.security.acls.model.NotFoundException;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.Sid;

/**
 * {@code EntityAclService} is an {@link AclService} that reads ACLs through an {@link AclReader}.
 *
 */
public class EntityAclService implements AclService
{
    /**
     * Must be set before any call; with it unset, each method throws NullPointerException.
     */
    private AclReader aclReader;

    public void setAclReader(AclReader aclReader)
    {
        this.aclReader = aclReader;
    }

    @Override
    public List<ObjectIdentity> findChildren(ObjectIdentity parentIdentity)
    {
        return aclReader.findChildren(parentIdentity);
    }

    @Override
    public Acl readAclById(ObjectIdentity object) throws NotFoundException
    {
        // Null sids means no narrowing to particular sids, per the AclService contract.
        return readAclById(object, null);
    }

    /**
     * @throws NotFoundException if the reader has no ACL for the identity
     */
    @Override
    public Acl readAclById(ObjectIdentity object, List<Sid> sids) throws NotFoundException
    {
        // Reuses the bulk path with a one-element list and picks the result back out by key.
        Acl acl = readAclsById(Collections.singletonList(object), sids).get(object);
        if (acl == null)
        {
            throw new NotFoundException("No ACL found for " + object);
        }
        return acl;
    }

    @Override
    public Map<ObjectIdentity, Acl> readAclsById(List<ObjectIdentity> objects) throws NotFoundException
    {
        return readAclsById(objects, null);
    }

    @Override
    public Map<ObjectIdentity, Acl> readAclsById(List<ObjectIdentity> objects, List<Sid> sids)
      throws NotFoundException
    {
        // A new HashMap, so callers may change the result without touching the reader's map;
        // identities the reader has no ACL for are simply absent.
        return new HashMap<>(aclReader.readAclsById(objects, sids));
    }
}
