/*
 * Adapts a field into a commons-collections predicate that accepts exactly the providers whose
 * canHandle returns true for it, used to pick a fallback provider.
 */
package org.xj4.lifecycle;

import java.lang.reflect.Field;

import org.apache.commons.collections15.Predicate;

public class LifecycleProviderSelector implements Predicate<LifecycleProvider> {
    private Field field;

    public LifecycleProviderSelector(Field field) {
        this.field = field;
    }

    @Override
    public boolean evaluate(LifecycleProvider lifecycleProvider) {
        return lifecycleProvider.canHandle(field);
    }

}
