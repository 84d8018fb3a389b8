/*
 * Stand-in for the server-error exception (FTPException) of the FTP client library the app ships under obfuscated names (ftp4j style).
 * Not the shipped library.
 */
package a.a.a;

/** The server answered with an error reply. */
public class l extends Exception {

    private final int code;

    public l(int code, String message) {
        super(code + " " + message);
        this.code = code;
    }

    /** The FTP reply code. */
    public int getCode() {
        return code;
    }
}
