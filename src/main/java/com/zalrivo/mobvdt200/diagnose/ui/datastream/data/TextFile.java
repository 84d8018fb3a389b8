/*
 * Stores UTF-8 text in a file opened read-write: writeText appends a string's bytes at the end and
 * returns their count, and readText reads a span back from its start position and byte count.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final class TextFile extends RandomAccessFile {
    public TextFile(String strFilePath) throws FileNotFoundException {
        super(strFilePath, "rw");
    }

    public String readText(long lStartPos, int nBytes) {
        String strRes = null;
        if (lStartPos > -1 && nBytes > 0) {
            try {
                // A span reaching past the end of the file returns null instead of partial text.
                // So do a negative start and a zero length.
                if (lStartPos + nBytes <= length()) {
                    byte[] bytes = new byte[nBytes];
                    seek(lStartPos);
                    read(bytes, 0, nBytes);
                    strRes = new String(bytes, "UTF-8");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strRes;
    }

    public int writeText(String strText) {
        int nRes = 0;
        try {
            long startPos = length();
            seek(length());
            write(strText.getBytes("UTF-8"));
            // The count is the growth in file length, so it counts bytes, not characters: "é" adds
            // 2. An IOException returns 0.
            nRes = (int) (length() - startPos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return nRes;
    }
}
