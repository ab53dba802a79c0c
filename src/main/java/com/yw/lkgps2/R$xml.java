/*
 * Holds int IDs for XML resources, in the 0x7f10 type range.
 */
package com.yw.lkgps2;

public final class R$xml {
    public static final int file_paths = 0x7f100000;
    public static final int network_security_config = 0x7f100001;
}
