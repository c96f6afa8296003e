/*
 * Robolectric tests of the frame every screen inherits from BaseActivity, plus the sound helper in
 * Utils. setUp stores English as the language and creates the app's tables under the test app's
 * files directory, so screens that read the database find them. The tests use SummaryActivity and
 * JobslistActivity as ordinary screens: switching the language through the popup both ways,
 * following the bottom bar from one screen to the other, and checking that each new sound releases
 * the previous player.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.common.Utils;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Appconstants.IPaddress = "127.0.0.1";
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.Type_Language, "English"));
		// Static, so it affects every later use of DatabaseHelper until tearDown resets it.
		Appconstants.DATABASE_PATH = app.getFilesDir() + "/";
		new DatabaseHelper(app).createDataBase();
	}

	@After
	public void tearDown() {
		// Resets the static path, because Appconstants fields outlive a single test.
		Appconstants.DATABASE_PATH = "data/data/com.gardania.employeetransport";
	}

	private Activity summary() {
		return Robolectric.buildActivity(SummaryActivity.class, new Intent(app, SummaryActivity.class)).setup().get();
	}

	/**
	 * Taps the language icon, checks which language the popup offers, taps it, and expects the
	 * popup to close.
	 */
	private void chooseLanguage(Activity screen, String offered) {
		screen.findViewById(R.id.ivlanguage).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		TextView language = (TextView) popup.getContentView().findViewById(R.id.languagetype);
		assertEquals(offered, language.getText().toString());
		language.performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void languagePopupSwitchesStoredLanguageAndTexts() {
		Activity screen = summary();
		TextView tvtoday = (TextView) screen.findViewById(R.id.tvtoday);
		assertEquals("Today", tvtoday.getText().toString());

		// From English the popup offers the Hindi string resource. Choosing it stores "Hindi" and
		// redraws tvtoday on the same screen without restarting it.
		chooseLanguage(screen, screen.getString(R.string.hindi));
		assertEquals("Hindi", SharedPrefUtils.getKeyValue(app, Appconstants.myPrefName, Appconstants.Type_Language));
		assertEquals(screen.getString(R.string.today_hindi), tvtoday.getText().toString());

		chooseLanguage(screen, "English");
		assertEquals("English", SharedPrefUtils.getKeyValue(app, Appconstants.myPrefName, Appconstants.Type_Language));
		assertEquals("Today", tvtoday.getText().toString());
	}

	@Test
	public void bottomBarOpensTripsListAndSummary() {
		Activity screen = summary();
		// The trips tap goes through BaseActivity's listener, so the started intent is for
		// JobslistActivity.
		screen.findViewById(R.id.llRemainingTrips).performClick();
		Intent trips = shadowOf(screen).getNextStartedActivity();
		assertEquals(JobslistActivity.class.getName(), trips.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(JobslistActivity.class, trips).setup().get();
		assertEquals("List of trips", ((TextView) list.findViewById(R.id.tvtitle)).getText().toString());

		// The list screen has the same bottom bar, and its summary tap opens SummaryActivity.
		list.findViewById(R.id.llSummary).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(SummaryActivity.class.getName(), next.getComponent().getClassName());
		Activity opened = Robolectric.buildActivity(SummaryActivity.class, next).setup().get();
		assertEquals("Summary", ((TextView) opened.findViewById(R.id.tvtitle)).getText().toString());
	}

	@Test
	public void eachSoundReleasesThePlayerBeforeIt() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Gives every data source empty media info, so the shadow players can be prepared and
		// started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Records each shadow player in the order it is created.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Utils.PlaySoundEvent.PlaySound(app, 1);
		Utils.PlaySoundEvent.PlaySound(app, 1);
		// The second sound must have released the first player (state END) and left its own player
		// playing.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
	}
}
