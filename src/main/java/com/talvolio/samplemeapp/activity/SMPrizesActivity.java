/*
 * Shows the prizes in a list whose adapter wraps the activity's own prizes list, so one list is
 * both the data source and what gets trimmed. onCreate picks that list. Each bound row starts
 * SMImageActivity for a result with PRIZE_REQUEST and the row's index. onActivityResult removes
 * that index, writes the shortened list back to the cache and refreshes the rows. The remove must
 * come before the cache write and the refresh, or the cache and the screen would still show the
 * used prize.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.models.SMPrize;
import com.talvolio.samplemeapp.providers.UserApiService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the user's active prizes. A tap opens the prize in SMImageActivity; when it comes back
 * with the prize's position (used or gifted), that prize leaves the list and the cache.
 */
public class SMPrizesActivity extends SMBaseActivity {

    /**
     * Extra key for a Serializable ArrayList of SMPrize; the cast in onCreate assumes that type.
     */
    public static final String kPrizesKey = "PrizesKey";

    /**
     * Request code given to startActivityForResult; onActivityResult ignores results with any
     * other code.
     */
    public static final int PRIZE_REQUEST = 0;

    /**
     * Replaced in onCreate; from then on the adapter holds this same list object, so changes here
     * are what the rows show.
     */
    private ArrayList<SMPrize> prizes = new ArrayList<SMPrize>();
    private PrizesListAdapter prizesListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prizes);

        // The prizes in the intent come first, then the cached ones, then an empty list.
        prizes = (ArrayList<SMPrize>) getIntent().getSerializableExtra(kPrizesKey);
        if (prizes == null || prizes.size() == 0) {
            prizes = (ArrayList<SMPrize>) UserApiService.sharedInstance().getCachedPrizes(this);
        }
        if (prizes == null) {
            prizes = new ArrayList<SMPrize>();
        }

        prizesListAdapter = new PrizesListAdapter(this, prizes);
        ListView listView = (ListView) findViewById(R.id.lv_prizes);
        listView.setAdapter(prizesListAdapter);

        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SMImageActivity returns the position it was given once the prize is used or gifted; a
        // back press returns RESULT_CANCELED and the prize stays.
        if (requestCode == PRIZE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.hasExtra(SMImageActivity.POSITION)) {
            // The -1 default cannot pass the range check below, so a value that is not an int
            // removes nothing.
            int position = data.getIntExtra(SMImageActivity.POSITION, -1);
            // Guards against an index past the end, e.g. position 5 when only 3 prizes remain.
            if (position >= 0 && position < prizes.size()) {
                prizes.remove(position);
                // Only the first 40 prizes are cached: with 45 prizes, removing one leaves 44, and
                // indexes 0 to 39 are cached.
                UserApiService.sharedInstance().setCachedPrizes(prizes.subList(0, Math.min(40, prizes.size())), this);
                // The adapter wraps prizes, so this redraws the rows without the removed one.
                prizesListAdapter.notifyDataSetChanged();
            }
        }
    }

    private class PrizesListAdapter extends ArrayAdapter<SMPrize> {

        public PrizesListAdapter(Context c, ArrayList<SMPrize> prizes) {
            super(c, R.layout.row_prize, prizes);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_prize, parent, false);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_prize_thumbnail);
                holder.title = (TextView) convertView.findViewById(R.id.tv_prize_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SMPrize prize = getItem(position);

            // A null thumbnail path makes Picasso cancel any load pending on a recycled row and
            // show the placeholder.
            Picasso.with(SMPrizesActivity.this).load(prize.getThumbnailPath()).fit().centerCrop().placeholder(R.drawable.prizes_placeholder).into(holder.thumbnail);
            holder.title.setText(prize.getTitle());

            // Set on every bind because rows are recycled; the listener captures this bind's prize
            // and position, and that position must still match prizes when the result returns.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SMPrizesActivity.this, SMImageActivity.class);
                    intent.putExtra(SMImageActivity.PRIZE, prize);
                    intent.putExtra(SMImageActivity.POSITION, position);
                    startActivityForResult(intent, PRIZE_REQUEST);
                }
            });
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView thumbnail;
        TextView title;
    }
}
