package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationTest {

	private DispatchPeer peer;

	@Before
	public void setUp() throws Exception {
		Appconstants.IPaddress = "127.0.0.1";
		Appconstants.socket = null;
		peer = new DispatchPeer();
	}

	@After
	public void tearDown() throws Exception {
		if (Appconstants.socket != null) {
			Appconstants.socket.close();
			Appconstants.socket = null;
		}
		peer.close();
	}

	@Test
	public void thanksThenPollingStartsAndExitGoesHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.Type_Language, "English"));
		Intent intent = new Intent(app, ConfirmationActivity.class).putExtra("from", "Available");
		ConfirmationActivity activity = Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.thanksforconforamtion), ((TextView) activity.findViewById(R.id.tvconfirmation)).getText());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(PollingData.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(peer.waitForDevice(5000));

		activity.findViewById(R.id.btnAvailableSave).performClick();
		assertTrue(activity.isFinishing());
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
