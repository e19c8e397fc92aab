package org.xj4.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public, void, no-argument method that runs ahead of the field lifecycles in the given
 * phases: static methods around the class, instance methods around each test.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PreemptLifecycle {
    ConditionType[] value();

    enum ConditionType { BEFORE, AFTER }
}
