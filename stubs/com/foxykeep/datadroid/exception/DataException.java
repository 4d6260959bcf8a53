// Stand-in for DataDroid's DataException (com.foxykeep.datadroid.exception), which no registry here serves.
package com.foxykeep.datadroid.exception;

public final class DataException extends Exception {

    public DataException(String detailMessage) {
        super(detailMessage);
    }

    public DataException(Throwable cause) {
        super(cause);
    }
}
