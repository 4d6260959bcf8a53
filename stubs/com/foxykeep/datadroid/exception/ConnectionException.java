// Stand-in for DataDroid's ConnectionException (com.foxykeep.datadroid.exception), which no registry here serves.
package com.foxykeep.datadroid.exception;

public final class ConnectionException extends Exception {

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
