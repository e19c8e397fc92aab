package org.xj4;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.runners.model.FrameworkField;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.TestClass;

/**
 * A view of JUnit's TestClass. It scans the class once, so every call hands out the same Field
 * objects and a field made accessible once stays so.
 */
public class XJ4TestClass {
    private TestClass testClass;

    public XJ4TestClass(TestClass testClass) {
        this.testClass = testClass;
    }

    public List<Field> getAnnotatedFields(Class<? extends Annotation> annotationClass) {
        List<Field> fields = new ArrayList<>();
        for(FrameworkField field : testClass.getAnnotatedFields(annotationClass)) {
            fields.add(field.getField());
        }
        return fields;
    }

    public List<FrameworkMethod> getAnnotatedMethods(Class<? extends Annotation> annotationClass) {
        return testClass.getAnnotatedMethods(annotationClass);
    }
}
