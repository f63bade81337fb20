/*
 * Pins SpectrumPermission's mask arithmetic and conversions, and the factory's lookup of EXECUTE
 * beside Spring's BasePermission constants.
 */
package com.pb.spectrum.platform.server.common.security.acl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.platform.server.common.security.acl.impl.SpectrumPermissionFactory;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.model.Permission;

class SpectrumPermissionTest {

	@Test
	void parsesMasks() {
		assertEquals(32, SpectrumPermission.EXECUTE.getMask());
		// 33 splits into READ 1 and EXECUTE 32, with READ given as BasePermission's constant.
		assertArrayEquals(new Permission[] { BasePermission.READ, SpectrumPermission.EXECUTE },
				SpectrumPermission.parseMask(33));
		// 64 lies above every known bit and yields an empty array.
		assertEquals(0, SpectrumPermission.parseMask(64).length);
		// A negative mask yields null instead.
		assertNull(SpectrumPermission.parseMask(-1));
		// 6 holds WRITE 2 and CREATE 4; the single result expected is WRITE, the lower bit.
		assertSame(BasePermission.WRITE, SpectrumPermission.parseSingleMask(6));
		assertNull(SpectrumPermission.parseSingleMask(0));
	}

	@Test
	void createsMasks() {
		assertEquals(33, SpectrumPermission.createMask(BasePermission.READ, SpectrumPermission.EXECUTE));
		// A null array, like a null list below, gives 0.
		assertEquals(0, SpectrumPermission.createMask((Permission[]) null));
		// WRITE 2 plus DELETE 8 makes 10.
		assertEquals(10, SpectrumPermission.createMask(List.of(BasePermission.WRITE, BasePermission.DELETE)));
		assertEquals(0, SpectrumPermission.createMask((List<Permission>) null));
	}

	@Test
	void convertsSingleBitPermissionsAndRejectsOthers() {
		// Maps one to one onto ProductSecurityPermission in declaration order.
		assertEquals(List.of(ProductSecurityPermission.values()),
				SpectrumPermission.convert(List.of(SpectrumPermission.values())));
		// Mask 3 has two bits, so it matches no single product permission.
		assertThrows(IllegalArgumentException.class,
				() -> SpectrumPermission.convert(List.of(new SpectrumPermission(3))));
	}

	@Test
	void factoryKnowsExecuteBesideTheBasePermissions() {
		SpectrumPermissionFactory factory = new SpectrumPermissionFactory();
		assertSame(SpectrumPermission.EXECUTE, factory.buildFromName("EXECUTE"));
		assertSame(SpectrumPermission.EXECUTE, factory.buildFromMask(32));
		assertSame(BasePermission.READ, factory.buildFromName("READ"));
	}
}
