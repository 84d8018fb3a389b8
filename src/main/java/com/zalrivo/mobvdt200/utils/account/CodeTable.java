/*
 * Holds the fixed 64-character alphabet that Encoder uses to turn 6-bit values into output
 * characters.
 */
package com.zalrivo.mobvdt200.utils.account;

import java.util.HashMap;
import java.util.Map;

public class CodeTable {
    private final char[] table =
            "CjYm8ZBqaAz2wQsSx3WFc4GrfvH5EtgbJMR6yhKnT7uLiUkV,X9oPNl.0p!-[=]~".toCharArray();
    private Map<Character, Character> reverseMap = new HashMap<Character, Character>();

    public CodeTable() {
        for (char i = 0; i < 0x40; i++) {
            // Maps each alphabet character back to its position from 0 to 63.
            reverseMap.put(table[i], i);
        }
    }

    public byte byteAt(int idx) {
        // The index wraps modulo 64, and each char becomes a single byte.
        return (byte) table[idx % 0x40];
    }
}
