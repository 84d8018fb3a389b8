/*
 * Stand-in for the maker's download servers (not the real ones): the vehicle software packages,
 * the app's APK, the VCI firmware and the unit logos, served over HTTP by the backend stand-in.
 */
package standin.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves two kinds of files:
 * <ul>
 * <li>{@code /packages/...?file=<name>.zip&softId=<n>}: the vehicle software packages. Each
 * folder stubs/server/data/packages/&lt;name&gt;/ holds the tree the zip carries (for example
 * DiagApScan/Vehicle/Europe/BMW/key.txt); {@link #preparePackages()} zips every folder as it is
 * into &lt;name&gt;.zip in a temp folder. The path before "?" is free (the app takes the group of a
 * unit from it), sn names the VCI serial that the URL was answered to, and the other query
 * fields (softId, ck) are ignored. A package is served only when the gate set with
 * {@link #setPackageGate(PackageGate)} lets it through (the backend lets through the packages of
 * units that the sn bought, which only a test sets); others get 403.</li>
 * <li>{@code /files/...}: files other parts of the stand-in put here with
 * {@link #putFile(String, byte[])} (APK, firmware, logos).</li>
 * <li>{@code /md5/files/...}: the MD5 check service (server key RpcMd5Check) for those files,
 * answering JSON {"md5":..,"result":..,"info":..} as diagnose/net/download/MD5CheckUtil reads it.</li>
 * </ul>
 * GET answers 200 with Content-Length, or with a "Range: bytes=a-b" header 206 and Content-Range
 * (an end past the file is cut to its last byte, as the app asks for bytes=have-total); HEAD
 * answers the headers of a GET.
 */
public class Downloads implements HttpHandler {

    public static final String PACKAGES_PATH = "/packages/";
    public static final String FILES_PATH = "/files/";
    /** The MD5 check service: /md5/files/... answers the MD5 of the file served at /files/... */
    public static final String MD5_PATH = "/md5/";

    private final File packagesDir;
    private final Map<String, File> zips = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private File zipDir;
    private volatile PackageGate gate;
    private volatile long chunkDelayMillis;

    /** Decides whether a package may be downloaded. */
    public interface PackageGate {
        /**
         * @param fileName the package file asked for ("BMW.zip")
         * @param serial   the URL's sn, or null
         */
        boolean allows(String fileName, String serial);
    }

    /** @param packagesDir the folder holding one folder per package */
    public Downloads(File packagesDir) {
        this.packagesDir = packagesDir;
    }

    /** Zips every package folder into a temp folder; later calls do nothing. */
    public synchronized void preparePackages() throws IOException {
        if (zipDir != null) {
            return;
        }
        File[] dirs = packagesDir.listFiles();
        if (dirs == null) {
            throw new IOException("no package folder " + packagesDir.getAbsolutePath());
        }
        Arrays.sort(dirs);
        File dir = Files.createTempDirectory("backend-packages").toFile();
        dir.deleteOnExit();
        for (File source : dirs) {
            if (!source.isDirectory()) {
                continue;
            }
            File zip = new File(dir, source.getName() + ".zip");
            zip.deleteOnExit();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                addTree(out, source, "");
            }
            zips.put(zip.getName(), zip);
        }
        zipDir = dir;
        System.out.println("[backend] packages " + zips.keySet() + " zipped into " + dir);
    }

    private static void addTree(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                ZipEntry entry = new ZipEntry(name + "/");
                entry.setTime(child.lastModified());
                out.putNextEntry(entry);
                out.closeEntry();
                addTree(out, child, name + "/");
            } else {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(child.lastModified());
                out.putNextEntry(entry);
                out.write(Files.readAllBytes(child.toPath()));
                out.closeEntry();
            }
        }
    }

    /** Sets the check a package must pass to be served; null serves every package. */
    public void setPackageGate(PackageGate gate) {
        this.gate = gate;
    }

    /**
     * Serves the body of each download in pieces of 256 bytes with this pause after each (0, the
     * default, sends it at once), so that a test can pause a running download.
     */
    public void setChunkDelay(long millis) {
        this.chunkDelayMillis = millis;
    }

    /** The zip of a package by its file name ("BMW.zip"), or null; after preparePackages. */
    public File getPackageZip(String fileName) {
        return zips.get(fileName);
    }

    /** Serves bytes at a path under /files/ (for example "/files/app/MobVDT200.apk"). */
    public void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** A small zip holding one text entry (a placeholder APK, for one). */
    public static byte[] placeholderZip(String entryName, String text) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(buf)) {
            out.putNextEntry(new ZipEntry(entryName));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return buf.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] data = null;
            if (path.startsWith(PACKAGES_PATH)) {
                Map<String, String> fields = query(exchange.getRequestURI().getRawQuery());
                String file = fields.get("file");
                File zip = file == null ? null : zips.get(file);
                PackageGate check = gate;
                if (zip != null && check != null && !check.allows(file, fields.get("sn"))) {
                    System.out.println("[backend] " + exchange.getRequestURI() + " -> 403 (not bought)");
                    exchange.sendResponseHeaders(403, -1);
                    return;
                }
                if (zip != null) {
                    data = Files.readAllBytes(zip.toPath());
                }
            } else if (path.startsWith(MD5_PATH)) {
                byte[] file = files.get(path.substring(MD5_PATH.length() - 1));
                data = file == null ? null : md5Reply(file);
            } else {
                data = files.get(path);
            }
            String method = exchange.getRequestMethod();
            if (data == null) {
                System.out.println("[backend] " + method + " " + exchange.getRequestURI() + " -> 404");
                exchange.sendResponseHeaders(404, -1);
            } else if (!"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                serve(exchange, data);
            }
        } catch (IOException e) {
            // The app's size probe reads the headers of a full GET and hangs up.
        } finally {
            exchange.close();
        }
    }

    /** The MD5 check service's answer: {"md5":"<hex>","result":"0","info":"ok"}. */
    private static byte[] md5Reply(byte[] file) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(file)) {
                hex.append(String.format("%02x", b));
            }
            return ("{\"md5\":\"" + hex + "\",\"result\":\"0\",\"info\":\"ok\"}").getBytes(StandardCharsets.UTF_8);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange, byte[] data) throws IOException {
        long size = data.length;
        long start = 0;
        long end = size - 1;
        boolean partial = false;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.trim().startsWith("bytes=") && !range.contains(",")) {
            String spec = range.trim().substring("bytes=".length());
            int dash = spec.indexOf('-');
            if (dash >= 0) {
                try {
                    String from = spec.substring(0, dash).trim();
                    String to = spec.substring(dash + 1).trim();
                    if (from.isEmpty()) {
                        start = Math.max(0, size - Long.parseLong(to));
                    } else {
                        start = Long.parseLong(from);
                        if (!to.isEmpty()) {
                            end = Math.min(Long.parseLong(to), size - 1);
                        }
                    }
                    partial = true;
                } catch (NumberFormatException e) {
                    // A range it cannot read gets the whole file.
                }
            }
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("Accept-Ranges", "bytes");
        String method = exchange.getRequestMethod();
        if (partial && (start >= size || start > end)) {
            headers.set("Content-Range", "bytes */" + size);
            System.out.println("[backend] " + method + " " + exchange.getRequestURI() + " " + range + " -> 416");
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        int code = partial ? 206 : 200;
        if (partial) {
            headers.set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        headers.set("Content-Type", contentType(exchange.getRequestURI().getPath()));
        long length = end - start + 1;
        System.out.println("[backend] " + method + " " + exchange.getRequestURI()
                + (range == null ? "" : " " + range) + " -> " + code + " (" + length + " of " + size + " bytes)");
        if ("HEAD".equalsIgnoreCase(method)) {
            headers.set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            long delay = chunkDelayMillis;
            for (int at = (int) start; at <= end; at += delay > 0 ? 256 : (int) length) {
                out.write(data, at, (int) Math.min(delay > 0 ? 256 : length, end + 1 - at));
                if (delay > 0) {
                    out.flush();
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return path.startsWith(PACKAGES_PATH) ? "application/zip" : "application/octet-stream";
    }

    /** The fields of a raw query ("file=BMW.zip&softId=201&ck=..."). */
    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (raw == null) {
            return fields;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** Reads a whole file as UTF-8 text. */
    static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
