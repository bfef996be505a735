// Stand-in for android.test.InstrumentationTestCase (the old Android test framework, absent from the
// android-all jar the app compiles against): only what wj.app.tests.StorageServiceTest calls. A plain base
// class with JUnit-3 style set-up, tear-down and assertions; a failed assertion throws AssertionError.
package android.test;

/**
 * Unlike the public InstrumentationTestCase, which extends JUnit's TestCase, this base class
 * extends only Object.
 */
public abstract class InstrumentationTestCase {

	protected void setUp() throws Exception {
	}

	protected void tearDown() throws Exception {
	}

	public static void assertTrue(String message, boolean condition) {
		if (!condition) {
			throw new AssertionError(message);
		}
	}

	public static void assertTrue(boolean condition) {
		assertTrue(null, condition);
	}

	public static void assertNotNull(Object object) {
		assertTrue(null, object != null);
	}
}
