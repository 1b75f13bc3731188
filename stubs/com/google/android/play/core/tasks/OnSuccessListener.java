// Stand-in for Play Core tasks (not served): called on the main looper with the result of a Task
// that completed successfully.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {

    void onSuccess(ResultT result);
}
