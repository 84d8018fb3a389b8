/*
 * Stand-in for the obfuscated event-type key of the tagged event bus library the app ships
 * (AndroidEventBus style, EventType(Class, tag)). Not the shipped library.
 */
package org.a.a;

/** An event class together with a tag; equal when both are equal. */
public final class b_2 {

    public static final String DEFAULT_TAG = "default_tag";

    final Class<?> type;
    final String tag;

    public b_2(Class<?> type, String tag) {
        this.type = type;
        this.tag = tag == null ? DEFAULT_TAG : tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof b_2)) {
            return false;
        }
        b_2 other = (b_2) o;
        return type == other.type && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return 31 * (type == null ? 0 : type.hashCode()) + tag.hashCode();
    }

    @Override
    public String toString() {
        return "EventType{" + (type == null ? null : type.getName()) + ", tag=" + tag + "}";
    }
}
