// Stand-in for android.test.AndroidTestCase, the platform's JUnit 3 base class for tests that need
// a Context (Robolectric's android-all lacks android.test): whoever runs the test hands the context
// in with setContext, as the instrumentation runner does.
package android.test;

import android.content.Context;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {
    protected Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }
}
