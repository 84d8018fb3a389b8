/*
 * Stand-in for pub.devrel.easypermissions.AfterPermissionGranted (EasyPermissions). The served
 * library needs androidx, which this support-library app does not use.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a no-argument method to run again once every permission of the request is granted. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
