package org.xj4.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field whose resource is started and stopped by the given lifecycles; lifecycle wins
 * over value, and with neither the first LifecycleProvider that can handle the field serves it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Manage {
    Class<? extends Lifecycle>[] value() default {};
    Class<? extends Lifecycle>[] lifecycle() default {};
}
