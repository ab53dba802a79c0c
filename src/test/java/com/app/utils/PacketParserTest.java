/*
 * Feeds hex-text replies to PacketParser's static parse methods and checks the codes they return:
 * 0 when accepted, -2 when refused, and -1 when the reply is empty or too short to read.
 * parseModule also leaves two fields in the static extraA and extraB.
 */
package com.app.utils;

import static org.junit.Assert.assertEquals;

import com.yw.lkgps2.AppTestCase;

import org.junit.Test;

/** The device's replies to BluetoothControl's frames, as hex text. */
public class PacketParserTest extends AppTestCase {

	@Test
	public void pointReplyIsCheckedByItsOwnStatus() {
		// a refused code-11 reply before does not refuse the next point reply
		assertEquals(-2, PacketParser.parseTypeB("2403110323"));
		assertEquals(0, PacketParser.parseModule("24051200030123"));
		assertEquals("03", PacketParser.extraA);
		assertEquals("01", PacketParser.extraB);
		assertEquals(-2, PacketParser.parseModule("24051203030123"));
	}

	@Test
	public void emptyOrShortRepliesAreUnreadable() {
		assertEquals(-1, PacketParser.parseVendor(""));
		assertEquals(-1, PacketParser.parseModule("2405120003"));
		assertEquals(-1, PacketParser.parseDevice("24031323"));
	}
}
