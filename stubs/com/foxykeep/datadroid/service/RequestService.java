// Stand-in for DataDroid's RequestService (com.foxykeep.datadroid.service), which no registry here serves.
// Maps a request type to the operation that does its work; RequestManager runs the operations.
package com.foxykeep.datadroid.service;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;

public abstract class RequestService {

    public interface Operation {
        Bundle execute(Context context, Request request)
                throws ConnectionException, DataException, CustomRequestException;
    }

    public abstract Operation getOperationForType(int requestType);

    /** The data handed to the listener's custom-error callback; none by default. */
    public Bundle onCustomRequestException(Request request, CustomRequestException exception) {
        return null;
    }
}
