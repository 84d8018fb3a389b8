/*
 * Stand-in for the obfuscated subscription interface of the RxJava-1-style library that the first
 * commit's d/i.java and d/j.java build on (rx.Subscription). Not the shipped library.
 */
package d;

public interface k {

    void unsubscribe();

    boolean isUnsubscribed();
}
