/*
 * Stand-in for the aborted-transfer exception (FTPAbortedException) of the FTP client library the app ships under obfuscated names (ftp4j style).
 * Not the shipped library.
 */
package a.a.a;

/** A transfer was aborted by the client. */
public class a_2 extends Exception {

    public a_2() {
        super("transfer aborted");
    }
}
