package org.xj4.spi;

import java.util.List;

import org.xj4.XJ4TestClass;

/**
 * Checks a test class before it runs, appending each problem to errors.
 */
public interface TestClassValidator {
    void validate(XJ4TestClass testClass, List<Throwable> errors);
}
