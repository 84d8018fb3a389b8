package d;

import rx.Observer;
import rx.Producer;
import rx.Subscription;
import rx.internal.util.SubscriptionList;

public abstract class Subscriber<T> implements Observer<T>, Subscription {

	private final Subscriber<?> subscriber;

	private final SubscriptionList subscriptions;

	/* protected by `this` */
	private Producer producer;

	private long requested = Long.MIN_VALUE; // Long.MIN_VALUE: nothing requested yet

	protected Subscriber(Subscriber<?> parent) {
		this(parent, true);
	}

	protected Subscriber(Subscriber<?> parent, boolean shareContainer) {
		this.subscriber = parent;
		// a child may share its parent's container so that both are unsubscribed together
		this.subscriptions = (shareContainer && parent != null) ? parent.subscriptions : new SubscriptionList();
	}

	protected Subscriber() {
		this(null, false);
	}

	public final void add(Subscription subscription) {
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

	public void onStart() {
		// do nothing by default
	}

	/**
	 * Before a producer is attached, requests are added to requested. After that, they go straight to
	 * the producer.
	 */
	protected final void request(long n) {
		// A request of zero is allowed. Before a producer exists, it still replaces the "nothing
		// requested" marker with 0.
		if (n < 0) {
			throw new IllegalArgumentException("number requested cannot be negative: " + n);
		}

		Producer target;
		synchronized (this) {
			if (producer != null) {
				target = producer;
			} else {
				addToRequested(n);
				return;
			}
		}
		// after releasing the lock
		target.request(n);
	}

	// assumes lock is held
	private void addToRequested(long n) {
		// Long.MIN_VALUE is used as the marker instead of 0, so an explicit request of 0 is kept
		// apart from no request. For example, MAX_VALUE - 5 plus 10 wraps to a negative total.
		if (requested == Long.MIN_VALUE) {
			requested = n;
		} else {
			final long total = requested + n;
			if (total < 0) {
				// overflow so set to max
				requested = Long.MAX_VALUE;
			} else {
				requested = total;
			}
		}
	}

	/**
	 * Reading requested and storing the producer in one lock keeps a concurrent request(long) from adding to
	 * requested after it has been read.
	 */
	public void setProducer(Producer producer) {
		long pending;
		boolean passToParent = false;
		synchronized (this) {
			pending = requested;
			this.producer = producer;
			if (subscriber != null && pending == Long.MIN_VALUE) {
				passToParent = true;
			}
		}
		// nothing requested here yet: the parent decides; otherwise request what is pending, or everything
		if (passToParent) {
			// The parent receives this object's producer, so it decides the initial request.
			subscriber.setProducer(this.producer);
		} else {
			if (pending == Long.MIN_VALUE) {
				this.producer.request(Long.MAX_VALUE);
			} else {
				this.producer.request(pending);
			}
		}
	}
}
