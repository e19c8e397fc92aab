package org.xj4.spi;

import java.util.List;

import org.xj4.XJ4TestClass;

/**
 * Gives the wrappers that run once around a whole test class.
 */
public interface ClassWrapperSource {
    List<TestWrapper> generateWrapper(XJ4TestClass testClass);
}
