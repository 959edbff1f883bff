/*
 * Lets the signed-in user switch account privacy and save the change. The user comes from
 * UserApiService.getMe, and the switch starts from its is_private flag. Each toggle changes only
 * that local object. Done sends it with updatePrivacy and closes the screen once the call
 * succeeds, while the back button closes the screen without sending.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.UserApiService;

import retrofit.client.Response;

public class SMSettingsActivity extends Activity {

    private SMUser user;
    @Override
    protected void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);
        setContentView(R.layout.activity_settings);
        user = UserApiService.sharedInstance().getMe(this);
        Button done = (Button) findViewById(R.id.okButton);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No failure handler is given here; only success closes the screen.
                UserApiService.sharedInstance().updatePrivacy(user, SMSettingsActivity.this, new RestCallback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        finish();
                    }
                });
            }
        });
        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButtonHandlers();
    }

    private void addButtonHandlers() {
        Switch toggleButton = (Switch) findViewById(R.id.btn_privacy);
        // The flag is read from a fresh getMe call; a value other than 0 or 1 leaves the switch at
        // its layout default.
        Integer isPrivate = UserApiService.sharedInstance().getMe(this).getIs_private();
        if(isPrivate == 1) {
            toggleButton.setChecked(true);
        }
        if(isPrivate == 0) {
            toggleButton.setChecked(false);
        }
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores 1 when checked and 0 when not; nothing is sent until Done is pressed.
                if (isChecked) {
                    user.setIs_private(1);
                } else {
                    user.setIs_private(0);
                }
            }
        });
    }
}
