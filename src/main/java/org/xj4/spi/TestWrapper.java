package org.xj4.spi;

/**
 * Work done around a test or a test class: doBefore ahead of it and doAfter behind it.
 */
public interface TestWrapper {
    void doBefore() throws Throwable;
    void doAfter() throws Throwable;
}
