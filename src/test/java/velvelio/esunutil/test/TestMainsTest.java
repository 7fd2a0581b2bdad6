package velvelio.esunutil.test;

import static org.junit.jupiter.api.Assertions.*;

import velvelio.esunutil.Console;

class TestMainsTest {

	/**
	 * The annotation is fully qualified because the class Test in this package hides JUnit's Test.
	 */
	@org.junit.jupiter.api.Test
	void printCheckDigitAndIDRoundTrips() throws Exception {
		int mark = Console.mark();
		Test.main(new String[0]);
		assertTrue(Console.waitFor(mark, "8" + System.lineSeparator(), 1));
		mark = Console.mark();
		Test1.main(new String[0]);
		assertTrue(Console.waitFor(mark, ",true" + System.lineSeparator(), 5));
	}
}
