/*
 * Checks the 12-to-24-hour string conversions on three screens, and the static conversions from
 * epoch millis. It also checks two CalenderUtils helpers. Default locale and time zone are changed
 * to fix the expected output, then restored in finally because both are JVM-wide.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardania.employeetransport.utilities.CalenderUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HourConversionTest {

	@Test
	public void midnightNoonAndAfternoonHours() {
		AvailableActivity activity = Robolectric.buildActivity(AvailableActivity.class).get();
		// Input is MMddyy hhmmss plus AM/PM. 12 AM becomes 00, so 120530AM gives 000530. 01 PM
		// gives 13 and 12 PM stays 12.
		assertEquals("121626000530", activity.converttotwentyfourhours("121626120530AM"));
		assertEquals("121626093000", activity.converttotwentyfourhours("121626093000AM"));
		assertEquals("121626120500", activity.converttotwentyfourhours("121626120500PM"));
		assertEquals("121626134500", activity.converttotwentyfourhours("121626014500PM"));

		JobslistActivity list = Robolectric.buildActivity(JobslistActivity.class).get();
		// Only the hour changes and the marker is kept. 09 PM becomes 21, while an hour already
		// past 12 is left alone.
		assertEquals("Dec 16 2026 21:30PM", list.convertto24hours("Dec 16 2026 09:30PM"));
		assertEquals("Dec 16 2026 21:30PM", list.convertto24hours("Dec 16 2026 21:30PM"));
		assertEquals("Dec 16 2026 12:15PM", list.convertto24hours("Dec 16 2026 12:15PM"));
		assertEquals("Dec 16 2026 00:05AM", list.convertto24hours("Dec 16 2026 12:05AM"));
		// The reverse drops the leading zero (21 gives 9) and turns 00 back into 12.
		assertEquals("Dec 16 2026 9:30PM", list.convertto12hours("Dec 16 2026 21:30PM"));
		assertEquals("Dec 16 2026 12:15PM", list.convertto12hours("Dec 16 2026 12:15PM"));
		assertEquals("Dec 16 2026 12:05AM", list.convertto12hours("Dec 16 2026 00:05AM"));

		// the trip screen's next-trip order: a 12-hour form from the trips list
		JobDetailsActivity details = Robolectric.buildActivity(JobDetailsActivity.class).get();
		// A single-digit hour from the trips list must also convert: 7 PM gives 19.
		assertEquals("Dec 16 2026 19:15PM", details.convertto24hours("Dec 16 2026 7:15PM"));

		Locale locale = Locale.getDefault();
		TimeZone zone = TimeZone.getDefault();
		try {
			Locale.setDefault(Locale.US);
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			Calendar calendar = Calendar.getInstance();
			// clear() zeroes every field, milliseconds included, so the millis hold exactly
			// 00:05:30 UTC on the date set.
			calendar.clear();
			calendar.set(2026, Calendar.DECEMBER, 16, 0, 5, 30);
			assertEquals("121626000530", AvailableActivity.converttotwentyfourhours(calendar.getTimeInMillis()));
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			assertEquals("121626230530", AvailableActivity.converttotwentyfourhours(calendar.getTimeInMillis()));
			Calendar now = Calendar.getInstance();
			assertEquals(now.get(Calendar.HOUR) + "hrs " + now.get(Calendar.MINUTE) + "min", CalenderUtils.getTimeAfter12Hours());
			assertEquals("5", CalenderUtils.float2strSpecificFraction(5, 0));
			// Under the US locale, 1234.5 with no decimals gives "1,234": grouped with a comma and
			// not rounded up.
			assertEquals("1,234", CalenderUtils.float2strSpecificFraction(1234.5, 0));

			// A locale whose AM/PM marker is not two Latin letters ("p. m.")
			Locale.setDefault(Locale.forLanguageTag("es"));
			// All three static versions must still give 24-hour digits here: 23:05:30 gives
			// 230530.
			assertEquals("121626230530", AvailableActivity.converttotwentyfourhours(calendar.getTimeInMillis()));
			assertEquals("121626230530", JobslistActivity.converttotwentyfourhours(calendar.getTimeInMillis()));
			assertEquals("121626230530", JobDetailsActivity.converttotwentyfourhours(calendar.getTimeInMillis()));
			// Whatever getNextDateTime returns must convert to exactly 12 digits.
			assertTrue(activity.converttotwentyfourhours(CalenderUtils.getNextDateTime()).matches("\\d{12}"));
		} finally {
			Locale.setDefault(locale);
			TimeZone.setDefault(zone);
		}
	}
}
