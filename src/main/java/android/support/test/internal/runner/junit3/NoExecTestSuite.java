package android.support.test.internal.runner.junit3;

import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.d.h;

/**
 * Suite that runs its tests against a {@link NoExecTestResult} to prevent execution.
 */
@h
class NoExecTestSuite extends DelegatingFilterableTestSuite {
    public NoExecTestSuite(Class<?> cls) {
        this(new TestSuite(cls));
    }

    public NoExecTestSuite(TestSuite test) {
        super(test);
    }

    @Override
    public void run(TestResult result) {
        // Each run wraps the caller's result in a new NoExecTestResult, so the wrapper, not the
        // caller's result, is what the tests run against.
        super.run(new NoExecTestResult(result));
    }

}
