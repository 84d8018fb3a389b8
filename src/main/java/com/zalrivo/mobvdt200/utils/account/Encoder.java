/*
 * Encodes bytes into a 4-characters-per-3-bytes string over CodeTable's alphabet. encode mirrors
 * the bits of each input byte, prepends a random header byte whose low two bits record how many
 * random pad bytes were added, pads to a multiple of three, and then encodeBlocks writes the
 * characters followed by a zero byte.
 */
package com.zalrivo.mobvdt200.utils.account;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Random;

public class Encoder {
    private static CodeTable codeTable = new CodeTable();

    public static String encode(byte[] input, int srcLen) throws UnsupportedEncodingException {
        if (srcLen < 0) {
            srcLen = input.length;
        }
        // Sized for the padded groups plus a terminator, for example srcLen 4 gives 9: eight
        // characters and a trailing zero.
        int dstLen = (srcLen + 3) / 3 * 4 + 1;
        byte[] inputBytes = new byte[srcLen + 3 + 1];
        byte[] outputBytes = new byte[dstLen];
        for (int i = 0; i < srcLen; i++) {
            inputBytes[i + 1] = reverseBits(input[i]);
        }

        // The low two bits are cleared so they can carry the pad count set below.
        inputBytes[0] = (byte) ((randomByte() & 0xfc));
        int len = srcLen + 1;
        // For example srcLen 4 gives len 5, so one pad byte is added and the header's low bits
        // become 2, giving two full groups of three.
        if (len % 3 == 1) {
            inputBytes[0] |= (byte) 0x01;
            inputBytes[len++] = randomByte();
            inputBytes[len++] = randomByte();
        } else if (len % 3 == 2) {
            inputBytes[0] |= (byte) 0x02;
            inputBytes[len++] = randomByte();
        }

        Encoder.encodeBlocks(inputBytes, len, outputBytes);
        // The trailing zero byte is decoded too, so the returned string ends with a NUL character.
        String ret = new String(outputBytes, "utf-8");
        return ret;
    }

    public static byte reverseBits(byte v) {
        byte ret = 0;
        ret += (v & 0x80);
        // Keeps the top bit and mirrors the low seven bits, bit i going to bit 6 minus i, so 0x01
        // becomes 0x40 and 0x81 becomes 0xC0.
        ret += (byte) ((v & 0x40) >> 6);
        ret += (byte) ((v & 0x20) >> 4);
        ret += (byte) ((v & 0x10) >> 2);
        ret += (byte) (v & 0x08);
        ret += (byte) ((v & 0x04) << 2);
        ret += (byte) ((v & 0x02) << 4);
        ret += (byte) ((v & 0x01) << 6);
        return ret;
    }

    private static byte randomByte() {
        Random r = new Random();
        r.setSeed(new Date().getTime());
        int ret = (byte) r.nextInt(256);
        // A zero draw is replaced with 0xaa, so this never returns zero.
        return ret == 0 ? (byte) 0xaa : (byte) ret;
    }

    private static void encodeBlocks(byte[] input, int inputLen, byte[] output) {
        assert (inputLen > 0 && inputLen % 3 == 0);
        int inputPos = 0;
        int outputPos = 0;
        int b1, b2, b3, b4;

        while (inputPos + 2 < inputLen) {
            b1 = input[inputPos] & 0xff;
            b2 = input[inputPos + 1] & 0xff;
            b3 = input[inputPos + 2] & 0xff;
            // Splits the three bytes into four 6-bit indices, high bits first, and looks each one
            // up in the table.
            output[outputPos] = codeTable.byteAt(b1 >> 2);
            output[outputPos + 1] = codeTable.byteAt((b1 & 0x03) << 4 | b2 >> 4);
            output[outputPos + 2] = codeTable.byteAt((b2 & 0x0f) << 2 | b3 >> 6);
            output[outputPos + 3] = codeTable.byteAt(b3 & 0x3f);

            inputPos += 3;
            outputPos += 4;
        }
        // Marks the end of the encoded characters with a zero byte.
        output[outputPos] = 0;
    }
}
