// Stand-in for Play Core tasks (not served): thrown by Task.getResult when the task failed; the
// cause is the task's exception.
package com.google.android.play.core.tasks;

public class RuntimeExecutionException extends RuntimeException {

    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
