/*
 * Checks the sid metadata service that SecurityFixture wires up. Lookups through sidService are
 * cached, and the reader can make proxies for unknown sids. A type's defaults are checked both as
 * a map and through hasPermission. JUnit 5 builds a new instance for each test method, so every
 * test gets its own fixture and its own cache.
 */
package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

import static com.pb.spectrum.platform.server.common.security.acl.SecurityFixture.role;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;
import com.pb.spectrum.platform.server.common.security.acl.SecurityFixture;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.security.acls.domain.GrantedAuthoritySid;

class EntitySidMetadataServiceTest
{
    private final SecurityFixture fixture = new SecurityFixture();
    private final EntitySidMetadataService service = fixture.sidService;

    @Test
    void cachesLookupsAndCopesWithTheRemoteLoader()
    {
        SidMetadata editor = service.getSidMetadata(role("editor"));
        assertEquals(role("editor"), editor.getId());
        assertNull(service.getSidMetadata(role("ghost")));

        // From here on only cached sids resolve: editor was looked up above and comes back as the
        // same object, viewer was not and gives null, and the Document defaults come back empty.
        fixture.sidReader.setSidLoader(new RemoteSidMetadataLoader());
        assertSame(editor, service.getSidMetadata(role("editor")), "served from the cache");
        assertNull(service.getSidMetadata(role("viewer")));
        assertTrue(service.getSidDefaults("Document").isEmpty());
    }

    @Test
    void createsProxiesForUnknownSidsWhenAsked()
    {
        // With the flag true an unknown sid gives a proxy with a Document default of 0 instead of
        // null, and the proxy is cached, so the lookup with false returns it too.
        SidMetadata ghost = fixture.sidReader.readSidMetadataById(role("ghost"), true);
        assertNotNull(ghost);
        assertEquals(0, ghost.getDefault("Document"));
        assertSame(ghost, fixture.sidReader.readSidMetadataById(role("ghost"), false), "cached");
    }

    @Test
    void givesAndChecksTheDefaultsOfAType()
    {
        // The editor's default for Document comes back as the list of permissions [READ]. With the
        // flag true, the name editor no longer matches that role's default, so READ is refused.
        assertEquals(Map.of(new GrantedAuthoritySid("editor"), List.of(SpectrumPermission.READ)),
          service.getSidDefaults("Document"));
        assertTrue(service.hasPermission(new GrantedAuthoritySid("editor"), "Document", SpectrumPermission.READ));
        assertFalse(service.hasPermission("editor", false, "Document", SpectrumPermission.WRITE));
        assertFalse(service.hasPermission("editor", true, "Document", SpectrumPermission.READ));
    }
}
