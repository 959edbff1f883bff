package com.talvolio.samplemeapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.models.SMPoint;
import com.talvolio.samplemeapp.providers.UserApiService;
import com.talvolio.samplemeapp.utils.SMUtils;

import java.util.ArrayList;

/**
 * Shows the user's point total and one row per points entry: what earned or spent them, how many
 * and when.
 */
public class SMPointsActivity extends SMBaseActivity {

    /**
     * Intent extra keys: kPointsKey holds an ArrayList of SMPoint, kPointsTotalKey an Integer.
     * Both are read with getSerializableExtra.
     */
    public static final String kPointsKey = "PointsKey";
    public static final String kPointsTotalKey = "PointsTotalKey";

    /**
     * Replaced in onCreate, and after the checks there it is never null.
     */
    private ArrayList<SMPoint> points = new ArrayList<SMPoint>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);

        // The home screen can pass a null list (an empty reply); the cached points, then an empty
        // list, are used instead.
        points = (ArrayList<SMPoint>) getIntent().getSerializableExtra(kPointsKey);
        // An empty list from the intent also falls back to the cache, not only a null one.
        if (points == null || points.size() == 0) {
            points = (ArrayList<SMPoint>) UserApiService.sharedInstance().getCachedPoints(this);
        }
        if (points == null) {
            points = new ArrayList<SMPoint>();
        }

        // The total is the server's point count passed by the home screen, not a sum of the rows
        // (the list holds at most the entries fetched or cached).
        Integer total = (Integer) getIntent().getSerializableExtra(kPointsTotalKey);
        if (total == null) {
            // Used only when the home screen passed no total.
            total = UserApiService.sharedInstance().getCachedTotalPoints(this);
        }
        TextView totalView = (TextView) findViewById(R.id.tv_points_total);
        totalView.setText(total.toString());

        ListView listView = (ListView) findViewById(R.id.lv_points);
        // ArrayAdapter keeps this list itself, so changes to points show after
        // notifyDataSetChanged.
        listView.setAdapter(new PointsListAdapter(this, points));

        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class PointsListAdapter extends ArrayAdapter<SMPoint> {

        public PointsListAdapter(Context c, ArrayList<SMPoint> points) {
            super(c, R.layout.row_point, points);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a new row is inflated and searched for its views; a recycled row reuses the
            // holder kept in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_point, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_point_title);
                holder.date = (TextView) convertView.findViewById(R.id.tv_point_date);
                holder.value = (TextView) convertView.findViewById(R.id.tv_point_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SMPoint point = getItem(position);
            holder.title.setText(point.getTitle());
            // The server's date string is turned into the shown form here.
            holder.date.setText(SMUtils.printableDateFromServerString(point.getCreated_on()));
            // Spent points arrive negative; earned ones get a plus sign, e.g. "+10" and "-50".
            holder.value.setText(String.format("%+d", point.getPoints()));
            return convertView;
        }
    }

    /**
     * Static, so a holder keeps no reference to the activity.
     */
    private static class ViewHolder {
        TextView title;
        TextView date;
        TextView value;
    }
}
