/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lowercase hex characters;
 * generateUUIDWithMd5 applies the same hash to the text of a fresh random UUID to produce a random
 * 32-character identifier.
 */
package com.quadavio.platform.hgsdk.utils.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class MD5Util {

    public static String generateUUIDWithMd5() {
        return md5ToHex(UUID.randomUUID().toString());
    }

    public static String md5ToHex(String str) {
        // falls back to the input when MD5 is unavailable
        String hexValue = str;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII input
            // depends on that charset.
            byte[] md5Bytes = md.digest(str.getBytes());
            StringBuilder hexValueBuilder = new StringBuilder();
            for (byte md5Byte : md5Bytes) {
                // %02x pads each byte to two digits and prints a negative byte as unsigned, so 10
                // gives "0a" and -1 gives "ff".
                hexValueBuilder.append(String.format("%02x", md5Byte));
            }
            hexValue = hexValueBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return hexValue;
    }
}
