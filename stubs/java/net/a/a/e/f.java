/*
 * Stand-in for the obfuscated zip entry header of the zip library the app ships (zip4j 1.x style,
 * FileHeader). Not the shipped library: it wraps net.lingala.zip4j 2.x's FileHeader.
 */
package net.a.a.e;

import net.lingala.zip4j.model.FileHeader;

public class f {

    private final FileHeader header;

    public f(FileHeader header) {
        this.header = header;
    }

    /** The entry's name (path inside the zip). */
    public String j() {
        return header.getFileName();
    }

    /** Whether the entry is a folder. */
    public boolean k() {
        return header.isDirectory();
    }

    public FileHeader getHeader() {
        return header;
    }
}
