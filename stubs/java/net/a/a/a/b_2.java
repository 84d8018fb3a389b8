/*
 * Stand-in for the obfuscated zip file class of the zip library the app ships (zip4j 1.x style,
 * ZipFile). Not the shipped library: it hands on to net.lingala.zip4j 2.x.
 */
package net.a.a.a;

import net.a.a.e.f;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class b_2 {

    private final ZipFile zipFile;

    public b_2(String path) {
        this.zipFile = new ZipFile(path);
    }

    /** The entries of the zip, in their order there. */
    public List<f> a() throws ZipException {
        List<FileHeader> headers = zipFile.getFileHeaders();
        List<f> result = new ArrayList<>(headers.size());
        for (FileHeader header : headers) {
            result.add(new f(header));
        }
        return result;
    }

    /** Extracts one entry under destDir, keeping its path inside the zip. */
    public void a(f header, String destDir) throws IOException {
        zipFile.extractFile(header.getHeader(), destDir);
    }
}
