// Stand-in for Play Core tasks (not served): the result of an asynchronous call. It is completed
// through a TaskCompletionSource, always on the main looper; listeners run on the main looper
// (posted when added after completion).
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The real Task also offers isComplete, getException and failure listeners; here a failure shows
 * only through isSuccessful or a throwing getResult, read inside a complete listener.
 */
public class Task<ResultT> {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> mPending = new ArrayList<>();
    private boolean mComplete;
    private ResultT mResult;
    private Exception mException;

    Task() {
    }

    public boolean isSuccessful() {
        synchronized (this) {
            return mComplete && mException == null;
        }
    }

    public ResultT getResult() {
        synchronized (this) {
            if (!mComplete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (mException != null) {
                throw new RuntimeExecutionException(mException);
            }
            return mResult;
        }
    }

    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        whenComplete(() -> {
            if (isSuccessful()) {
                listener.onSuccess(getResult());
            }
        });
        return this;
    }

    private void whenComplete(Runnable action) {
        synchronized (this) {
            if (!mComplete) {
                mPending.add(action);
                return;
            }
        }
        mMainHandler.post(action);
    }

    /** Runs on the main looper (see TaskCompletionSource). */
    void complete(ResultT result, Exception exception) {
        List<Runnable> pending;
        synchronized (this) {
            if (mComplete) {
                throw new IllegalStateException("Task is already complete");
            }
            mComplete = true;
            mResult = result;
            mException = exception;
            pending = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Runnable action : pending) {
            action.run();
        }
    }
}
