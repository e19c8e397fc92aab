/*
 * Defines a pluggable lifecycle for a managed test field. It states which field kinds and which
 * type it accepts, validates the field, and provides start and stop hooks that run around tests.
 */
package org.xj4.lifecycle;

import java.lang.reflect.Field;
import java.util.List;

import org.xj4.XJ4TestClass;

public interface Lifecycle {

    boolean supportsClassLevel();
    boolean supportsInstanceLevel();

    void start(XJ4TestClass testClass, Field field, Object target);
    void stop(XJ4TestClass testClass, Field field, Object target);
    Class<?> requiredType();
    boolean acceptsNull();

    void validate(List<Throwable> errors, Field field);
}
