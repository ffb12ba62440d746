/* Stand-in for Google Play services, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.tasks;

import android.app.Activity;

/** A task that is complete when returned; its listeners run on the activity's main thread. */
public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Returns null on failure; Play services throws RuntimeExecutionException here.
     */
    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        activity.runOnUiThread(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnSuccessListener(Activity activity, final OnSuccessListener<T> listener) {
        if (isSuccessful())
            activity.runOnUiThread(() -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, final OnFailureListener listener) {
        if (!isSuccessful())
            activity.runOnUiThread(() -> listener.onFailure(exception));
        return this;
    }
}
