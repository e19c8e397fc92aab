/*
 * Runs nested fixture classes through JUnitCore with XJ4Runner and compares the order of events
 * that the fixtures and the Recorder lifecycle append to one shared static list. Each fixture
 * exercises one feature: per-test instance fields, class-wide static fields, provider-served
 * fields with lifecycle winning over value, validation failures, and preempting methods. run
 * clears the list first, so the tests depend on running one at a time.
 */
package org.xj4;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.MethodSorters;
import org.xj4.lifecycle.Lifecycle;
import org.xj4.lifecycle.LifecycleProvider;
import org.xj4.lifecycle.Manage;
import org.xj4.lifecycle.PreemptLifecycle;
import org.xj4.lifecycle.PreemptLifecycle.ConditionType;

/**
 * Runs fixture test classes through JUnit with XJ4Runner and checks the events they record.
 */
public class XJ4RunnerTest {
    static List<String> events = new ArrayList<>();

    /**
     * Sets the field to a new object on start; stop tells whether this same instance started it.
     */
    public static class Recorder implements Lifecycle {
        /**
         * Set only by start, so a Recorder that stops without having started reports "by another".
         * No expected list holds that text, so the assertions require the started instance to be
         * the one that is stopped.
         */
        private Object value;

        public boolean supportsClassLevel() { return true; }
        public boolean supportsInstanceLevel() { return true; }
        public Class<?> requiredType() { return Object.class; }
        public boolean acceptsNull() { return true; }
        public void validate(List<Throwable> errors, Field field) { }

        public void start(XJ4TestClass testClass, Field field, Object target) {
            try {
                // start declares no checked exception here, so an IllegalAccessException from the
                // reflective set is rethrown unchecked.
                field.set(target, value = new Object());
            } catch(IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
            // Static fields come with a null target, giving entries like "start shared null".
            events.add("start " + field.getName() + (target == null ? " null" : ""));
        }

        public void stop(XJ4TestClass testClass, Field field, Object target) {
            events.add("stop " + field.getName() + (target == null ? " null" : "") + (value == null ? " by another" : ""));
        }
    }

    /**
     * Supports instance fields of type Number only, and its own validate always reports a problem.
     */
    public static class InstanceOnly extends Recorder {
        public boolean supportsClassLevel() { return false; }
        public Class<?> requiredType() { return Number.class; }
        /**
         * Adds an error for any field it is given, which lets the Invalid test check that a
         * lifecycle's own validation is reported.
         */
        public void validate(List<Throwable> errors, Field field) { errors.add(new Exception("own check of " + field.getName())); }
    }

    public static class RecorderProvider implements LifecycleProvider {
        /**
         * Exact type match: the String field in Invalid is not handled, which is what yields the
         * no-providers message.
         */
        public boolean canHandle(Field field) { return field.getType() == Object.class; }
        public List<Lifecycle> handle(Field field) { return Collections.<Lifecycle>singletonList(new Recorder()); }
    }

    @RunWith(XJ4Runner.class) @FixMethodOrder(MethodSorters.NAME_ASCENDING)
    public static class InstanceField {
        @Manage(Recorder.class) private Object each;
        @Before public void before() { events.add("before " + (each != null)); }
        /**
         * Fails on purpose: the run counts one failure, and "stop each" is still expected after
         * it.
         */
        @Test public void a() { fail(); }
        @Test public void b() { events.add("test"); }
    }

    @RunWith(XJ4Runner.class)
    public static class StaticField {
        @Manage(Recorder.class) private static Object shared;
        @BeforeClass public static void beforeClass() { events.add("beforeClass " + (shared != null)); }
        @AfterClass public static void afterClass() { events.add("afterClass"); }
        @Test public void a() { events.add("test"); }
        @Test public void b() { events.add("test"); }
    }

    @RunWith(XJ4Runner.class)
    public static class Provided {
        @Manage private Object bare;
        /**
         * Both members are set. The expected events show Recorder on a static field with no
         * InstanceOnly errors, so lifecycle must have won.
         */
        @Manage(lifecycle = Recorder.class, value = InstanceOnly.class) private static Object shared;
        @Test public void a() { events.add("test"); }
    }

    @RunWith(XJ4Runner.class)
    public static class Invalid {
        @Manage private String unhandled;
        @Manage(InstanceOnly.class) private static Object shared;
        /**
         * Package-private on purpose, to draw the must-be-public error.
         */
        @PreemptLifecycle(ConditionType.BEFORE) void notPublic() { }
        @Test public void a() { events.add("test"); }
    }

    @RunWith(XJ4Runner.class)
    public static class Preempted {
        @Manage(Recorder.class) private static Object shared;
        @Manage(Recorder.class) private Object each;
        @PreemptLifecycle({ConditionType.BEFORE, ConditionType.AFTER}) public static void aroundClass() { events.add("preempt class"); }
        @PreemptLifecycle(ConditionType.BEFORE) public void aroundTest() { events.add("preempt test"); }
        @Test public void a() { events.add("test"); }
    }

    private static Result run(Class<?> fixture) {
        events.clear();
        return JUnitCore.runClasses(fixture);
    }

    @Test
    public void instanceFieldIsStartedBeforeEachTestAndStoppedAfterIt() {
        Result result = run(InstanceField.class);
        assertEquals(1, result.getFailureCount());
        // a runs first by name order and fails before adding "test", so its group has no test
        // entry.
        assertEquals(asList("start each", "before true", "stop each", "start each", "before true", "test", "stop each"), events);
    }

    @Test
    public void staticFieldIsStartedOnceAroundTheClass() {
        assertTrue(run(StaticField.class).wasSuccessful());
        // The static field is started before @BeforeClass, which sees it set, and stopped after
        // @AfterClass.
        assertEquals(asList("start shared null", "beforeClass true", "test", "test", "afterClass", "stop shared null"), events);
    }

    @Test
    public void bareManageIsServedByProviderAndLifecycleWinsOverValue() {
        assertTrue(run(Provided.class).wasSuccessful());
        assertEquals(asList("start shared null", "start bare", "test", "stop bare", "stop shared null"), events);
    }

    @Test
    public void invalidClassReportsEveryProblemAndRunsNoTest() {
        List<Failure> failures = run(Invalid.class).getFailures();
        // Every problem is expected in one failure's message, and no event at all, so validation
        // stops the run before any lifecycle starts.
        assertEquals(1, failures.size());
        for(String problem : asList("InstanceOnly does not support static fields.",
                "InstanceOnly only operates on fields of type class java.lang.Number.", "own check of shared",
                "No lifecycle providers could be located for managed field unhandled.", "Method notPublic() should be public")) {
            assertTrue(failures.get(0).getMessage(), failures.get(0).getMessage().contains(problem));
        }
        assertEquals(asList(), events);
    }

    @Test
    public void preemptingMethodsRunAheadOfTheFieldLifecycles() {
        assertTrue(run(Preempted.class).wasSuccessful());
        // aroundClass is marked BEFORE and AFTER, so it appears ahead of both "start shared" and
        // "stop shared". aroundTest is BEFORE only, so nothing precedes "stop each".
        assertEquals(asList("preempt class", "start shared null", "preempt test", "start each", "test", "stop each",
                "preempt class", "stop shared null"), events);
    }
}
