/*
 * Shows a list of countries passed in through the Intent and returns the one the user taps. The
 * adapter puts each country's nice name on a button. A tap sets RESULT_OK with that SMCountry
 * under kCountrieKey and finishes. The back button finishes without a result, so the caller
 * receives RESULT_CANCELED.
 */
package com.talvolio.samplemeapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.models.SMCountry;

import java.util.ArrayList;
import java.util.List;

public class SMRegisterCountryActivity extends SMBaseImputActivity {

    /**
     * The key for the result, read by the caller in onActivityResult, differs from the input key
     * by one letter.
     */
    public static final String kCountrieKey = "CountrieKey";
    public static final String kCountriesKey = "CountriesKey";
    
    private List<SMCountry> countries;
    private CountryListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(kCountriesKey)) {
            countries = (List<SMCountry>) getIntent().getSerializableExtra(kCountriesKey);
        } else {
            // Without the extra, the list is empty and no rows are shown.
            countries = new ArrayList<SMCountry>();
        }
        setContentView(R.layout.activity_country);
        initView();
    }

    private void initView() {
        ImageButton button = (ImageButton) findViewById(R.id.countryBackButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.lv_country);
        // The cast requires the list passed in the Intent to be an ArrayList.
        adapter = new CountryListAdapter(this, (ArrayList<SMCountry>) countries);
        list.setAdapter(adapter);
    }

    private class CountryListAdapter extends ArrayAdapter<SMCountry> {


        public CountryListAdapter(Context context, ArrayList<SMCountry> countries) {
            super(context, R.layout.item_country, countries);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Recycled rows are reused, so the text and click listener are set again on every bind
            // to match the current position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_country, parent, false);
            }
            final SMCountry country = getItem(position);
            Button item = ((Button) convertView.findViewById(R.id.btn_country_item));
            item.setText(country.getNicename());

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the country up by this row's position at click time and sends it back
                    // as the activity result.
                    SMCountry country = adapter.getItem(position);
                    Intent output = new Intent();
                    output.putExtra(kCountrieKey, country);
                    setResult(RESULT_OK, output);
                    finish();
                }
            });
            return convertView;
        }
    }
}
