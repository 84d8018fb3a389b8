/*
 * Single process-wide runner for Task objects. execute stores the params on the task, wraps the
 * caller's callback in a forwarder and hands task.execute to the scheduler. When the task reports
 * back, the forwarder re-posts the result or failure through the same scheduler. getInstance
 * lazily builds the one instance around a ThreadScheduler.
 */
package com.zalrivo.common.task;

public class TaskManager {
	
	/**
	 * Volatile so the double-checked locking below never hands another thread a partly built
	 * instance.
	 */
	private static volatile TaskManager instance;

	private Scheduler scheduler;
	
	private TaskManager(Scheduler scheduler) {
	    this.scheduler = scheduler;
	}
	
	public static TaskManager getInstance() {
		if (instance == null) {
			synchronized (TaskManager.class) {
				// Checked again under the lock because two threads can both pass the first check.
				if (instance == null) {
					instance = new TaskManager(new ThreadScheduler());
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Run on worker thread by default.
	 */
	public <Q extends Task.Params, P extends Task.Result> void execute(final Task<Q, P> task, 
	        Q params, Task.Callback<P> callback) {
		// A null task is ignored, so nothing runs and the callback is never called.
		if (task != null) {
		    task.setParams(params);
	        // The task never sees the raw callback, so its onSuccess or onFailure goes through the
	        // scheduler instead of running on the worker thread.
	        task.setCallback(new CallbackForwarder<P>(this, callback));
			scheduler.execute(new Runnable() {
				@Override
				public void run() {
					task.execute();	
				}
			});
		}
	}
	
	public <P extends Task.Result> void postResult(P result, Task.Callback<P> callback) {
	    scheduler.postResult(result, callback);
	}
	
	public <P extends Task.Result> void postFailure(Task.Failure failure, Task.Callback<P> callback) {
	    scheduler.postFailure(failure, callback);
	}
	
	private static final class CallbackForwarder<V extends Task.Result> implements Task.Callback<V> {
	    
	    private TaskManager manager;
	    private Task.Callback<V> callback;
	    
	    public CallbackForwarder(TaskManager manager, Task.Callback<V> callback) {
	        this.manager = manager;
	        this.callback = callback;
	    }

	    @Override
        public void onSuccess(V result) {
	        manager.postResult(result, callback);
        }

        @Override
        public void onFailure(Task.Failure failure) {
            manager.postFailure(failure, callback);
        }
	    
	}
}
