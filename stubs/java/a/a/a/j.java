/*
 * Stand-in for the transfer listener (FTPDataTransferListener) of the FTP client library the app ships under obfuscated names (ftp4j style).
 * Not the shipped library.
 */
package a.a.a;

/** Told about the progress of one upload. */
public interface j {

    /** The transfer started. */
    void d();

    /** length more bytes were sent. */
    void a(int length);

    /** The transfer completed. */
    void b();

    /** The transfer was aborted. */
    void a();

    /** The transfer failed. */
    void c();
}
