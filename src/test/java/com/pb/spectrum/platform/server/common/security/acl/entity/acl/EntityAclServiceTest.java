/*
 * Runs the fixture's EntityAclService over its reader and cache, swapping the reader's loader for
 * an empty InMemoryAclLoader to tell a cache hit from a fresh load. A read after eviction or
 * clearing must go back to the loader, and a cache whose entries went through Java serialization
 * must still yield working ACLs. Only the single-object read throws for a missing ACL; the bulk
 * read leaves it out.
 */
package com.pb.spectrum.platform.server.common.security.acl.entity.acl;

import static com.pb.spectrum.platform.server.common.security.acl.SecurityFixture.Q1;
import static com.pb.spectrum.platform.server.common.security.acl.SecurityFixture.REPORTS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.platform.server.common.security.acl.SecurityFixture;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;
import com.pb.spectrum.platform.server.common.security.stubs.InMemoryAclLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
        // The first read loads q1 and its parent through the loader and fills the cache.
        Acl acl = service.readAclById(Q1);
        assertEquals(REPORTS, acl.getParentAcl().getObjectIdentity());
        // q2 has no ACL and is left out of the map rather than thrown for.
        assertEquals(Set.of(Q1), service.readAclsById(List.of(Q1, new ObjectIdentityImpl("Document", "q2"))).keySet());
        // From here on, any load finds nothing.
        fixture.aclReader.setAclLoader(new InMemoryAclLoader());
        // assertSame proves that the very instance from the first read came back.
        assertSame(acl, service.readAclById(Q1), "served from the cache");

        fixture.aclCache.evictFromCache(Q1);
        // Evicting q1 alone forces a reload, which the empty loader cannot satisfy.
        assertThrows(NotFoundException.class, () -> service.readAclById(Q1), "loaded again after eviction");

        fixture.aclReader.setAclLoader(fixture.aclLoader);
        // Refills the cache from the real data before the next swap.
        service.readAclById(Q1);
        fixture.aclReader.setAclLoader(new InMemoryAclLoader());
        fixture.aclCache.clearCache();
        // The bulk read returns an empty map where the single read would throw.
        assertTrue(service.readAclsById(List.of(Q1)).isEmpty(), "loaded again after clearing");
    }

    @Test
    void anIdentityWithNoAclIsNotFound()
    {
        assertThrows(NotFoundException.class, () -> service.readAclById(new ObjectIdentityImpl("Document", "d2")));
    }

    @Test
    void restoresTheStrategiesOfAnAclStoredSerialized()
    {
        Map<Serializable, EntityAclCacheEntry> entries = new HashMap<>();
        // A plain HashMap as the entity cache lets the test reach and replace stored entries.
        fixture.aclCache.setEntityCache(entries);
        service.readAclById(Q1);
        // A store that serializes its entries drops AclImpl's transient strategies.
        entries.replaceAll((id, entry) -> roundTrip(entry));
        Acl acl = fixture.aclCache.getFromCache(Q1);
        // alice's READ comes from q1's own entry.
        assertTrue(acl.isGranted(List.of(SpectrumPermission.READ), List.of(new PrincipalSid("alice")), false));
        // CREATE for editor comes only from the parent folder, so the restored parent link must
        // work too.
        assertTrue(acl.isGranted(List.of(SpectrumPermission.CREATE), List.of(new GrantedAuthoritySid("editor")), false));
    }

    @Test
    void passesChildrenAndOverridesThrough()
    {
        assertEquals(List.of(Q1), service.findChildren(REPORTS));
        // One override per loaded ACL: editor on reports and alice on q1.
        assertEquals(2, fixture.aclReader.getOverrides().size());
    }

    /**
     * Serializes an entry to bytes and reads back a copy; checked exceptions are wrapped so the
     * method fits replaceAll's lambda.
     */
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
