/*
 * Stand-in for the illegal-reply exception (FTPIllegalReplyException) of the FTP client library the app ships under obfuscated names (ftp4j style).
 * Not the shipped library.
 */
package a.a.a;

/** The server sent a reply that is not FTP. */
public class n extends Exception {

    public n(String message) {
        super(message);
    }
}
