/*
 * Stand-in for the obfuscated subscriber annotation of the tagged event bus library the app ships
 * (AndroidEventBus style, @Subscriber(tag, mode)). Not the shipped library.
 */
package org.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-parameter method as a subscriber: it receives events of its parameter type posted
 * with tag {@link #a()}, on the thread given by {@link #b()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface d_2 {

    /** the event tag */
    String a() default b_2.DEFAULT_TAG;

    /** the thread mode */
    g b() default g.MAIN;
}
