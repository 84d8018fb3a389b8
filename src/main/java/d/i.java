package d;

import d.d.e.e;

/**
 * All three subscription methods forward to the single container a, so they act on the same set.
 */
public abstract class i<T> implements k {
    private final e a=new e();
    
    public abstract void a(T value);
    
    public abstract void a(Throwable error);
    
    public final void a(k subscription)
    {
    	a.a(subscription);
    }
    
	@Override
	public final void unsubscribe() {
		a.unsubscribe();
	}
	
	@Override
	public final boolean isUnsubscribed() {
		return a.isUnsubscribed();
	}

}
