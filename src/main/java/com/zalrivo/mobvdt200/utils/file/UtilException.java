/*
 * Unchecked exception whose four constructors pass an optional message and cause straight through
 * to RuntimeException, so callers need not declare it.
 */
package com.zalrivo.mobvdt200.utils.file;

public class UtilException extends RuntimeException{
    private static final long serialVersionUID = -1989852272284814839L;

    public UtilException() {
        super();
    }

    public UtilException(String message) {
        super(message);
    }

    public UtilException(String message, Throwable cause) {
        super(message, cause);
    }

    public UtilException(Throwable cause) {
        super(cause);
    }
}
