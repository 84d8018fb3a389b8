/*
 * Computes the MD5 of a file as a lowercase hex string, either by memory-mapping the whole file or
 * by reading it through a stream in 1 MB chunks. The mapped path clones a digest created once in
 * the static initializer, so calls never share digest state, while the stream path creates a new
 * digest for each call. hashFile lets I/O errors escape and returns null only when cloning fails.
 * hashFileStream catches its errors and returns null instead.
 */
package com.zalrivo.mobvdt200.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Util {
    /**
     * Size of each read in hashFileStream.
     */
    private static int BUFFER_SIZE = 1024*1024;//1MByte

    protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Shared prototype that is only ever cloned, never updated directly, so it stays in its
     * initial state for every caller.
     */
    protected static MessageDigest digest = null;
    static{
        try{
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException ex){
            System.err.println(FileMd5Util.class.getName() +
                    "初始化失败，MessageDigest不支持MD5Util。");
            ex.printStackTrace();
        }
    }

    /***
     * 计算文件的 MD5 值
     * @return 无法克隆 MessageDigest 时返回null
     */
    public static String hashFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        FileChannel ch = in.getChannel();
        String md5 = null;
        try {
            // The whole file length is mapped in one call, and the digest reads the bytes straight
            // from the map instead of from a heap array.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0,
                    file.length());
            MessageDigest md5Clone = (MessageDigest) digest.clone();
            md5Clone.update(byteBuffer);
            byte[] bs = md5Clone.digest();
            md5 = toHexWhole(bs);
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        } finally {
            // The channel and the stream are both closed even when hashing fails.
            ch.close();
            in.close();
        }
        return md5;
    }

    /****
     * 以流方式计算文件的 MD5 值
     */
    public static String hashFileStream(File file){
        String md5 = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
        }catch(FileNotFoundException e){e.printStackTrace();}

        if(in!=null) {
            DigestInputStream digestInputStream = null;
            try {
                MessageDigest md5Clone = MessageDigest.getInstance("MD5");
                digestInputStream = new DigestInputStream(in, md5Clone);
                byte[] readBuffer = new byte[BUFFER_SIZE];
                // DigestInputStream feeds every byte it reads into the digest, so the loop body is
                // empty. The loop ends when read returns -1 at end of file.
                while (digestInputStream.read(readBuffer) > 0) {
                }
                byte[] bs = digestInputStream.getMessageDigest().digest();
                md5 = toHex(bs);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    digestInputStream.close();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }
    public static String toHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        int i = 0;
        for (byte value : bytes) {
            // The byte is sign-extended to int before shifting, and the mask keeps only bits 4 to
            // 7. For example, 0xA3 (-93) gives 0xA and then 0x3, producing "a3".
            hex[i++] = HEX_DIGITS[value >>> 4 & 0xf];
            hex[i++] = HEX_DIGITS[value & 0xf];
        }
        return new String(hex);
    }

    private static String toHexWhole(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }

    private static String toHexRange(byte[] bytes, int start, int nbytes) {
        // Capacity is exactly two characters per byte. A 16-byte MD5 digest gives 32 characters,
        // the same text that toHex produces.
        StringBuffer s = new StringBuffer(nbytes * 2);
        int end = start + nbytes;
        for (int i = start; i < end; ++i) {
            appendHexByte(bytes[i], s);
        }
        return s.toString();
    }

    private static void appendHexByte(byte b, StringBuffer s) {
        // Masking with 0xf0 before the shift clears the sign bits, so negative bytes still index 0
        // to 15.
        char hexDig1 = HEX_DIGITS[(b & 0xf0) >> 4];
        char hexDig2 = HEX_DIGITS[b & 0x0f];
        s.append(hexDig1);
        s.append(hexDig2);
    }
}
