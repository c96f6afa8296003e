/*
 * Feeds a list with one row per LastWeekObject held in a Vector. getCount tells the list how many
 * rows there are, and getView builds each row from the element at that position, filling a date,
 * an MTD and a LastweekKms text view. Both numbers are cut to a short text form before display.
 * Every text view gets the normal font from the hosting BaseActivity, so the adapter works only
 * when its context is one.
 */
package com.gardania.employeetransport.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardania.employeetransport.BaseActivity;
import com.gardania.employeetransport.R;
import com.gardania.employeetransport.object.LastWeekObject;

import java.util.Vector;

/**
 * LastWeekAdapter is used to design last week's summary of jobs based on dates
 *
 **/
public class LastWeekAdapter extends BaseAdapter {

/**
 * Must be a BaseActivity, since getView casts it to one for fonts; a Context of any other type
 * makes that cast throw ClassCastException.
 */
private Context context;
/**
 * Holds the caller's own Vector, not a copy; a null Vector gives zero rows.
 */
private Vector<LastWeekObject> vecLastWeekObject;

public LastWeekAdapter(Context context,
                        Vector<LastWeekObject> vecLastWeekObject){
    this.context=context;
    this.vecLastWeekObject=vecLastWeekObject;
}

    @Override
    public int getCount() {
        return vecLastWeekObject != null && vecLastWeekObject.size() > 0 ? vecLastWeekObject.size() : 0;

    }

    @Override
    public Object getItem(int position) {
        // Returns no item for any position, and getItemId returns id 0; each row is built straight
        // from the Vector in getView instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call and convertView is never reused, so scrolling
        // creates new row views each time.
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.summary_cell_for_lastweek, null);
        TextView tvDate = (TextView) layout.findViewById(R.id.tvDate);
        TextView tvMTD = (TextView) layout.findViewById(R.id.tvMTD);
        TextView tvNoOfKms = (TextView) layout.findViewById(R.id.tvNoOfKms);
        tvDate.setText(vecLastWeekObject.get(position).LastweekDate);

        // Values are shown with at most four characters, or their whole part when longer
        if (String.valueOf(vecLastWeekObject.get(position).LastweekKms).length() > 3) {
            // Keeps only the first four characters of the value's text, or its whole part, e.g.
            // 12.345 shows as 12.3 and 12345.0 as 12345.
            tvNoOfKms.setText(String.valueOf(vecLastWeekObject.get(position).LastweekKms).substring(0, Math.max(4, String.valueOf(vecLastWeekObject.get(position).LastweekKms).indexOf('.'))));
        } else {
            tvNoOfKms.setText(String.valueOf(vecLastWeekObject.get(position).LastweekKms));
        }

        // Uses the same cut as the LastweekKms value: an MTD of 7.0 has three characters and shows
        // unchanged, while 7.25 shows as 7.2.
        if (String.valueOf(vecLastWeekObject.get(position).MTD).length() > 3) {
            tvMTD.setText(String.valueOf(vecLastWeekObject.get(position).MTD).substring(0, Math.max(4, String.valueOf(vecLastWeekObject.get(position).MTD).indexOf('.'))));
        } else {
            tvMTD.setText(String.valueOf(vecLastWeekObject.get(position).MTD));
        }
        tvDate.setTypeface(((BaseActivity) context).GetFontNormal(context));
        tvMTD.setTypeface(((BaseActivity) context).GetFontNormal(context));
        tvNoOfKms.setTypeface(((BaseActivity) context).GetFontNormal(context));
        return layout;

    }

}
