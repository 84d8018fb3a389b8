package d;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

/**
 * All three subscription methods forward to the single container subscriptions, so they act on the same set.
 */
public abstract class SingleSubscriber<T> implements Subscription {
    private final SubscriptionList subscriptions=new SubscriptionList();
    
    public abstract void onSuccess(T value);
    
    public abstract void onError(Throwable error);
    
    public final void add(Subscription subscription)
    {
    	subscriptions.add(subscription);
    }
    
	@Override
	public final void unsubscribe() {
		subscriptions.unsubscribe();
	}
	
	@Override
	public final boolean isUnsubscribed() {
		return subscriptions.isUnsubscribed();
	}

}
