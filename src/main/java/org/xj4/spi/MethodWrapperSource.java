package org.xj4.spi;

import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.xj4.XJ4TestClass;

/**
 * Gives the wrappers that run around one test method of the given test instance.
 */
public interface MethodWrapperSource {
    List<TestWrapper> generateWrapper(XJ4TestClass testClass, FrameworkMethod method, Object target);
}
