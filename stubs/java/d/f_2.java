/*
 * Stand-in for the obfuscated producer interface of the RxJava-1-style library used by the first
 * commit's d/j.java (rx.Producer: back-pressure requests). Not the shipped library.
 */
package d;

public interface f_2 {

    /** Asks for up to n more values; Long.MAX_VALUE means no limit. */
    void request(long n);
}
