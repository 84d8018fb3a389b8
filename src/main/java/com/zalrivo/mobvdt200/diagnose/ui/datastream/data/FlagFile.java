/*
 * Stores a list of integer-keyed text flags in a binary file opened for reading and writing. The
 * file starts with a 4-byte item count. Each entry follows as a 4-byte key, then a 4-byte byte
 * length and that many bytes of text in the platform default charset. Reads and writes always
 * start from offset zero, and each write replaces the whole file.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;

final class FlagFile extends RandomAccessFile {

    public FlagFile(String name) throws FileNotFoundException {
        super(name, "rw");
    }

    /**
     * Returns null, not an empty list, when the file holds no more than the 4-byte count, when the
     * count is zero or negative, or when any read fails. Entries come back in the order they were
     * stored.
     */
    public List<Pair<Integer, String>> readFlags() {
        List<Pair<Integer, String>> flags = null;
        try {
            seek(0);
            if (length() > 4) {
                int nCount = readInt();
                if (nCount > 0) {
                    flags = new LinkedList<Pair<Integer, String>>();
                    for (int k = 0; k < nCount; k++) {
                        int nKey = readInt();
                        String strValue = readString();
                        flags.add(new Pair<Integer, String>(nKey, strValue));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            flags = null;
        }
        return flags;
    }

    /**
     * A stored length of zero gives null, so a flag saved as null and one saved as an empty string
     * both read back as null.
     */
    private String readString() throws IOException {
        String strResult = null;
        int nDataSize = readInt();
        if (nDataSize > 0) {
            byte[] bytes = new byte[nDataSize];
            read(bytes);
            strResult = new String(bytes);
        }
        return strResult;
    }

    public void writeFlags(List<Pair<Integer, String>> flags) {
        try {
            // Truncating first means a shorter list never leaves stale entries after the new data.
            // The seek then lands at offset zero.
            setLength(0);
            seek(length());
            writeInt(flags.size());
            for (Pair<Integer, String> pair : flags) {
                writeInt(pair.first);
                writeString(pair.second);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null and empty values are both written as length zero with no bytes after them.
     */
    private void writeString(String strContent) throws IOException {
        if (strContent != null && !strContent.equals("")) {
            byte[] bytes = strContent.getBytes();
            writeInt(bytes.length);
            write(bytes);
        } else {
            writeInt(0);
        }
    }

}
