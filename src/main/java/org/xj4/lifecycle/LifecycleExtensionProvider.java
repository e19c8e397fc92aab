/*
 * Plugs lifecycle management into XJ4 by exposing one LifecycleManager as method-wrapper source,
 * class-wrapper source and test-class validator. All three roles therefore share its single
 * provider loader.
 */
package org.xj4.lifecycle;

import org.xj4.spi.ClassWrapperSource;
import org.xj4.spi.MethodWrapperSource;
import org.xj4.spi.TestClassValidator;
import org.xj4.spi.XJ4ExtensionProvider;

public class LifecycleExtensionProvider extends XJ4ExtensionProvider {
    private LifecycleManager lifecycleManager = new LifecycleManager();

    @Override
    protected MethodWrapperSource getMethodWrapperSource() {
        return lifecycleManager;
    }

    @Override
    protected ClassWrapperSource getClassWrapperSource() {
        return lifecycleManager;
    }

    @Override
    protected TestClassValidator getTestClassValidator() {
        return lifecycleManager;
    }
}
