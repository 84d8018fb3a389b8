package com.zalrivo.common.task;

/**
 * The implementation class should be responsible for processing the business logic 
 * of its own, and call the callback interface when done or error occurs.
 */
public abstract class Task<Q extends Task.Params, P extends Task.Result> {

	public interface Params {
	}

	public interface Failure {
        
    }
    
	public interface Result {
	    
	}
	
	public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(Failure failure);
    }
	
	private Q params;
	private Callback<P> callback;
	
	public void setParams(Q params) {
	    this.params = params;
	}
	
	public Callback<P> getCallback() {
	    return callback;
	}
	
	public void setCallback(Callback<P> callback) {
	    this.callback = callback;
	}
	
	/**
	 * Runs process on the calling thread with the params set earlier, or null if setParams was
	 * never called.
	 */
	public void execute() {
        process(params);
    }
	
	/**
	 * Implementations report the outcome through getCallback(), since nothing is returned.
	 */
	protected abstract void process(Q params);
}
