/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters, or an empty string if
 * the digest or the encoding is unavailable.
 */
package com.zalrivo.mobvdt200.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringMd5Util {
    public static String md5Hex(String source) {
        MessageDigest md;
        String md5 = "";
        try {
            md = MessageDigest.getInstance("md5");
            md.update(source.getBytes("utf-8"));
            byte[] digest = md.digest();
            StringBuffer buffer = new StringBuffer();
            for (byte b : digest) {
                // Masking with 255 turns the signed byte into a value from 0 to 255. For example,
                // byte -1 becomes 255 and is written as "ff".
                int value = b & 255;
                buffer.append(Character.forDigit((value >> 4) & 15, 16));
                buffer.append(Character.forDigit(value & 15, 16));
            }
            md5 = buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return md5;
    }
}
