/*
 * Stand-in for the maker's backend server (not the real one): decoder of the request envelope.
 * The app encodes every request's "k=v&..." text with utils/account/Encoder before it posts it
 * as the form field rqbody; this undoes that encoding on the server side.
 */
package standin.backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Decodes an rqbody: a base64-like text over its own 64-character alphabet, whose first byte
 * carries the padding count and whose payload bytes have bits 6/5/4 swapped with bits 0/1/2.
 */
public final class RqbodyCodec {

    /** The 64 characters of the encoding, in value order (the app's CodeTable). */
    static final String ALPHABET = "CjYm8ZBqaAz2wQsSx3WFc4GrfvH5EtgbJMR6yhKnT7uLiUkV,X9oPNl.0p!-[=]~";

    private static final int[] VALUES = new int[128];
    private static final Pattern KEY_START = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*=.*", Pattern.DOTALL);

    static {
        for (int i = 0; i < VALUES.length; i++) {
            VALUES[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length(); i++) {
            VALUES[ALPHABET.charAt(i)] = i;
        }
    }

    private RqbodyCodec() {
    }

    /**
     * Decodes an rqbody into the bytes the app encoded. A trailing NUL (and trailing white space)
     * is ignored.
     *
     * @throws IllegalArgumentException when the text is not a valid encoding
     */
    public static byte[] decode(String rqbody) {
        if (rqbody == null) {
            throw new IllegalArgumentException("no rqbody");
        }
        int end = rqbody.length();
        while (end > 0 && (rqbody.charAt(end - 1) == '\u0000' || Character.isWhitespace(rqbody.charAt(end - 1)))) {
            end--;
        }
        if (end == 0 || end % 4 != 0) {
            throw new IllegalArgumentException("rqbody length " + end + " is not a multiple of 4");
        }
        byte[] raw = new byte[end / 4 * 3];
        int out = 0;
        for (int i = 0; i < end; i += 4) {
            int v0 = valueOf(rqbody.charAt(i));
            int v1 = valueOf(rqbody.charAt(i + 1));
            int v2 = valueOf(rqbody.charAt(i + 2));
            int v3 = valueOf(rqbody.charAt(i + 3));
            raw[out++] = (byte) ((v0 << 2) | (v1 >> 4));
            raw[out++] = (byte) (((v1 & 0x0f) << 4) | (v2 >> 2));
            raw[out++] = (byte) (((v2 & 0x03) << 6) | v3);
        }
        int pad;
        switch (raw[0] & 0x03) {
            case 1:
                pad = 2;
                break;
            case 2:
                pad = 1;
                break;
            case 0:
                pad = 0;
                break;
            default:
                throw new IllegalArgumentException("bad padding flag");
        }
        int length = raw.length - 1 - pad;
        if (length < 0) {
            throw new IllegalArgumentException("rqbody too short");
        }
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = swapBits(raw[i + 1]);
        }
        return result;
    }

    /** Decodes an rqbody into the UTF-8 text the app encoded ("k=v&k=v"). */
    public static String decodeToString(String rqbody) {
        return new String(decode(rqbody), StandardCharsets.UTF_8);
    }

    /**
     * Splits the app's query text "k=v&k=v" into its parameters, in the order sent. Values are
     * not URL-encoded, so a piece that does not start with "name=" is taken as part of the
     * previous value (a '&' inside a value). The last of repeated keys wins.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        String lastKey = null;
        for (String piece : query.split("&", -1)) {
            if (KEY_START.matcher(piece).matches() || lastKey == null) {
                int eq = piece.indexOf('=');
                String key = eq < 0 ? piece : piece.substring(0, eq);
                String value = eq < 0 ? "" : piece.substring(eq + 1);
                params.put(key, value);
                lastKey = key;
            } else {
                params.put(lastKey, params.get(lastKey) + "&" + piece);
            }
        }
        return params;
    }

    private static int valueOf(char c) {
        int v = c < 128 ? VALUES[c] : -1;
        if (v < 0) {
            throw new IllegalArgumentException("character '" + c + "' is not in the rqbody alphabet");
        }
        return v;
    }

    /** Swaps bits 6<->0, 5<->1 and 4<->2; bits 7 and 3 stay. The swap is its own inverse. */
    static byte swapBits(byte b) {
        int v = b & 0xff;
        int r = v & 0x88;
        r |= (v & 0x40) >> 6;
        r |= (v & 0x20) >> 4;
        r |= (v & 0x10) >> 2;
        r |= (v & 0x04) << 2;
        r |= (v & 0x02) << 4;
        r |= (v & 0x01) << 6;
        return (byte) r;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of text, as the app's StringMd5Util makes it. */
    public static String md5Hex(String text) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
