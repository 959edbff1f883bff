/*
 * Collects a street, city, postal code and country into an SMUser, either during registration or
 * when editing an existing address. onCreate loads the user and lists from the Intent, or from
 * UserApiService in update mode, then builds the views and listeners. Text fields write into the
 * user only when they lose focus, and the country comes back from SMRegisterCountryActivity
 * through onActivityResult. Each of these paths calls updateNextButtonState, which shows, dims or
 * enables the next button and, on the first complete address in registration mode, reveals an
 * overlay that must be tapped before the button is enabled.
 */
package com.talvolio.samplemeapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.customView.SMCustomKeyboardClosingLinearLayout;
import com.talvolio.samplemeapp.models.SMCategory;
import com.talvolio.samplemeapp.models.SMCountry;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.UserApiService;
import com.talvolio.samplemeapp.utils.SMConstants;

import java.io.Serializable;
import java.util.List;

import retrofit.client.Response;

public class SMRegisterAddressActivity extends SMBaseImputActivity {

    /**
     * Intent extra keys shared with the activities this screen starts; kCountriesKey has the same
     * value as SMRegisterCountryActivity.kCountriesKey.
     */
    public static final String kCategotiesKey = "CategoriesKey";
    public static final String kCountriesKey = "CountriesKey";
    public static final String kIsUpdate = "IsUpdateKey";

    public static final String kUserKey = "UserKey";
    public static final String kFriendsKey = "FriendsKey";

    /**
     * Set once the address has been complete at least once; after that an incomplete address dims
     * the button instead of leaving it untouched, and a complete one enables it directly rather
     * than showing the overlay again.
     */
    private Boolean wasValid = false;
    /**
     * True when editing an existing address: the next button saves and closes instead of moving on
     * to the category screen.
     */
    private Boolean isUpdate = false;
    private List<SMCountry> countries;
    private List<SMCategory> categories;
    private SMUser user;
    private List<String> fbFriends;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(kUserKey)) {
            user = (SMUser) getIntent().getSerializableExtra(kUserKey);
        } else {
            user = new SMUser();
        }
        if (getIntent().hasExtra(kCategotiesKey)) {
            categories = (List<SMCategory>) getIntent().getSerializableExtra(kCategotiesKey);
        }
        if (getIntent().hasExtra(kCountriesKey)) {
            countries = (List<SMCountry>) getIntent().getSerializableExtra(kCountriesKey);
        }
        if (getIntent().hasExtra(kFriendsKey)) {
            fbFriends = (List<String>) getIntent().getSerializableExtra(kFriendsKey);
        }
        // The extra is absent during registration, so getSerializableExtra returns null and the
        // next check turns that into false.
        isUpdate = (Boolean) getIntent().getSerializableExtra(kIsUpdate);
        if (isUpdate == null) {
            isUpdate = false;
        }

        // In update mode the user and country list from the Intent are replaced by the signed-in
        // user and the cached countries, and the list is then refreshed in the background; the
        // country picker shows whichever list is current when it is opened.
        if (isUpdate) {
            user = UserApiService.sharedInstance().getMe(this);
            countries = UserApiService.sharedInstance().getCachedCountries(this);
            UserApiService.sharedInstance().getCountries(this, new RestCallback<List<SMCountry>>() {
                @Override
                public void success(List<SMCountry> smCountries, Response response) {
                    countries = smCountries;
                }
            });
        }

        setContentView(R.layout.activity_delivery_details);
        initView();
        addTextListeners();
        SMCustomKeyboardClosingLinearLayout.setImputActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SELECT_COUNTRY_REQUEST must match the request code passed to startActivityForResult in the country button
        // handler.
        if (requestCode == SMConstants.SELECT_COUNTRY_REQUEST && resultCode == RESULT_OK) {
            if (data.hasExtra(SMRegisterCountryActivity.kCountrieKey)) {
                user.setCountry((SMCountry) data.getSerializableExtra(SMRegisterCountryActivity.kCountrieKey));
                Button country = (Button) findViewById(R.id.btn_country);
                country.setText(((SMCountry) data.getSerializableExtra(SMRegisterCountryActivity.kCountrieKey)).getNicename());
                country.setSelected(true);
            }
        }
        // Runs even when the picker was cancelled, so the button state always matches the user
        // after returning.
        updateNextButtonState();
    }

    /**
     * Fills the fields from the user; a field is marked selected only when it already holds a
     * value.
     */
    private void initView() {
        EditText streat = (EditText) findViewById(R.id.street_input);
        if (user.getStreet() != null) {
            streat.setText(user.getStreet());
            streat.setSelected(true);
        } else {
            streat.setSelected(false);
        }
        EditText city = (EditText) findViewById(R.id.city_input);
        if (user.getCity() != null) {
            city.setText(user.getCity());
            city.setSelected(true);
        } else {
            city.setSelected(false);
        }
        EditText postal = (EditText) findViewById(R.id.postcode_input);
        if (user.getPostal_code() != null) {
            postal.setText(user.getPostal_code());
            postal.setSelected(true);
        } else {
            postal.setSelected(false);
        }

        final ImageView nextButton = (ImageView) findViewById(R.id.addressWarning);
        // Dims the button while pressed and restores it on release. Returning false lets the click
        // listener still fire.
        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    nextButton.setAlpha(0.7f);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    nextButton.setAlpha(1.0f);
                }
                removeFocusAndKeyboard();
                return false;
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextButton.setAlpha(1.0f);
                // Update mode saves the address and closes once the server reports success.
                // Otherwise a valid address forwards the user, categories and friend list to the
                // category grid.
                if (updateNextButtonState() && isUpdate) {
                    UserApiService.sharedInstance().updateAddress(user, SMRegisterAddressActivity.this, new RestCallback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            finish();
                        }
                    });
                } else if (updateNextButtonState()) {
                    Intent mIntent = new Intent(getContext(), SMCategGridActivity.class);
                    mIntent.putExtra(kUserKey, user);
                    mIntent.putExtra(kCategotiesKey, (Serializable) categories);
                    mIntent.putExtra(kFriendsKey, (Serializable) fbFriends);
                    startActivity(mIntent);
                }
            }
        });


        // Tapping the overlay makes it non-clickable and fades it out over 300 ms; only when the
        // fade ends is the next button enabled and faded in.
        final RelativeLayout overlay = (RelativeLayout) findViewById(R.id.rl_address_overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlay.setClickable(false);
                overlay.animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        nextButton.setEnabled(true);
                        nextButton.animate().alpha(1).setDuration(300);
                    }
                });
            }
        });
        // Keeps the overlay from catching taps until updateNextButtonState first shows it.
        overlay.setClickable(false);
        Button country = (Button) findViewById(R.id.btn_country);
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFocusAndKeyboard();
                Intent cntr = new Intent(getContext(), SMRegisterCountryActivity.class);
                cntr.putExtra(SMRegisterCountryActivity.kCountriesKey, (Serializable) countries);
                startActivityForResult(cntr, SMConstants.SELECT_COUNTRY_REQUEST);
            }
        });
        // A country already on the user, such as one loaded in update mode, is shown on the
        // button.
        if (user.getCountry() != null) {
            country.setText(user.getCountry().getNicename());
            country.setSelected(true);
        }

        // Sets the starting state; a user that arrives with a complete address in registration
        // mode sees the overlay at once.
        updateNextButtonState();
    }

    private Context getContext() {
        return this;
    }

    /**
     * Each field follows the same pattern. Gaining focus moves the cursor to the end, and clears
     * the text if the user has no value yet. Losing focus stores the trimmed text and re-checks
     * the button.
     */
    private void addTextListeners() {

        final EditText street = (EditText) findViewById(R.id.street_input);
        street.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (user.getStreet() == null) {
                        street.setText("");
                    }
                    street.setSelection(street.getText().length());
                } else {
                    // This is the only place the street reaches the user, so typed text that has
                    // not yet lost focus is not counted as valid.
                    user.setStreet(street.getText().toString().trim());
                    if (user.getStreet().isEmpty()) {
                        street.setSelected(false);
                    } else {
                        street.setSelected(true);
                    }
                    updateNextButtonState();
                }
            }
        });
        // Back closes the keyboard but returns false, so the key event still passes on to the
        // default handling.
        street.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_BACK)) {
                    removeFocusAndKeyboard();
                }
                return false;
            }
        });

        final EditText city = (EditText) findViewById(R.id.city_input);
        city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (user.getCity() == null) {
                        city.setText("");
                    }
                    city.setSelection(city.getText().length());
                } else {
                    user.setCity(city.getText().toString().trim());
                    if (user.getCity().isEmpty()) {
                        city.setSelected(false);
                    } else {
                        city.setSelected(true);
                    }
                    updateNextButtonState();
                }
            }
        });
        city.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_BACK)) {
                    removeFocusAndKeyboard();
                }
                return false;
            }
        });

        final EditText postal = (EditText) findViewById(R.id.postcode_input);
        postal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (user.getPostal_code() == null) {
                        postal.setText("");
                    }
                    postal.setSelection(postal.getText().length());
                } else {
                    user.setPostal_code(postal.getText().toString().trim());
                    if (user.getPostal_code().isEmpty()) {
                        postal.setSelected(false);
                    } else {
                        postal.setSelected(true);
                    }
                    updateNextButtonState();
                }
            }
        });
        postal.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_BACK))) {
                    removeFocusAndKeyboard();
                }
                return false;
            }
        });
    }

    /**
     * Returns whether the address is complete and updates the button to match. Example: street
     * "Main", city "Rome", postal "  ", country set: the trimmed postal length is 0, so the result
     * is false and the button is dimmed to 0.7 only if wasValid or isUpdate.
     */
    private Boolean updateNextButtonState() {
        final ImageView btn = (ImageView) findViewById(R.id.addressWarning);
        Boolean result;
        // If any value is still null (for example a field never focused, or no country chosen),
        // the button is hidden with alpha 0 and disabled.
        if (user.getCity() != null && user.getStreet() != null && user.getPostal_code() != null && user.getCountry() != null) {
            if (!(user.getCity().trim().length() > 0
                    && user.getStreet().trim().length() > 0
                    && user.getPostal_code().trim().length() > 0)) {
                if (wasValid || isUpdate) {
                    btn.setEnabled(false);
                    btn.animate().alpha(0.7f).setDuration(300);
                }
                result = false;
            } else {
                final RelativeLayout overlay = (RelativeLayout) findViewById(R.id.rl_address_overlay);
                // On the first complete address during registration, the overlay is shown instead
                // of the button, and the keyboard is closed again after the fade.
                if (!wasValid && !isUpdate) {
                    removeFocusAndKeyboard();
                    overlay.setClickable(true);
                    overlay.animate().alpha(1).setDuration(300).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            removeFocusAndKeyboard();
                        }
                    });
                } else {
                    // Later, the button is re-enabled only once the overlay has faded out
                    // completely, or always in update mode.
                    if (overlay.getAlpha() == 0 || isUpdate) {
                        btn.setEnabled(true);
                        btn.animate().alpha(1).setDuration(300);
                    }
                }
                result = true;
                wasValid = true;
            }
        } else {
            btn.setAlpha(0.0f);
            btn.setEnabled(false);
            result = false;
        }
        return result;
    }
}
