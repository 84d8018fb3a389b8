/*
 * Stand-in for the obfuscated observer interface of the RxJava-1-style library used by the first
 * commit's d/j.java (rx.Observer: a value, then an error). Not the shipped library.
 */
package d;

public interface e_2<T> {

    void a(T value);

    void a(Throwable error);
}
