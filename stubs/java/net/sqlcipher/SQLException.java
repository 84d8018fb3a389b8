/*
 * Stand-in for net.sqlcipher.SQLException (SQLCipher for Android). SQLCipher's native code is
 * built for Android devices only, so this stand-in and the ones in net.sqlcipher.database hand
 * on to android.database.sqlite without encryption.
 */
package net.sqlcipher;

/** An SQL statement failed. */
public class SQLException extends RuntimeException {

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
