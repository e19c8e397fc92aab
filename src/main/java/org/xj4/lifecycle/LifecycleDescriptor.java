/*
 * Binds one test-class field to its lifecycles and turns them into test wrappers. Lifecycles come
 * from the field's Manage annotation (lifecycle, else value). When that names none, they come from
 * the first provider whose canHandle accepts the field. validate checks the field against each
 * lifecycle's level, required type and own rules, appending to a shared error list.
 * generateTestWrappers wraps each lifecycle so that start runs before a test and stop runs after
 * it. Explicitly named lifecycle types are instantiated afresh on every retrieval.
 */
package org.xj4.lifecycle;

import static java.lang.String.format;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.xj4.XJ4TestClass;
import org.xj4.spi.TestWrapper;
import org.xj4.util.ServiceLoader;

public class LifecycleDescriptor {
    private XJ4TestClass testClass;
    private Field field;
    /**
     * Consulted only when the Manage annotation names no lifecycle types.
     */
    private ServiceLoader<LifecycleProvider> providers;

    public LifecycleDescriptor(XJ4TestClass testClass, Field field, ServiceLoader<LifecycleProvider> providers) {
        this.testClass = testClass;
        this.field = field;
        this.providers = providers;
    }

    /**
     * Builds one wrapper per retrieved lifecycle, in retrieval order, so any state a Lifecycle
     * keeps lives in the instance held by that wrapper.
     */
    public List<TestWrapper> generateTestWrappers(Object target) {
        List<TestWrapper> wrappers = new ArrayList<>();
        for (Lifecycle lifecycle : retrieveLifecycles()) {
            wrappers.add(new LifecycleTestWrapper(lifecycle, target));
        }
        return wrappers;
    }

    /**
     * An inner class, so doBefore and doAfter can reach the enclosing descriptor's testClass and
     * field. The target is null when built by the class-level path for static fields.
     */
    private class LifecycleTestWrapper implements TestWrapper {
        private Lifecycle lifecycle;
        private Object target;

        private LifecycleTestWrapper (Lifecycle lifecycle, Object target) {
            this.lifecycle = lifecycle;
            this.target = target;
        }

        @Override
        public void doBefore() throws Throwable {
            lifecycle.start(testClass, field, target);
        }

        @Override
        public void doAfter() throws Throwable {
            lifecycle.stop(testClass, field, target);
        }
    }
    
    /**
     * Static fields go to class-level wrappers and all others to method-level ones;
     * LifecycleManager.LifecycleType uses this to split them.
     */
    public boolean isInstance() {
        return !Modifier.isStatic(field.getModifiers());
    }

    public void validate(List<Throwable> errors) {
        // Reports the problem and returns here, so none of the later checks run for an unannotated
        // field.
        if(! field.isAnnotationPresent(Manage.class)) {
            errors.add(new Exception(format("Field %s is not managed!", field.getName())));
            return;
        }
        // Made accessible before any lifecycle's own validate sees the field.
        field.setAccessible(true);

        List<Lifecycle> lifecycles = retrieveLifecycles();
        // An empty list is reported, but the loop below then does nothing, so no further errors
        // follow for this field.
        if(lifecycles.isEmpty()) {
            errors.add(new Exception(format("No lifecycle providers could be located for managed field %s.", field.getName())));
        }
        boolean isStatic = Modifier.isStatic(field.getModifiers());
        for (Lifecycle lifecycle : lifecycles) {
            if (isStatic && !lifecycle.supportsClassLevel()) {
                errors.add(new Exception(format("Lifecycle type %s does not support static fields.", lifecycle.getClass().getName())));
            }
            if (!isStatic && !lifecycle.supportsInstanceLevel()) {
                errors.add(new Exception(format("Lifecycle type %s does not support instance fields.", lifecycle.getClass().getName())));
            }
            // The declared field type must be the required type or a subtype. For example, a field
            // declared as ArrayList passes a requiredType of List, but one declared as Object
            // fails even if it holds a List at run time.
            if(!lifecycle.requiredType().isAssignableFrom(field.getType())) {
                errors.add(new Exception(format("Lifecycle type %s only operates on fields of type %s.", lifecycle.getClass().getName(), lifecycle.requiredType())));
            }
            // Each lifecycle's own checks still run after the generic checks above have failed, so
            // several errors can accumulate for one field.
            lifecycle.validate(errors, field);
        }
    }

    protected List<Lifecycle> retrieveLifecycles () {
        Class<? extends Lifecycle>[] lifecycleTypes = getLifecycleClasses();

        List<Lifecycle> lifecycles = new ArrayList<>();
        for(Class<? extends Lifecycle> lifecycleType : lifecycleTypes) {
            try {
                // Needs an accessible no-argument constructor. Any failure is rethrown unchecked
                // with the type's name, aborting the caller instead of adding to the error list.
                lifecycles.add(lifecycleType.newInstance());
            } catch (Exception ex) {
                throw new IllegalArgumentException("Lifecycle type " + lifecycleType.getName() + " is not instantiable.", ex);
            }
        }

        // Without explicitly declared lifecycle types, fall back to the first provider that can handle the field.
        if(lifecycleTypes.length == 0) {
            // If no provider is chosen (null), the list stays empty, which validate reports as an
            // error.
            LifecycleProvider provider = providers.selectFirst(new LifecycleProviderSelector(field));
            if(provider != null) {
                lifecycles.addAll(provider.handle(field));
            }
        }

        return lifecycles;
    }

    private Class<? extends Lifecycle>[] getLifecycleClasses() {
        Manage manage = field.getAnnotation(Manage.class);
        if(manage == null) {
            // An unannotated field yields no explicit types, which sends retrieveLifecycles to the
            // provider lookup.
            return (Class<? extends Lifecycle>[])new Class[]{};
        }
        Class<? extends Lifecycle>[] lifecycleClasses = manage.lifecycle();
        // lifecycle takes precedence and value is read only when lifecycle is empty. For example,
        // Manage(lifecycle = A.class, value = B.class) uses just A.
        if(lifecycleClasses.length == 0) {
            lifecycleClasses = manage.value();
        }
        return lifecycleClasses;
    }

}
