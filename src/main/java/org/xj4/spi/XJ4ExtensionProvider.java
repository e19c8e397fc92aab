/*
 * Base class for runner extensions: each subclass supplies a method wrapper source, a class
 * wrapper source and a validator. The static helpers walk the providers in iteration order, either
 * concatenating their wrappers or passing the one errors list to each validator.
 */
package org.xj4.spi;

import java.util.ArrayList;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.xj4.XJ4TestClass;

/**
 * An extension of the runner, registered in META-INF/services. The static methods join every
 * provider's wrapper sources and validator for the runner.
 */
public abstract class XJ4ExtensionProvider {

    protected abstract MethodWrapperSource getMethodWrapperSource();
    protected abstract ClassWrapperSource getClassWrapperSource();
    protected abstract TestClassValidator getTestClassValidator();

    public static List<TestWrapper> generateMethodWrappers(Iterable<XJ4ExtensionProvider> providers, XJ4TestClass testClass, FrameworkMethod method, Object target) {
        List<TestWrapper> wrappers = new ArrayList<>();
        for(XJ4ExtensionProvider provider : providers) {
            // Concatenated in provider order, so the first provider's doBefore runs first around
            // the test.
            wrappers.addAll(provider.getMethodWrapperSource().generateWrapper(testClass, method, target));
        }
        return wrappers;
    }

    public static List<TestWrapper> generateClassWrappers(Iterable<XJ4ExtensionProvider> providers, XJ4TestClass testClass) {
        List<TestWrapper> wrappers = new ArrayList<>();
        for(XJ4ExtensionProvider provider : providers) {
            wrappers.addAll(provider.getClassWrapperSource().generateWrapper(testClass));
        }
        return wrappers;
    }

    public static void validate(Iterable<XJ4ExtensionProvider> providers, XJ4TestClass testClass, List<Throwable> errors) {
        for(XJ4ExtensionProvider provider : providers) {
            // There is no early stop: every validator runs even after errors are added, so all
            // problems are reported at once.
            provider.getTestClassValidator().validate(testClass, errors);
        }
    }
}
