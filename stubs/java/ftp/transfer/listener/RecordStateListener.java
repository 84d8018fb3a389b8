/*
 * Stand-in for the outside listener interface ftp.transfer.listener.RecordStateListener that the
 * app's data-logging upload is built against (an FTP transfer listener, a.a.a.j, with a report for
 * a failure before any transfer starts). Not the shipped library.
 */
package ftp.transfer.listener;

import a.a.a.j;

/**
 * Told about the progress of an FTP upload (the {@link j} callbacks) and, through
 * {@link #onFailed()}, about an upload that failed before the transfer began (packing or
 * connecting).
 */
public interface RecordStateListener extends j {

    /** The upload failed before or outside the transfer itself. */
    void onFailed();
}
