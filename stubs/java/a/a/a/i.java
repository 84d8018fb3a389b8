/*
 * Stand-in for the data-transfer exception (FTPDataTransferException) of the FTP client library the app ships under obfuscated names (ftp4j style).
 * Not the shipped library.
 */
package a.a.a;

/** The data connection of a transfer failed. */
public class i extends Exception {

    public i(String message, Throwable cause) {
        super(message, cause);
    }
}
