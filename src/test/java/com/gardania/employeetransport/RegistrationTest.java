/*
 * Exercises registration. LoginActivity sends a sign-on at start, checks the name and mobile
 * fields, stores them, sends a REG request and hands over to Registration_Pending, which the
 * second test drives on its own. setUp grants phone and location permissions and fixes the server
 * address, device id and IMEI in Appconstants. tearDown closes the socket, stops the login's
 * location updates and resets those globals and the config path. register and shown return what
 * the user actually sees: the latest dialog's message, cut to the lines that fit its box, or else
 * the name field.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.widget.EditText;
import android.widget.TextView;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationTest {

	private Application app;
	/**
	 * Saved so a test that points ConfigPath at a temporary file can be undone in tearDown.
	 */
	private String configPath;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Appconstants.IPaddress = "127.0.0.1";
		Appconstants.Port = 9000;
		Appconstants.DEVICE_ID = "220002";
		Appconstants.IMEI = "358240051111110";
		configPath = Appconstants.ConfigPath;
	}

	@After
	public void tearDown() throws Exception {
		if (Appconstants.socket != null) {
			Appconstants.socket.close();
			Appconstants.socket = null;
		}
		// locationUtility is static, so updates started by one activity would otherwise run on
		// into the next test.
		if (LoginActivity.locationUtility != null) {
			LoginActivity.locationUtility.stopGpsLocUpdation();
		}
		Appconstants.ConfigPath = configPath;
		Appconstants.DEVICE_ID = "220002";
		Appconstants.DRIVER_ID = "220116";
		Appconstants.CabNo = "AP28VA0017";
		Appconstants.IMEI = "";
	}

	private String pref(String key) {
		return SharedPrefUtils.getKeyValue(app, Appconstants.myPrefName, key);
	}

	/**
	 * Returns the visible text of a showing dialog if there is one, otherwise the name field's
	 * text after the field has handled the input.
	 */
	private String register(Activity login, String name, String mobile) {
		EditText etfullname = (EditText) login.findViewById(R.id.etfullname);
		etfullname.setText(name);
		((EditText) login.findViewById(R.id.etmobilenum)).setText(mobile);
		login.findViewById(R.id.btregister).performClick();
		// getLatestDialog is the most recently created dialog, so the test dismisses each one
		// before the next call to avoid reading a stale box.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing()
				? shown((TextView) dialog.findViewById(R.id.tvMessage)) : etfullname.getText().toString();
	}

	/** The lines of a message that its box, as the dialog's window lays it out, has room for. */
	private static String shown(TextView message) {
		// Runs pending layout work so getLayout and getHeight reflect the dialog's window.
		shadowOf(Looper.getMainLooper()).idle();
		Layout layout = message.getLayout();
		// Room inside the compound padding; for example a height of 100 with padding 10 and 10
		// leaves 80, so a line whose bottom is at 85 is left out.
		int room = message.getHeight() - message.getCompoundPaddingTop() - message.getCompoundPaddingBottom();
		int lines = 0;
		// Counting stops at the first line that does not fit, so lines after it are never
		// included.
		while (lines < layout.getLineCount() && layout.getLineBottom(lines) <= room) {
			lines++;
		}
		// With no fitting line the result is empty; otherwise it is the text up to the end of the
		// last fitting line, trimmed.
		return lines == 0 ? "" : message.getText().subSequence(0, layout.getLineEnd(lines - 1)).toString().trim();
	}

	@Test
	public void registrationChecksInputSendsRegAndOpensPending() throws Exception {
		// One-element array so the lambda can record a crash from any thread.
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Crashes on background threads would not fail the test by themselves, so the default
		// handler records them for the check below.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try (DispatchPeer peer = new DispatchPeer()) {
			Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup()
					.get();
			// Sign-on carrying the device id and IMEI set in setUp.
			assertTrue(peer.waitFor("[SO|220002|358240051111110|VLD1.7|0]", 15000));
			// no position within the location fallback's 3 s while the driver types
			Thread.sleep(3500);
			assertNull(crash[0]);

			// Empty mobile is reported before empty name, and a short number only once both are
			// filled.
			assertEquals("Please enter mobile number.", register(login, "", ""));
			ShadowDialog.getLatestDialog().dismiss();
			assertEquals("Please enter full name.", register(login, "", "9876543210"));
			ShadowDialog.getLatestDialog().dismiss();
			assertEquals("Please enter 10 digit mobile number.", register(login, "Ravi", "98765"));
			ShadowDialog.getLatestDialog().dismiss();
			EditText etfullname = (EditText) login.findViewById(R.id.etfullname);
			// A name containing a digit is dropped entirely.
			etfullname.setText("Ravi Kumar 2");
			assertEquals("", etfullname.getText().toString());
			etfullname.setText("Ravi Kumar Venkata Subramanyam");
			// A long name is kept to its first 19 characters, "Ravi Kumar Venkata ".
			assertEquals("Ravi Kumar Venkata ", etfullname.getText().toString());

			// Valid input shows no dialog, so the return value is not checked.
			register(login, "Ravi Kumar", "9876543210");
			assertEquals("Ravi Kumar", pref(Appconstants.User_Name));
			assertEquals("9876543210", pref(Appconstants.Mobile_Number));
			assertTrue(peer.waitFor("[REG|358240051111110|9876543210|Ravi Kumar|Hyderabad]", 15000));
			assertEquals(Registration_Pending.class.getName(),
					shadowOf(login).getNextStartedActivity().getComponent().getClassName());
			assertTrue(login.isFinishing());

			// A fresh LoginActivity goes straight to Registration_Pending and finishes, after the
			// name and mobile stored above.
			Activity again = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup()
					.get();
			assertEquals(Registration_Pending.class.getName(),
					shadowOf(again).getNextStartedActivity().getComponent().getClassName());
			assertTrue(again.isFinishing());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void pendingStoresStatusThanksReadsConfigAndExitsHome() throws Exception {
		// ConfigPath must point at the file before the activity is built, because it is read
		// during setup.
		File config = File.createTempFile("ConfigDtl", ".xml");
		FileWriter writer = new FileWriter(config);
		writer.write("<ConfigDtl><IP>127.0.0.1</IP><Port>9000</Port><UnitID>220007</UnitID></ConfigDtl>");
		writer.close();
		Appconstants.ConfigPath = config.getAbsolutePath();
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.User_Name, "Ravi Kumar"));
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.Mobile_Number, "9876543210"));
		Activity pending = Robolectric
				.buildActivity(Registration_Pending.class, new Intent(app, Registration_Pending.class)).setup().get();
		// Deleted straight after setup, so the checks below rely on what setup already read.
		config.delete();
		assertEquals("true", pref(Appconstants.Login_Status));
		// DEVICE_ID is taken from the file's UnitID.
		assertEquals("220007", Appconstants.DEVICE_ID);
		assertEquals("Thank You Ravi Kumar for registering. Your registration with mobile number 9876543210 is pending approval.",
				((TextView) pending.findViewById(R.id.tvconfirm)).getText().toString());

		// Exit finishes the activity and starts a MAIN intent with the HOME category.
		pending.findViewById(R.id.ivexitapp).performClick();
		assertTrue(pending.isFinishing());
		Intent home = shadowOf(pending).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
