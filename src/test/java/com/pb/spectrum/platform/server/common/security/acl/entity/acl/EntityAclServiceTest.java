package com.pb.spectrum.platform.server.common.security.acl.entity.acl;

import static com.pb.spectrum.platform.server.common.security.acl.SecurityFixture.D1;
import static com.pb.spectrum.platform.server.common.security.acl.SecurityFixture.F1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.platform.server.common.security.acl.SecurityFixture;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.NotFoundException;

class EntityAclServiceTest
{
    private final SecurityFixture fixture = new SecurityFixture();
    private final EntityAclService service = fixture.aclService;

    @Test
    void servesASecondReadFromTheCacheUntilEvictedOrCleared()
    {
        Acl acl = service.readAclById(D1);
        assertEquals(F1, acl.getParentAcl().getObjectIdentity());
        assertSame(acl, service.readAclById(D1));
        assertEquals(1, fixture.aclLoads);

        fixture.aclCache.evictFromCache(D1);
        service.readAclById(D1);
        assertEquals(2, fixture.aclLoads);

        fixture.aclCache.clearCache();
        assertEquals(Set.of(D1), service.readAclsById(List.of(D1, new ObjectIdentityImpl("Document", "d2"))).keySet());
        assertEquals(3, fixture.aclLoads);
    }

    @Test
    void anIdentityWithNoAclIsNotFound()
    {
        assertThrows(NotFoundException.class, () -> service.readAclById(new ObjectIdentityImpl("Document", "d2")));
    }

    @Test
    void restoresTheStrategiesOfAnAclStoredSerialized()
    {
        service.readAclById(D1);
        // A store that serializes its entries drops AclImpl's transient strategies.
        fixture.aclCacheMap.replaceAll((id, entry) -> roundTrip(entry));
        Acl acl = fixture.aclCache.getFromCache(D1);
        assertTrue(acl.isGranted(List.of(SpectrumPermission.READ), List.of(new PrincipalSid("alice")), false));
        assertTrue(acl.isGranted(List.of(SpectrumPermission.CREATE), List.of(new GrantedAuthoritySid("editor")), false));
    }

    @Test
    void passesChildrenAndOverridesThrough()
    {
        assertEquals(List.of(D1), service.findChildren(F1));
        assertEquals(2, fixture.aclReader.getOverrides().size());
    }

    private static EntityAclCacheEntry roundTrip(EntityAclCacheEntry entry)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new ObjectOutputStream(bytes).writeObject(entry);
            return (EntityAclCacheEntry) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
