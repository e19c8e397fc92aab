/*
 * Drives managed-field lifecycles for a test class. Validation builds a LifecycleDescriptor per
 * Manage-annotated field and checks each PreemptLifecycle method. Wrapper generation splits
 * descriptors and PreemptLifecycle methods by static versus instance. Class-level wrappers get a
 * null target, while method-level wrappers are bound to the test instance. In each list,
 * PreemptLifecycle wrappers come before field wrappers. Descriptors are rebuilt on every call, but
 * the provider loader is shared by all of them.
 */
package org.xj4.lifecycle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.runners.model.FrameworkMethod;
import org.xj4.XJ4TestClass;
import org.xj4.spi.ClassWrapperSource;
import org.xj4.spi.MethodWrapperSource;
import org.xj4.spi.TestClassValidator;
import org.xj4.spi.TestWrapper;
import org.xj4.util.ServiceLoader;

/**
 * <b>LifecycleManager</b> The core component of XJ4, utilized to drive field lifecycles.
 * <br><br>
 *
 */
public class LifecycleManager implements ClassWrapperSource, MethodWrapperSource, TestClassValidator {
    private static final Log logger = LogFactory.getLog(LifecycleManager.class);

    /**
     * A single loader per manager, handed to every descriptor for the fallback provider lookup.
     */
    private ServiceLoader<LifecycleProvider> providers = new ServiceLoader<>(LifecycleProvider.class);

    @Override
    public List<TestWrapper> generateWrapper(XJ4TestClass testClass, FrameworkMethod method, Object target) {
        // Method-level wrappers cover only instance @PreemptLifecycle methods, then non-static
        // fields, with the test instance as target.
        List<TestWrapper> wrappers = generateCustomTestWrapper(testClass, LifecycleType.INSTANCE, target);
        wrappers.addAll(generateWrappers(testClass, LifecycleType.INSTANCE, target));
        return wrappers;
    }

    @Override
    public List<TestWrapper> generateWrapper(XJ4TestClass testClass) {
        // Class-level wrappers cover only static @PreemptLifecycle methods, then static fields.
        // There is no instance, so the target is null.
        List<TestWrapper> wrappers = generateCustomTestWrapper(testClass, LifecycleType.CLASS, null);
        wrappers.addAll(generateWrappers(testClass, LifecycleType.CLASS, null));
        return wrappers;
    }

    @Override
    public void validate(XJ4TestClass testClass, List<Throwable> errors) {
        // Field errors are appended before method errors, and all of them are collected rather
        // than stopping at the first.
        for(LifecycleDescriptor descriptor : generateDescriptors(testClass)) {
            descriptor.validate(errors);
        }
        for(FrameworkMethod method : testClass.getAnnotatedMethods(PreemptLifecycle.class)) {
            // A static PreemptLifecycle method must be public, void, no-arg and static; an
            // instance one must be the same but non-static, matching how LifecycleType routes it.
            method.validatePublicVoidNoArg(Modifier.isStatic(method.getMethod().getModifiers()), errors);
        }
    }

    /**
     * Nothing is cached: each call reads the annotated fields anew and creates fresh descriptors.
     */
    protected List<LifecycleDescriptor> generateDescriptors(XJ4TestClass testClass) {
        List<LifecycleDescriptor> descriptors = new ArrayList<>();
        for(Field field : retrieveManagedFields(testClass)) {
            descriptors.add(new LifecycleDescriptor(testClass, field, providers));
        }
        return descriptors;
    }

    protected List<TestWrapper> generateWrappers(XJ4TestClass testClass, LifecycleType lifecycleType, Object target) {
        List<TestWrapper> wrappers = new ArrayList<>();
        for(LifecycleDescriptor descriptor : generateDescriptors(testClass)) {
            // Filters by the field's static modifier only; whether each lifecycle supports that
            // level is checked in validate, not here.
            if (lifecycleType.supports(descriptor)) {
                wrappers.addAll(descriptor.generateTestWrappers(target));
            }
        }
        return wrappers;
    }

    protected List<Field> retrieveManagedFields(XJ4TestClass testClass) {
        List<Field> fields = testClass.getAnnotatedFields(Manage.class);
        logger.debug("Found " + fields.size() + " managed fields.");
        return fields;
    }

    /**
     * Splits fields and PreemptLifecycle methods into exactly two disjoint groups by the static
     * modifier. Each one therefore lands in either the class-level or the method-level wrappers,
     * never both.
     */
    protected static enum LifecycleType {
        CLASS {
            @Override
            public boolean supports(LifecycleDescriptor descriptor) {
                return ! descriptor.isInstance();
            }
            @Override
            public boolean supports(FrameworkMethod frameworkMethod) {
                return Modifier.isStatic(frameworkMethod.getMethod().getModifiers());
            }
        },
        INSTANCE {
            @Override
            public boolean supports(LifecycleDescriptor descriptor) {
                return descriptor.isInstance();
            }
            @Override
            public boolean supports(FrameworkMethod frameworkMethod) {
                return ! Modifier.isStatic(frameworkMethod.getMethod().getModifiers());
            }
        };
        public abstract boolean supports(LifecycleDescriptor descriptor);
        public abstract boolean supports(FrameworkMethod frameworkMethod);
    }

    //region PreemptLifecycle support
    //////////////////////////////////////////////////////////////////////////////////////////////

    protected List<TestWrapper> generateCustomTestWrapper(XJ4TestClass testClass, LifecycleType lifecycleType, Object target) {
        List<FrameworkMethod> methods = testClass.getAnnotatedMethods(PreemptLifecycle.class);
        List<TestWrapper> wrappers = new ArrayList<>();
        for(FrameworkMethod method : methods) {
            if (lifecycleType.supports(method)) {
                wrappers.add(new CustomTestWrapper(method, target));
            }
        }
        return wrappers;
    }

    /**
     * Runs a PreemptLifecycle method as a before and/or after hook; invokeExplosively lets
     * exceptions thrown by the method propagate directly.
     */
    private class CustomTestWrapper implements TestWrapper {
        private FrameworkMethod method;
        private Object target;

        private CustomTestWrapper (FrameworkMethod method, Object target) {
            this.method = method;
            this.target = target;
        }

        @Override
        public void doBefore() throws Throwable {
            if(valid(PreemptLifecycle.ConditionType.BEFORE))
                method.invokeExplosively(target);
        }

        @Override
        public void doAfter() throws Throwable {
            if(valid(PreemptLifecycle.ConditionType.AFTER))
                method.invokeExplosively(target);
        }

        /**
         * Re-reads the annotation on each call. For example, value {BEFORE} makes doBefore invoke
         * and doAfter skip, and an empty array makes both skip.
         */
        private boolean valid(PreemptLifecycle.ConditionType type) {
            for(PreemptLifecycle.ConditionType configured : method.getAnnotation(PreemptLifecycle.class).value()) {
                if(configured == type)
                    return true;
            }
            return false;
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    //endregion PreemptLifecycle support

}
