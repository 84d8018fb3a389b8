/*
 * Stand-in for the obfuscated subscription list of the RxJava-1-style library used by the first
 * commit's d/i.java and d/j.java (rx.internal.util.SubscriptionList). Not the shipped library.
 */
package d.d.e;

import d.k;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds subscriptions and unsubscribes them all together, once. A subscription added after that
 * is unsubscribed at once.
 */
public final class e implements k {

    private List<k> subscriptions;
    private volatile boolean unsubscribed;

    public e() {
    }

    public void a(k subscription) {
        if (subscription == null || subscription.isUnsubscribed()) {
            return;
        }
        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    if (subscriptions == null) {
                        subscriptions = new ArrayList<>(4);
                    }
                    subscriptions.add(subscription);
                    return;
                }
            }
        }
        subscription.unsubscribe();
    }

    @Override
    public void unsubscribe() {
        List<k> list;
        synchronized (this) {
            if (unsubscribed) {
                return;
            }
            unsubscribed = true;
            list = subscriptions;
            subscriptions = null;
        }
        if (list == null) {
            return;
        }
        RuntimeException first = null;
        for (k s : list) {
            try {
                s.unsubscribe();
            } catch (RuntimeException ex) {
                if (first == null) {
                    first = ex;
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }
}
