package org.xj4.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;

/**
 * The providers of a service registered in META-INF/services, loaded once.
 */
public class ServiceLoader<T> implements Iterable<T> {
    private List<T> providers = new ArrayList<>();

    public ServiceLoader(Class<T> service) {
        for(T provider : java.util.ServiceLoader.load(service)) {
            providers.add(provider);
        }
    }

    /**
     * @return the first provider that the predicate accepts, or null when none does.
     */
    public T selectFirst(Predicate<T> predicate) {
        return CollectionUtils.find(providers, predicate);
    }

    @Override
    public Iterator<T> iterator() {
        return providers.iterator();
    }
}
