/*
 * Feeds a list with one row per TodayObject from a Vector, showing its TodayTime, TodayStart,
 * TodayEnd, TodayTrip and TodayKms values in five text views. getCount sizes the list from the
 * Vector, and getView inflates and fills one row per call. Every text view is given the normal
 * font from the hosting BaseActivity, so the context must be one.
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
import com.gardania.employeetransport.object.TodayObject;

import java.util.Vector;

/**
 * TodayAdapter is used to design todays summary of jobs
 *
 **/
public class TodayAdapter extends BaseAdapter {

/**
 * Cast to BaseActivity in getView; a Context of any other type makes that cast throw
 * ClassCastException.
 */
private Context context;
private Vector<TodayObject> vecTodayObject;

public TodayAdapter(Context context, Vector<TodayObject> vecTodayObject){
    this.context=context;
    this.vecTodayObject=vecTodayObject;
}

    @Override
    public int getCount() {
        // A null Vector counts as zero rows; the size check adds nothing beyond that.
        return vecTodayObject != null && vecTodayObject.size() > 0 ? vecTodayObject.size() : 0;

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated anew on every call, so convertView is ignored.
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.summary_cell_for_today, null);
        TextView tvTime = (TextView) layout.findViewById(R.id.tvTime);
        TextView tvStartingPoint = (TextView) layout.findViewById(R.id.tvStartingPoint);
        TextView tvEndPoint = (TextView) layout.findViewById(R.id.tvEndPoint);
        TextView tvTrip = (TextView) layout.findViewById(R.id.tvTrip);
        TextView tvNoOfKms = (TextView) layout.findViewById(R.id.tvNoOfKms);
        tvTime.setText(vecTodayObject.get(position).TodayTime);
        tvStartingPoint.setText(vecTodayObject.get(position).TodayStart);
        tvEndPoint.setText(vecTodayObject.get(position).TodayEnd);
        tvTrip.setText(vecTodayObject.get(position).TodayTrip);
        // Kilometres are shown with at most four characters
        if (String.valueOf(vecTodayObject.get(position).TodayKms).length() > 3) {
            // Unlike the last-week rows, this always cuts at four characters, e.g. 12.75 shows as
            // 12.7, while values of three characters or fewer, such as 8.5, pass through
            // unchanged.
            tvNoOfKms.setText(String.valueOf(vecTodayObject.get(position).TodayKms).substring(0, 4));
        } else {
            tvNoOfKms.setText(String.valueOf(vecTodayObject.get(position).TodayKms));
        }

        tvTime.setTypeface(((BaseActivity) context).GetFontNormal(context));
        tvStartingPoint.setTypeface(((BaseActivity) context).GetFontNormal(context));
        tvEndPoint.setTypeface(((BaseActivity) context).GetFontNormal(context));
        tvTrip.setTypeface(((BaseActivity) context).GetFontNormal(context));
        tvNoOfKms.setTypeface(((BaseActivity) context).GetFontNormal(context));
        return layout;

    }

}
