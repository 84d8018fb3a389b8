/*
 * Stand-in for the outside listener interface transfer.upload.listener.RecordStateListener: the
 * readable form of the FTP record-upload listener (ftp.transfer.listener.RecordStateListener),
 * whose obfuscated transfer callbacks it hands on to named ones. Not the shipped library.
 */
package transfer.upload.listener;

/**
 * Named callbacks for one record upload. The FTP client's callbacks (a.a.a.j: d started,
 * a(int) transferred, b completed, a aborted, c failed) and {@link #onFailed()} are handed on
 * to them, so an implementation only writes the named ones.
 */
public interface RecordStateListener extends ftp.transfer.listener.RecordStateListener {

    /** The transfer started. */
    void started();

    /** progress more bytes were sent. */
    void progressUpadate(int progress);

    /** The transfer completed. */
    void completed();

    /** The transfer was cancelled. */
    void canceled();

    /** The upload failed. */
    void failed();

    @Override
    default void d() {
        started();
    }

    @Override
    default void a(int length) {
        progressUpadate(length);
    }

    @Override
    default void b() {
        completed();
    }

    @Override
    default void a() {
        canceled();
    }

    @Override
    default void c() {
        failed();
    }

    @Override
    default void onFailed() {
        failed();
    }
}
