/*
 * Stand-in for the maker's backend server (not the real one): the MD5 check of uploaded datalogs
 * (cmd 2503 key DataLoggingFTPCheck names its URL prefix).
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * GET {context}{path} answers {"md5":"hex"} of the file at path under root (the FTP stand-in's
 * upload folder), or 404 when there is none. AppConfig.checkMd5 compares it with the local zip.
 */
public class FileMd5Check implements HttpHandler {

    private final File root;

    public FileMd5Check(File root) {
        this.root = root;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String context = exchange.getHttpContext().getPath();
        String path = exchange.getRequestURI().getPath().substring(context.length());
        File file = new File(root, path);
        byte[] body;
        int status;
        if (path.contains("..") || !file.isFile()) {
            status = 404;
            body = "{}".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 200;
            body = ("{\"md5\":\"" + md5Hex(file) + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5Hex(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
