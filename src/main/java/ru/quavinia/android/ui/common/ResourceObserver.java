/*
 * Routes each non-null Resource by its status: SUCCESS goes to onSuccess and ERROR to onError. Any
 * other status, or a status whose handler was never set, is dropped without a call. Both handlers
 * receive the whole Resource.
 */
package ru.quavinia.android.ui.common;

import androidx.lifecycle.Observer;

import ru.quavinia.android.vo.Resource;

/**
 * Hands a finished resource to its success or error handler; loading states are skipped.
 */
public class ResourceObserver<T> implements Observer<Resource<T>> {

    public interface Proc<R> {
        void run(R value);
    }

    private Proc<Resource> onSuccess;
    private Proc<Resource> onError;

    public void setOnSuccess(Proc<Resource> onSuccess) {
        this.onSuccess = onSuccess;
    }

    public void setOnError(Proc<Resource> onError) {
        this.onError = onError;
    }

    @Override
    public void onChanged(Resource<T> resource) {
        if (resource == null) {
            return;
        }
        // Both handlers are optional; setting neither turns this observer into a no-op.
        if (resource.status == Resource.Status.SUCCESS && onSuccess != null) {
            onSuccess.run(resource);
        } else if (resource.status == Resource.Status.ERROR && onError != null) {
            onError.run(resource);
        }
    }
}
