package com.talvolio.samplemeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.providers.UserApiService;

/**
 * The home screen's menu: settings, address and interests updates, the about, vision and terms
 * pages, and log out.
 */
public class SMMenuActivity extends SMBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_menu);

        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu without setting a result.
                finish();
            }
        });

        findViewById(R.id.btn_menu_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings opens in its plain mode; no extras are passed.
                startActivity(new Intent(SMMenuActivity.this, SMSettingsActivity.class));
            }
        });

        // In update mode both screens load the stored user and the cached countries or
        // categories themselves, so only the flag is passed.
        findViewById(R.id.btn_menu_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(SMMenuActivity.this, SMRegisterAddressActivity.class);
                // Without this flag the screen opens in its registration mode.
                next.putExtra(SMRegisterAddressActivity.kIsUpdate, true);
                startActivity(next);
            }
        });

        findViewById(R.id.btn_menu_interests).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(SMMenuActivity.this, SMCategGridActivity.class);
                next.putExtra(SMCategGridActivity.kIsUpdateKey, true);
                startActivity(next);
            }
        });

        // All three buttons open the same SMTermsActivity; only the page key set to true differs.
        setTermsPage(R.id.btn_menu_about, SMTermsActivity.ABOUT_KEY);
        setTermsPage(R.id.btn_menu_vision, SMTermsActivity.VISION_KEY);
        setTermsPage(R.id.btn_menu_terms, SMTermsActivity.TERMS_KEY);

        findViewById(R.id.btn_menu_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logout clears the stored user and every cached list; the landing screen then
                // starts a fresh task with no screen of the signed-in user below it.
                UserApiService.sharedInstance().logout(SMMenuActivity.this);
                Intent landing = new Intent(SMMenuActivity.this, SMLandingActivity.class);
                landing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(landing);
                // The menu also ends itself, so it is not resumed if the new task is left.
                finish();
            }
        });
    }

    /**
     * Opens SMTermsActivity on one page; it reads each page flag as a Boolean.
     */
    private void setTermsPage(int viewId, final String pageKey) {
        // pageKey is captured by the listener, hence final.
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(SMMenuActivity.this, SMTermsActivity.class);
                // Only this page's key is present; the other page keys are left unset.
                next.putExtra(pageKey, true);
                startActivity(next);
            }
        });
    }
}
