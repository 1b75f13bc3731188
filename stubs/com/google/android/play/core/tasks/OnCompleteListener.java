// Stand-in for Play Core tasks (not served): called on the main looper once a Task completes.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {

    void onComplete(Task<ResultT> task);
}
