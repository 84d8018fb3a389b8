/*
 * Stand-in for the FTP client (FTPClient) of the FTP client library the app ships under obfuscated names (ftp4j style).
 * Not the shipped library.
 * It hands on to Apache commons-net's FTPClient (passive mode, binary files).
 */
package a.a.a;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class b_2 {

    private final FTPClient ftp = new FTPClient();
    private volatile boolean abortRequested;

    public void connect(String host, int port) throws IOException, n, l {
        ftp.connect(host, port);
        check(ftp.getReplyCode());
    }

    public void login(String username, String password) throws IOException, n, l {
        if (!ftp.login(username, password)) {
            throw new l(ftp.getReplyCode(), ftp.getReplyString());
        }
        ftp.enterLocalPassiveMode();
        if (!ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
            throw new l(ftp.getReplyCode(), ftp.getReplyString());
        }
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    public void changeDirectory(String path) throws IOException, n, l {
        if (!ftp.changeWorkingDirectory(path)) {
            throw new l(ftp.getReplyCode(), ftp.getReplyString());
        }
    }

    public void createDirectory(String path) throws IOException, n, l {
        if (!ftp.makeDirectory(path)) {
            throw new l(ftp.getReplyCode(), ftp.getReplyString());
        }
    }

    /**
     * Uploads the file into the current folder under its own name, telling the listener (which
     * may be null) about the start, each chunk sent and the end.
     */
    public void upload(File file, final j listener) throws IOException, n, l, i, a_2 {
        abortRequested = false;
        InputStream in = new FileInputStream(file);
        try {
            InputStream counting = new FilterInputStream(in) {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    int count = read(one, 0, 1);
                    return count < 0 ? -1 : one[0] & 0xff;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    if (abortRequested) {
                        throw new IOException("transfer aborted");
                    }
                    int count = super.read(b, off, len);
                    if (count > 0 && listener != null) {
                        listener.a(count);
                    }
                    return count;
                }
            };
            if (listener != null) {
                listener.d();
            }
            boolean stored;
            try {
                stored = ftp.storeFile(file.getName(), counting);
            } catch (IOException e) {
                if (abortRequested) {
                    if (listener != null) {
                        listener.a();
                    }
                    throw new a_2();
                }
                if (listener != null) {
                    listener.c();
                }
                throw new i("upload of " + file.getName() + " failed", e);
            }
            if (!stored) {
                if (listener != null) {
                    listener.c();
                }
                throw new l(ftp.getReplyCode(), ftp.getReplyString());
            }
            if (listener != null) {
                listener.b();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Aborts the running transfer; it ends with {@link a_2}. The abort argument is accepted for
     * the caller's form.
     */
    public void b(boolean sendAbortCommand) throws IOException, n {
        abortRequested = true;
    }

    /** Logs out (when sendQuit) and closes the connection. */
    public void disconnect(boolean sendQuit) throws IOException, n, l {
        try {
            if (sendQuit && ftp.isConnected()) {
                ftp.logout();
            }
        } finally {
            if (ftp.isConnected()) {
                ftp.disconnect();
            }
        }
    }

    private void check(int reply) throws l {
        if (!FTPReply.isPositiveCompletion(reply)) {
            try {
                ftp.disconnect();
            } catch (IOException ignored) {
                // already failing
            }
            throw new l(reply, ftp.getReplyString());
        }
    }
}
