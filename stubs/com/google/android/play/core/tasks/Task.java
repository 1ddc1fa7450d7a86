package com.google.android.play.core.tasks;

/**
 * Stand-in for the Play Core library's own Task type (the served review 2.x library uses another
 * Task type). The stand-in's tasks are complete when made: a listener is called at once.
 */
public class Task<T> {
    private final T result;
    private final Exception exception;

    /** Made by the stand-in's review manager: a result, or the exception it failed with. */
    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Called at once, unlike the real task's main-thread callback.
        listener.onComplete(this);
        return this;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
