/*
 * Checks the wording FuzzyDate gives on both sides of each range boundary. Each date is built a
 * given number of seconds before the current time.
 */
package app.time;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FuzzyDateTest {
	/**
	 * A negative count gives a future date: -60 is one minute ahead and reads "not yet".
	 */
	private static String ago(long seconds) {
		Context context = RuntimeEnvironment.getApplication();
		return new FuzzyDate(context, new Date(System.currentTimeMillis() - seconds * 1000)).toString();
	}

	@Test
	public void eachRangeHasItsWording() {
		assertEquals("not yet", ago(-60));
		assertEquals("just now", ago(0));
		assertEquals("one second ago", ago(1));
		assertEquals("59 seconds ago", ago(59));
		// 119 s is still "a minute ago" and 120 s starts "2 minutes"; 2699 s versus 2700 s marks
		// the step to "an hour ago".
		assertEquals("a minute ago", ago(119));
		assertEquals("2 minutes ago", ago(120));
		assertEquals("44 minutes ago", ago(2699));
		assertEquals("an hour ago", ago(2700));
		assertEquals("2 hours ago", ago(7200));
		// 86400 s is one day, 2592000 s is 30 days and 31104000 s is 360 days.
		assertEquals("yesterday", ago(86400));
		assertEquals("2 days ago", ago(172800));
		assertEquals("one month ago", ago(2592000));
		assertEquals("2 months ago", ago(5184000));
		assertEquals("one year ago", ago(31104000));
		assertEquals("2 years ago", ago(62208000));
	}
}
