/*
 * Runs a JUnit 4 test class with the extension providers found by ServiceLoader, which validate
 * the class and then wrap each test method and the class itself. The BlockJUnit4ClassRunner
 * constructor calls collectInitializationErrors, which sets providers before any wrapper is asked
 * for.
 */
package org.xj4;

import java.util.List;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.xj4.spi.TestWrapper;
import org.xj4.spi.XJ4ExtensionProvider;
import org.xj4.util.ServiceLoader;

/**
 * The JUnit 4 runner of XJ4: validates the test class with every XJ4ExtensionProvider on the
 * class path and runs their wrappers outside @Before/@After and @BeforeClass/@AfterClass.
 */
public class XJ4Runner extends BlockJUnit4ClassRunner {
    /**
     * Set by collectInitializationErrors, which the super constructor calls; it has no
     * initializer, so that value stays.
     */
    private ServiceLoader<XJ4ExtensionProvider> providers;

    public XJ4Runner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void collectInitializationErrors(List<Throwable> errors) {
        super.collectInitializationErrors(errors);
        providers = new ServiceLoader<>(XJ4ExtensionProvider.class);
        // JUnit's own errors are already in the list when the providers append theirs.
        XJ4ExtensionProvider.validate(providers, new XJ4TestClass(getTestClass()), errors);
    }

    @Override
    protected Statement withAfters(FrameworkMethod method, Object target, Statement statement) {
        // Built for each test with that test's instance; the incoming statement already holds
        // @Before and super adds @After, so these wrappers enclose both.
        List<TestWrapper> wrappers = XJ4ExtensionProvider.generateMethodWrappers(providers, new XJ4TestClass(getTestClass()), method, target);
        return new WrappedStatement(wrappers, super.withAfters(method, target, statement));
    }

    @Override
    protected Statement withAfterClasses(Statement statement) {
        // super.withAfterClasses receives a statement already holding @BeforeClass, so class
        // wrappers enclose both class fixtures.
        List<TestWrapper> wrappers = XJ4ExtensionProvider.generateClassWrappers(providers, new XJ4TestClass(getTestClass()));
        return new WrappedStatement(wrappers, super.withAfterClasses(statement));
    }

    private static class WrappedStatement extends Statement {
        private List<TestWrapper> wrappers;
        private Statement statement;

        private WrappedStatement(List<TestWrapper> wrappers, Statement statement) {
            this.wrappers = wrappers;
            this.statement = statement;
        }

        @Override
        public void evaluate() throws Throwable {
            // doAfter runs in doBefore's order, not reversed. A throwing doBefore skips the
            // statement and every doAfter, and a throwing doAfter skips the later ones.
            for(TestWrapper wrapper : wrappers) {
                wrapper.doBefore();
            }
            try {
                statement.evaluate();
            } finally {
                for(TestWrapper wrapper : wrappers) {
                    wrapper.doAfter();
                }
            }
        }
    }
}
