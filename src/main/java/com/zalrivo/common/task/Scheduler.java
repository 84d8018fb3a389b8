/*
 * Abstraction over where work runs and how success results or failures reach their callbacks.
 */
package com.zalrivo.common.task;

public interface Scheduler {
    void execute(Runnable runnable);

    <P extends Task.Result> void postResult(P result, Task.Callback<P> callback);

    <P extends Task.Result> void postFailure(Task.Failure failure, Task.Callback<P> callback);
}
