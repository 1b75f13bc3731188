// Stand-in helper for Play Core tasks (not served): the producer side of a Task. setResult and
// setException may be called from any thread; the task completes on the main looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public final class TaskCompletionSource<ResultT> {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Task<ResultT> mTask = new Task<>();

    public Task<ResultT> getTask() {
        return mTask;
    }

    public void setResult(final ResultT result) {
        // Unlike the real source, the task is not yet complete when setResult or setException
        // returns.
        mMainHandler.post(() -> mTask.complete(result, null));
    }

    public void setException(final Exception exception) {
        mMainHandler.post(() -> mTask.complete(null, exception));
    }
}
