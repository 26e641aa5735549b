/* Stand-in for the push SDK's byte helper: the wire numbers of the push channel (16-bit lengths, big-endian). */
package com.mob.pushsdk.util;

public class ByteHelper {

	public static int toUnsigned(byte b) {
		return b & 0xff;
	}

	public static int readShort(byte[] bytes, int offset) {
		return (bytes[offset] & 0xff) << 8 | bytes[offset + 1] & 0xff;
	}
}
