/*
 * Runs the SDK's JUnit 3 UnitTests suite inside a Robolectric test and gives every test the
 * Application as its context. Failures and full error traces are collected into the assertion
 * message.
 */
package com.dranevik.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.test.AndroidTestCase;

import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Runs the SDK's own JUnit 3 UnitTests, handing each test the context as the instrumentation
 * runner would.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitTestsTest extends SdkTestBase {

    @Test
    public void unitTestsPass() {
        TestSuite suite = new TestSuite(UnitTests.class);
        // Each test needs its context set before run, since no instrumentation runner supplies one
        // here.
        for (int i = 0; i < suite.testCount(); i++) {
            ((AndroidTestCase) suite.testAt(i)).setContext(app);
        }
        TestResult result = new TestResult();
        suite.run(result);

        StringBuilder problems = new StringBuilder();
        for (TestFailure failure : Collections.list(result.failures())) {
            problems.append(failure).append('\n');
        }
        for (TestFailure error : Collections.list(result.errors())) {
            problems.append(error.trace()).append('\n');
        }
        assertTrue(problems.toString(), result.wasSuccessful());
        // Requiring exactly 9 runs makes the test fail if the suite picks up fewer or more tests.
        assertEquals(9, result.runCount());
    }
}
