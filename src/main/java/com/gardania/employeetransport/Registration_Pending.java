/*
 * Builds the registration-pending screen and stores Login_Status "true" in shared preferences. If
 * the file at Appconstants.ConfigPath exists, it parses it with a SAX ReadFiles handler and copies
 * the device ID, cab number, server IP and port, and driver ID and name into static Appconstants
 * fields. The greeting combines the stored user name and mobile number with string resources. The
 * exit button stops GPS updates held by LoginActivity, finishes the activity and opens the home
 * screen.
 */
package com.gardania.employeetransport;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.handler.ReadFiles;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.utilities.LogUtils;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Registration_Pending extends BaseActivity {
	private ImageView ivhelp;
	private Button ivexitapp;
	private TextView tvconfirm, tvthank2, tvid, tvauthorise, tvacrregistration,
			tvinsurance, tvtax, tvfitness, tvpuc, tvlicense, tvbadge;
	/**
	 * The path is copied once, when the activity instance is created.
	 */
	private String ConfigPath = Appconstants.ConfigPath;
	private LinearLayout llRegistration;

	@Override
	public void initialize() {
		// The views must be inflated before tvconfirm and the buttons are used below.
		intializeControls();
		KeyValue loginstatus = new KeyValue(Appconstants.Login_Status, "true");
		SharedPrefUtils.setValue(Registration_Pending.this,
				Appconstants.myPrefName, loginstatus);
		// Load device settings from the config file
		File f = new File(ConfigPath);
		// When the file is missing, only an error is logged and the Appconstants connection fields
		// keep their current values.
		if (f.exists()) {

			readConfigFile();

		} else {

			LogUtils.errorLog("no", "no");
		}
		// The greeting is built from the user name and mobile number that were saved earlier in
		// shared preferences.
		tvconfirm
				.setText("Thank You "
						+ SharedPrefUtils.getKeyValue(
								Registration_Pending.this,
								Appconstants.myPrefName, Appconstants.User_Name)
						+ " "
						+ getString(R.string.thanku)
						+ " "
						+ SharedPrefUtils.getKeyValue(
								Registration_Pending.this,
								Appconstants.myPrefName,
								Appconstants.Mobile_Number)
						+ " "
						+ getString(R.string.thanku1));

		ivhelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		ivexitapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// locationUtility is a static field that may be null, so GPS updates are stopped
				// only if it was created.
				if (LoginActivity.locationUtility != null) {

					LoginActivity.locationUtility.stopGpsLocUpdation();

				}
				finish();
				// Launching the home intent moves the user out of the app without ending other
				// components such as the polling service.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

	}

	public void intializeControls() {
		// The layout is inflated without a parent, so its size comes from the MATCH_PARENT params
		// given when it is added to llBaseMiddle.
		llRegistration = (LinearLayout) inflater.inflate(
				R.layout.registration_pending_screen, null);
		ivhelp = (ImageView) llRegistration.findViewById(R.id.ivhelp);
		ivexitapp = (Button) llRegistration.findViewById(R.id.ivexitapp);
		tvconfirm = (TextView) llRegistration.findViewById(R.id.tvconfirm);
		tvthank2 = (TextView) llRegistration.findViewById(R.id.tvthank2);
		tvid = (TextView) llRegistration.findViewById(R.id.tvid);
		tvauthorise = (TextView) llRegistration.findViewById(R.id.tvauthorise);
		tvacrregistration = (TextView) llRegistration
				.findViewById(R.id.tvacrregistration);
		tvinsurance = (TextView) llRegistration.findViewById(R.id.tvinsurance);
		tvtax = (TextView) llRegistration.findViewById(R.id.tvtax);
		tvfitness = (TextView) llRegistration.findViewById(R.id.tvfitness);
		tvpuc = (TextView) llRegistration.findViewById(R.id.tvpuc);
		tvlicense = (TextView) llRegistration.findViewById(R.id.tvlicense);
		tvbadge = (TextView) llRegistration.findViewById(R.id.tvbadge);

		tvconfirm.setTypeface(GetFontBold(Registration_Pending.this));
		tvthank2.setTypeface(GetFontNormal(Registration_Pending.this));
		tvid.setTypeface(GetFontNormal(Registration_Pending.this));
		tvauthorise.setTypeface(GetFontNormal(Registration_Pending.this));
		tvacrregistration
				.setTypeface(GetFontNormal(Registration_Pending.this));
		tvinsurance.setTypeface(GetFontNormal(Registration_Pending.this));
		tvtax.setTypeface(GetFontNormal(Registration_Pending.this));
		tvfitness.setTypeface(GetFontNormal(Registration_Pending.this));
		tvpuc.setTypeface(GetFontNormal(Registration_Pending.this));
		tvlicense.setTypeface(GetFontNormal(Registration_Pending.this));
		tvbadge.setTypeface(GetFontNormal(Registration_Pending.this));
		tvconfirm.setTypeface(GetFontBold(Registration_Pending.this));
		// The base activity's header and bottom bar are hidden, so this screen fills only the
		// middle container.
		this.llBaseHeader.setVisibility(View.GONE);
		this.llBaseBottom.setVisibility(View.GONE);
		this.llBaseMiddle.addView(llRegistration, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	/**
	 * Any failure, including a parse error or an unreadable file, is swallowed, and the
	 * Appconstants fields are left unchanged.
	 */
	private void readConfigFile() {

		try {
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness is set on the factory, so it must come before newSAXParser for
			// the parser to use it.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xmlReader = parser.getXMLReader();
			// Do not resolve external entities from the config file
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// the parser may not support these features
			}
			/* Create a new ContentHandler and apply it to the XML-Reader */
			ReadFiles pc = new ReadFiles();
			xmlReader.setContentHandler(pc);
			File file = new File(ConfigPath);
			FileInputStream fIn = new FileInputStream(file);
			InputStreamReader is = new InputStreamReader(fIn);
			/* Create a new InputSource from the XML-File */
			try {
				xmlReader.parse(new InputSource(is));
			} finally {
				// Closing the reader also closes the underlying FileInputStream, whether or not
				// the parse succeeds.
				is.close();
			}

			// These assignments run only after the parse returns normally, so they come from a
			// single, fully parsed file.
			Appconstants.DEVICE_ID = pc.DeviceID;
			Appconstants.CabNo = pc.CabNo;
			Appconstants.IPaddress = pc.IP;
			Appconstants.Port = pc.Port;

			Appconstants.DRIVER_ID = pc.DriverId;
			Appconstants.DriverName = pc.DriverName;

		} catch (Exception e) {
		}
	}

}
