/*
 * Shows the driver's trip summary inside BaseActivity's middle area, with today, yesterday and
 * last-week tabs. initialize first builds the views and then wires the tabs. Each tab queries
 * SummaryDA for one date or a date range. It then either binds a list adapter (TodayAdapter for a
 * single day, LastWeekAdapter for the week) or shows a no-data text. Labels follow the stored
 * language at start, and the ListenerForLanguage callbacks relabel them when the language is
 * changed. Each resume reselects the today tab and shows the number of stored jobs.
 */
package com.gardania.employeetransport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardania.employeetransport.adpater.LastWeekAdapter;
import com.gardania.employeetransport.adpater.TodayAdapter;
import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.dataaccesslayer.SummaryDA;
import com.gardania.employeetransport.listners.ListenerForLanguage;
import com.gardania.employeetransport.object.JobsObject;
import com.gardania.employeetransport.object.LastWeekObject;
import com.gardania.employeetransport.object.TodayObject;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.utilities.CalenderUtils;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Vector;

public class SummaryActivity extends BaseActivity implements
		ListenerForLanguage {
	/**
	 * These views are looked up from the inflated summary layout in intializeControls and must be
	 * assigned before any tab logic runs.
	 */
	private LinearLayout llSummary, llToday, llLastWeek, lltodayclick,
			llyesterdayclick, lllastweekclick;
	private TextView tvtoday, tvyesterday, tvweek, tvtime, tvfrom, tvto,
			tvtype, tvdata, tvdistances, tvweekdate, tvweekdistance, tvmtd;
	private ListView lvData;
	private TodayAdapter tAdapter;
	private LastWeekAdapter lAdapter;
	/**
	 * Shared by the today and yesterday tabs and replaced on every switch, because both show a
	 * single day's jobs in the same llToday layout.
	 */
	private Vector<TodayObject> VecTodayObject;
	private Vector<LastWeekObject> vecLastWeekObject;
	private Button btnJobs, btnSummary, btnShiftCompleted;
	private SocketServices socketServices;
	private SummaryDA summaryDA;
	private ArrayList<JobsObject> alSummaryjobs;
	private ImageView btnToday, btnYesterday, btnLastWeek;

	/**
	 * intializeControls must run first because every later step uses the views it assigns. At that
	 * point lltodayclick has no listener yet, so its performClick does nothing, and the today list
	 * is loaded by the explicit todayJobsList call instead.
	 */
	@Override
	public void initialize() {
		vecLastWeekObject = new Vector<LastWeekObject>();
		VecTodayObject = new Vector<TodayObject>();
		summaryDA = new SummaryDA(this);
		intializeControls();
		tvtitle.setText("Summary");
		tvsummary.setTextColor(getResources().getColor(R.color.blue));
		tvdistance.setTextColor(getResources().getColor(R.color.blue));
		todayJobsList();
		lllastweekclick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exactly one tab indicator stays visible. INVISIBLE, unlike GONE, keeps the
				// hidden indicators' space, so the tab row does not shift.
				btnToday.setVisibility(View.INVISIBLE);
				btnYesterday.setVisibility(View.INVISIBLE);
				btnLastWeek.setVisibility(View.VISIBLE);
				tvyesterday.setTextColor(getResources().getColor(R.color.gray));
				tvtoday.setTextColor(getResources().getColor(R.color.gray));
				tvweek.setTextColor(getResources().getColor(R.color.blue));
				llToday.setVisibility(View.GONE);
				llLastWeek.setVisibility(View.VISIBLE);
				String today = CalenderUtils.getTodayDate();
				// The range is today plus the date that getDatePreviousSevenDates derives from it.
				// Both are computed fresh on each click, so the range moves with the calendar.
				vecLastWeekObject = summaryDA.getLastWeekJobs(today,
						CalenderUtils.getDatePreviousSevenDates(today));
				// A null or empty result shows the no-data text instead of the list, so a stale
				// adapter is never left visible with the wrong header.
				if (vecLastWeekObject != null && vecLastWeekObject.size() > 0) {
					lvData.setVisibility(View.VISIBLE);
					tvdata.setVisibility(View.GONE);
					lAdapter = new LastWeekAdapter(SummaryActivity.this,
							vecLastWeekObject);
					lvData.setAdapter(lAdapter);
				} else {
					lvData.setVisibility(View.GONE);
					tvdata.setVisibility(View.VISIBLE);
				}
			}
		});
		// Reselecting today re-queries the data layer rather than reusing the earlier vector.
		lltodayclick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				todayJobsList();
			}
		});
		llyesterdayclick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnToday.setVisibility(View.INVISIBLE);
				btnYesterday.setVisibility(View.VISIBLE);
				btnLastWeek.setVisibility(View.INVISIBLE);
				tvyesterday.setTextColor(getResources()
						.getColor(R.color.blue));
				tvtoday.setTextColor(getResources().getColor(R.color.gray));
				tvweek.setTextColor(getResources().getColor(R.color.gray));
				llToday.setVisibility(View.VISIBLE);
				llLastWeek.setVisibility(View.GONE);
				// Yesterday is derived from today's date and then read with the same query and
				// adapter as today, only for a different date.
				String yesterday = CalenderUtils.getPreviousDate(CalenderUtils
						.getTodayDate());
				// This reuses the today column header block llToday, since yesterday's rows have
				// the same shape.
				VecTodayObject = summaryDA.getCurrentJobs(yesterday);
				if (VecTodayObject != null && VecTodayObject.size() > 0) {
					lvData.setVisibility(View.VISIBLE);
					tvdata.setVisibility(View.GONE);
					tAdapter = new TodayAdapter(SummaryActivity.this,
							VecTodayObject);
					lvData.setAdapter(tAdapter);
				} else {
					lvData.setVisibility(View.GONE);
					tvdata.setVisibility(View.VISIBLE);
				}
			}
		});
		ivlanguage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLanguageDialog(ivlanguage, SummaryActivity.this);
			}
		});
		// Any stored value other than "English" (compared case-insensitively) selects the Hindi
		// labels. SplashScreen writes "English" on every launch, so Hindi appears only after a
		// change made later.
		if (SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,
				Appconstants.Type_Language).equalsIgnoreCase("English")) {
			tvtoday.setText(getString(R.string.Today));
			tvweek.setText(getString(R.string.last_week));
			tvyesterday.setText(getString(R.string.Yesterday));
			tvtime.setText(getString(R.string.time));
			tvfrom.setText(getString(R.string.pick_up));
			tvto.setText(getString(R.string.to));
			tvtype.setText(getString(R.string.type));
			tvdistances.setText(getString(R.string.distance));
			tvweekdate.setText(getString(R.string.date));
			tvweekdistance.setText(getString(R.string.distance));
			tvtrips.setText(getString(R.string.trips));
			tvsummary.setText(getString(R.string.summary));
			tvTripStartEnd.setText(getString(R.string.end_shift));
			tvdata.setText(getResources().getText(R.string.nodata));
		} else {
			tvtoday.setText(getString(R.string.today_hindi));
			tvweek.setText(getString(R.string.week_hindi));
			tvyesterday.setText(getString(R.string.yesterday_hindi));
			tvtime.setText(getString(R.string.time_hindi));
			tvfrom.setText(getString(R.string.pick_up_hindi));
			tvto.setText(getString(R.string.end_hindi));
			tvtype.setText(getString(R.string.type_hindi));
			tvdistances.setText(getString(R.string.distance_hindi));
			tvweekdate.setText(getString(R.string.date_hindi));
			tvweekdistance.setText(getString(R.string.distance_hindi));
			tvtrips.setText(getString(R.string.trips_hindi));
			tvsummary.setText(getString(R.string.summary_hindi));
			tvTripStartEnd.setText(getString(R.string.endshift_hindi));
			tvdata.setText(getResources().getText(R.string.nodata_hindi));
		}
	}

	public void intializeControls() {
		// The layout is inflated without a parent, so its root layout params are not applied. That
		// is why addView below passes explicit MATCH_PARENT params.
		llSummary = (LinearLayout) inflater.inflate(R.layout.summary, null);
		llToday = (LinearLayout) llSummary.findViewById(R.id.llToday);
		llLastWeek = (LinearLayout) llSummary.findViewById(R.id.llLastWeek);
		btnLastWeek = (ImageView) llSummary.findViewById(R.id.btnLastWeek);
		btnYesterday = (ImageView) llSummary.findViewById(R.id.btnYesterday);
		btnToday = (ImageView) llSummary.findViewById(R.id.btnToday);
		tvtoday = (TextView) llSummary.findViewById(R.id.tvtoday);
		tvweek = (TextView) llSummary.findViewById(R.id.tvweek);
		tvyesterday = (TextView) llSummary.findViewById(R.id.tvyesterday);
		tvtime = (TextView) llSummary.findViewById(R.id.tvtime);
		tvtype = (TextView) llSummary.findViewById(R.id.tvtype);
		tvto = (TextView) llSummary.findViewById(R.id.tvto);
		tvfrom = (TextView) llSummary.findViewById(R.id.tvfrom);
		lvData = (ListView) llSummary.findViewById(R.id.lvData);
		tvdata = (TextView) llSummary.findViewById(R.id.tvdata);
		tvdistances = (TextView) llSummary.findViewById(R.id.tvdistances);
		tvweekdate = (TextView) llSummary.findViewById(R.id.tvweekdate);
		tvweekdistance = (TextView) llSummary.findViewById(R.id.tvweekdistance);
		tvmtd = (TextView) llSummary.findViewById(R.id.tvmtd);
		lltodayclick = (LinearLayout) llSummary.findViewById(R.id.lltodayclick);
		llyesterdayclick = (LinearLayout) llSummary
				.findViewById(R.id.llyesterdayclick);
		lllastweekclick = (LinearLayout) llSummary
				.findViewById(R.id.lllastweekclick);
		// Every label uses the same bold font, taken from GetFontBold, so changing the font there
		// restyles all the summary headers.
		tvtoday.setTypeface(GetFontBold(this));
		tvweek.setTypeface(GetFontBold(this));
		tvyesterday.setTypeface(GetFontBold(this));
		tvtime.setTypeface(GetFontBold(this));
		tvtype.setTypeface(GetFontBold(this));
		tvto.setTypeface(GetFontBold(this));
		tvfrom.setTypeface(GetFontBold(this));
		tvdata.setTypeface(GetFontBold(this));
		tvdistances.setTypeface(GetFontBold(this));
		tvweekdate.setTypeface(GetFontBold(this));
		tvweekdistance.setTypeface(GetFontBold(this));
		tvmtd.setTypeface(GetFontBold(this));

		llBaseMiddle.addView(llSummary, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Created here so that onResume can read the stored jobs. onResume runs after initialize
		// has created the views.
		socketServices = new SocketServices(this);
		lltodayclick.performClick();
	}

	/**
	 * Selects the today tab and fills it. The steps are: show its indicator, highlight its label,
	 * swap in the llToday header block, then query SummaryDA for today's date.
	 */
	private void todayJobsList() {
		btnToday.setVisibility(View.VISIBLE);
		btnYesterday.setVisibility(View.INVISIBLE);
		btnLastWeek.setVisibility(View.INVISIBLE);
		tvyesterday.setTextColor(getResources().getColor(R.color.gray));
		tvtoday.setTextColor(getResources().getColor(R.color.blue));
		tvweek.setTextColor(getResources().getColor(R.color.gray));
		llToday.setVisibility(View.VISIBLE);
		llLastWeek.setVisibility(View.GONE);
		String today = CalenderUtils.getTodayDate();
		VecTodayObject = summaryDA.getCurrentJobs(today);
		if (VecTodayObject != null && VecTodayObject.size() > 0) {
			lvData.setVisibility(View.VISIBLE);
			tvdata.setVisibility(View.GONE);
			tAdapter = new TodayAdapter(SummaryActivity.this, VecTodayObject);
			lvData.setAdapter(tAdapter);
		} else {
			lvData.setVisibility(View.GONE);
			tvdata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called through ListenerForLanguage when English is chosen. It sets the same labels as the
	 * English branch in initialize, so those two places must be changed together.
	 */
	@Override
	public void English() {
		tvtoday.setText(getString(R.string.Today));
		tvweek.setText(getString(R.string.last_week));
		tvyesterday.setText(getString(R.string.Yesterday));
		tvtime.setText(getString(R.string.time));
		tvfrom.setText(getString(R.string.pickup));
		tvto.setText(getString(R.string.to));
		tvtype.setText(getString(R.string.type));
		tvdistances.setText(getString(R.string.distance));
		tvweekdate.setText(getString(R.string.date));
		tvweekdistance.setText(getString(R.string.distance));
		tvtrips.setText(getString(R.string.trips));
		tvsummary.setText(getString(R.string.summary));
		tvTripStartEnd.setText(getString(R.string.end_shift));
		tvdata.setText(getResources().getText(R.string.nodata));
	}

	@Override
	protected void onPause() {
		// finish() is called whenever the screen loses the foreground. Returning to the summary
		// therefore creates a new instance, which runs initialize again.
		finish();
		super.onPause();
	};

	/**
	 * This is the Hindi counterpart of English() and mirrors the Hindi branch in initialize.
	 */
	@Override
	public void Hindi() {
		tvtoday.setText(getString(R.string.today_hindi));
		tvweek.setText(getString(R.string.week_hindi));
		tvyesterday.setText(getString(R.string.yesterday_hindi));
		tvtime.setText(getString(R.string.time_hindi));
		tvfrom.setText(getString(R.string.pickup_hindi));
		tvto.setText(getString(R.string.end_hindi));
		tvtype.setText(getString(R.string.type_hindi));
		tvdistances.setText(getString(R.string.distance_hindi));
		tvweekdate.setText(getString(R.string.date_hindi));
		tvweekdistance.setText(getString(R.string.distance_hindi));
		tvtrips.setText(getString(R.string.trips_hindi));
		tvsummary.setText(getString(R.string.summary_hindi));
		tvTripStartEnd.setText(getString(R.string.endshift_hindi));
		tvdata.setText(getResources().getText(R.string.nodata_hindi));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is attached by now, so this click runs todayJobsList, and each resume
		// resets the view to the today tab.
		lltodayclick.performClick();
		summarydistance();
		alSummaryjobs = socketServices.getJobsFromPreferences();
		// The trip count is the size of the stored job list. For example, three stored jobs show
		// "3", and a null or empty list shows "0".
		if (alSummaryjobs != null && alSummaryjobs.size() > 0) {
			tvnooftrips.setText(alSummaryjobs.size() + "");
		} else {
			tvnooftrips.setText("0");
		}

	}
}
