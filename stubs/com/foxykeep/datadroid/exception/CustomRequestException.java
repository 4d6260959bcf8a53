// Stand-in for DataDroid's CustomRequestException (com.foxykeep.datadroid.exception), which no registry here serves.
// An operation throws a subclass for an error of its own; see RequestService.onCustomRequestException.
package com.foxykeep.datadroid.exception;

public abstract class CustomRequestException extends Exception {

    public CustomRequestException(String detailMessage) {
        super(detailMessage);
    }
}
