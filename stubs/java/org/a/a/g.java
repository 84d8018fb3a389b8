/*
 * Stand-in for the obfuscated thread-mode enum of the tagged event bus library the app ships
 * (AndroidEventBus style, ThreadMode). Not the shipped library.
 */
package org.a.a;

/** The thread a subscriber method is called on. */
public enum g {
    /** the main (UI) thread */
    MAIN,
    /** the posting thread */
    POST,
    /** a background thread */
    ASYNC
}
