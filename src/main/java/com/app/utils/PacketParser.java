/*
 * Splits hex-text packets into two-character fields at fixed offsets and leaves the results in
 * public static fields, which callers read after a parse method returns 0. Each method writes only
 * its own group of fields. Those writes happen before the checks finish, so after a -1 or -2 the
 * fields may hold pieces of the rejected packet. Every method returns -1 for null, empty or
 * under-ten-character input, or for any exception such as an index past the end. Every method
 * except parseDevice returns -2 when isValidType rejects the type pair.
 */
package com.app.utils;

import android.text.TextUtils;

public class PacketParser {

    // Type A
    public static String sessionType = null; // 4-5
    public static String sessionSubType = null; // 6-7

    // Type B
    public static String moduleType = null; // 4-5
    public static String moduleSubType = null; // 6-7

    // Module
    public static String statusFlag = null; // 6-7
    public static String extraA = null; // 8-9
    public static String extraB = null; // 10-11

    // Device
    public static String deviceType = null; // 6-7
    public static String deviceSubType = null; // 8-9

    // Vendor
    public static String vendorType = null; // 4-5
    public static String vendorSubType = null; // 6-7

    // Payload
    public static String payload = null; // from 10 up to the last two characters

    // Unused reads below still throw, and so give -1, when the packet is too short.

    public static int parseTypeA(String hexString) {
        try {
            if (TextUtils.isEmpty(hexString)) {
                return -1;
            }
            if (hexString.length() < 10) {
                return -1;
            }
            int len = hexString.substring(0, 2).length();
            String value = hexString.substring(2, 4);
            sessionType = hexString.substring(4, 6);
            sessionSubType = hexString.substring(6, 8);
            // Example: "0A01130300" has ten characters and the pair "13"/"03", which passes.
            // Reading characters 10-11 then throws, so the result is -1 while sessionType stays
            // "13".
            if (!isValidType(sessionType, sessionSubType)) {
                return -2; // unhandled type
            }
            String data = hexString.substring(8, 10);
            String sum = hexString.substring(10, 12);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int parseTypeB(String hexString) {
        try {
            if (TextUtils.isEmpty(hexString)) {
                return -1;
            }
            if (hexString.length() < 10) {
                return -1;
            }
            int len = hexString.substring(0, 2).length();
            String value = hexString.substring(2, 4);
            moduleType = hexString.substring(4, 6);
            moduleSubType = hexString.substring(6, 8);
            if (!isValidType(moduleType, moduleSubType)) {
                return -2; // unhandled type
            }
            // This layout ends at character 10, so any string that passes the length check returns
            // 0 or -2, and characters beyond 10 are ignored.
            String sum = hexString.substring(8, 10);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int parseModule(String hexString) {
        try {
            if (TextUtils.isEmpty(hexString)) {
                return -1;
            }
            if (hexString.length() < 10) {
                return -1;
            }
            int len = hexString.substring(0, 2).length();
            String value = hexString.substring(2, 4);
            String hdop = hexString.substring(4, 6);
            statusFlag = hexString.substring(6, 8);
            // The third pair is checked as the type but kept only in a local; only statusFlag is
            // stored.
            if (!isValidType(hdop, statusFlag)) {
                return -2; // unhandled type
            }
            extraA = hexString.substring(8, 10);
            extraB = hexString.substring(10, 12);
            // This read needs 14 characters. At 12 or 13 characters, extraA and extraB are already
            // set when it throws.
            String sum = hexString.substring(12, 14);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int parseDevice(String hexString) {
        try {
            if (TextUtils.isEmpty(hexString)) {
                return -1;
            }

            if (hexString.length() < 10) {
                return -1;
            }

            int len = hexString.substring(0, 2).length();
            String value = hexString.substring(2, 4);
            String passFlag = hexString.substring(4, 6);
            deviceType = hexString.substring(6, 8);
            deviceSubType = hexString.substring(8, 10);

            // get payload length
            int payloadLen = hexString.length() - 12;
            // This branch also covers lengths 10 and 11, where the substring end would fall before
            // its start and throw. At 13 characters the payload is a single character.
            if (payloadLen <= 0) {
                payload = "";
            } else {
                payload = hexString.substring(10, hexString.length() - 2);
                String sum = hexString.substring(hexString.length() - 2, hexString.length());
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int parseVendor(String hexString) {
        try {
            if (TextUtils.isEmpty(hexString)) {
                return -1;
            }

            if (hexString.length() < 10) {
                return -1;
            }

            int len = hexString.substring(0, 2).length();
            String value = hexString.substring(2, 4);
            vendorType = hexString.substring(4, 6);
            vendorSubType = hexString.substring(6, 8);
            if (!isValidType(vendorType, vendorSubType)) {
                return -2; // unhandled type
            }
            // Uses the same fixed ten-character layout as parseTypeB.
            String sum = hexString.substring(8, 10);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isValidType(String type, String subType) {
        // Rejects only subtype "03" paired with a type other than "13". ("12","03") fails, while
        // ("13","03") and ("12","04") pass. A null subtype passes because the equals test is
        // false.
        return "13".equals(type) || !"03".equals(subType);
    }
}
