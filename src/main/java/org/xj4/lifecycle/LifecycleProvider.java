package org.xj4.lifecycle;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Supplies the lifecycles of a managed field that names none. Registered in META-INF/services.
 */
public interface LifecycleProvider {
    boolean canHandle(Field field);
    List<Lifecycle> handle(Field field);
}
