package d;

import d.d.e.e;

public abstract class j<T> implements e_2<T>, k {

	private final j<?> b;

	private final e a;

	/* protected by `this` */
	private f_2 c_4;

	private long d_3 = Long.MIN_VALUE; // Long.MIN_VALUE: nothing requested yet

	protected j(j<?> parent) {
		this(parent, true);
	}

	protected j(j<?> parent, boolean shareContainer) {
		this.b = parent;
		// a child may share its parent's container so that both are unsubscribed together
		this.a = (shareContainer && parent != null) ? parent.a : new e();
	}

	protected j() {
		this(null, false);
	}

	public final void a(k subscription) {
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

	public void a() {
		// do nothing by default
	}

	/**
	 * Before a producer is attached, requests are added to d_3. After that, they go straight to
	 * the producer.
	 */
	protected final void a(long n) {
		// A request of zero is allowed. Before a producer exists, it still replaces the "nothing
		// requested" marker with 0.
		if (n < 0) {
			throw new IllegalArgumentException("number requested cannot be negative: " + n);
		}

		f_2 target;
		synchronized (this) {
			if (c_4 != null) {
				target = c_4;
			} else {
				b(n);
				return;
			}
		}
		// after releasing the lock
		target.request(n);
	}

	// assumes lock is held
	private void b(long n) {
		// Long.MIN_VALUE is used as the marker instead of 0, so an explicit request of 0 is kept
		// apart from no request. For example, MAX_VALUE - 5 plus 10 wraps to a negative total.
		if (d_3 == Long.MIN_VALUE) {
			d_3 = n;
		} else {
			final long total = d_3 + n;
			if (total < 0) {
				// overflow so set to max
				d_3 = Long.MAX_VALUE;
			} else {
				d_3 = total;
			}
		}
	}

	/**
	 * Reading d_3 and storing the producer in one lock keeps a concurrent a(long) from adding to
	 * d_3 after it has been read.
	 */
	public void a(f_2 producer) {
		long pending;
		boolean passToParent = false;
		synchronized (this) {
			pending = d_3;
			this.c_4 = producer;
			if (b != null && pending == Long.MIN_VALUE) {
				passToParent = true;
			}
		}
		// nothing requested here yet: the parent decides; otherwise request what is pending, or everything
		if (passToParent) {
			// The parent receives this object's producer, so it decides the initial request.
			b.a(this.c_4);
		} else {
			if (pending == Long.MIN_VALUE) {
				this.c_4.request(Long.MAX_VALUE);
			} else {
				this.c_4.request(pending);
			}
		}
	}
}
