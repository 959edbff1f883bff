/*
 * Lets the signed-in user write a comment on a completed survey or location and post it. onCreate
 * reads the user from UserApiService and the survey and location from the launching Intent, then
 * initView and addTextListeners wire up the views. The post button starts disabled, and the text
 * field's listeners enable it only while the trimmed text is between 6 and 1000 characters. After
 * a successful post, an SMComment is built locally from the user and the typed text and handed
 * back to the caller as a RESULT_OK extra under kCommentKey before the activity finishes.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.customView.RoundedImageView;
import com.talvolio.samplemeapp.models.SMComment;
import com.talvolio.samplemeapp.models.SMCompletedSurvey;
import com.talvolio.samplemeapp.models.SMLocation;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.talvolio.samplemeapp.providers.UserApiService;
import com.talvolio.samplemeapp.utils.SMUtils;
import com.squareup.picasso.Picasso;

import retrofit.client.Response;

public class SMCommentActivity extends SMBaseActivity {

    /**
     * Extra name under which the posted comment is returned; SMCommentListActivity reads it in
     * onActivityResult.
     */
    public static final String kCommentKey = "CommentKey";
    /**
     * The survey and location extras may both be absent; every place that uses them checks for
     * null first.
     */
    public static final String kCompletedSurveyKey = "CompletedSurveyKey";
    public static final String kLocationKey = "LocationKey";

    private SMUser user;
    private SMCompletedSurvey completedSurvey;
    private SMLocation location;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The user must be loaded before initView, which reads its photo path and name without a
        // null check.
        user = UserApiService.sharedInstance().getMe(this);

        completedSurvey = (SMCompletedSurvey) this.getIntent().getSerializableExtra(kCompletedSurveyKey);
        location = (SMLocation) this.getIntent().getSerializableExtra(kLocationKey);

        // The layout must be set before initView and addTextListeners, because both look up views
        // by id.
        this.setContentView(R.layout.activity_comment_input);
        initView();
        addTextListeners();

        ImageButton back = (ImageButton) this.findViewById(R.id.btn_back_comment_input);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView(){

        RoundedImageView profile = (RoundedImageView) this.findViewById(R.id.iv_mini_profile);
        Picasso.with(this).load(user.getProfilePath()).fit().centerCrop().placeholder(R.drawable.mini_profile_btn).into(profile);

        TextView username = (TextView) this.findViewById(R.id.tv_comment_user);
        username.setText(SMUtils.capitalize(user.getName()));

        final EditText comment = (EditText) this.findViewById(R.id.et_comment_text);

        final Button post = (Button) this.findViewById(R.id.btn_comment_post);
        // Only the listeners in addTextListeners ever enable the button, so an empty field cannot
        // be posted.
        post.setEnabled(false);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the text, the survey's comment id as parent, the location id and the
                // survey's image id; a missing survey or location turns those arguments into null,
                // and the fifth argument is always null here. Only success is overridden in the
                // callback.
                SurveyApiService.sharedInstance().addComment(
                        comment.getText().toString(),
                        completedSurvey != null ? completedSurvey.getComment_id() : null,
                        location != null ? location.getLocation_id() : null,
                        completedSurvey != null ? completedSurvey.getImage_id() : null,
                        null,
                        SMCommentActivity.this,
                        new RestCallback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                // The response body is not read; the new comment is rebuilt from
                                // the cached user and the field's text, with the same parent id
                                // that was sent, so the caller can show it without reloading.
                                SMComment cc = new SMComment();
                                cc.setParent_id(completedSurvey != null ? completedSurvey.getComment_id() : null);
                                cc.setProfile_img(user.getProfile_img());
                                cc.setName(user.getName());
                                cc.setCountry(user.getCountry().getNicename());
                                cc.setCity(user.getCity());
                                cc.setUser_id(user.getUser_id());
                                cc.setMessage(comment.getText().toString());

                                Intent output = new Intent();
                                output.putExtra(kCommentKey, cc);

                                // The result reaches whichever activity started this one with
                                // startActivityForResult, such as SMCommentListActivity with
                                // COMMENT_REQUEST.
                                setResult(Activity.RESULT_OK, output);
                                finish();
                            }
                        });
            }
        });
    }

    private Context getContext() {
        return this;
    }

    /**
     * Looks up the same EditText and Button as initView; both methods depend on the layout set in
     * onCreate.
     */
    private void addTextListeners() {

        final EditText comment = (EditText) this.findViewById(R.id.et_comment_text);
        final Button post = (Button) this.findViewById(R.id.btn_comment_post);

        comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Gaining focus puts the cursor after the last character, so typing continues
                    // the existing text.
                    comment.setSelection(comment.getText().length());
                }

                // Same rule as afterTextChanged, counted on trimmed text: "  hello  " trims to 5
                // characters and keeps the button disabled, while "hello!" (6) enables it.
                if (comment.getText().toString().trim().length() > 5 &&
                        comment.getText().toString().trim().length() <= 1000) {
                    post.setEnabled(true);
                } else {
                    post.setEnabled(false);
                }
            }
        });

        comment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {

                // On the down event of back or enter, the keyboard is hidden and focus is cleared;
                // clearing focus fires the focus listener above, which re-checks the button.
                if((event.getAction()==KeyEvent.ACTION_DOWN) &&
                        (i==KeyEvent.KEYCODE_BACK
                                || i==KeyEvent.KEYCODE_ENTER)) {

                    if (comment.hasFocus()) {
                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }

                    comment.clearFocus();


                }
                // Returning false leaves the key unconsumed, so back and enter still get their
                // default handling after the keyboard is hidden.
                return false;
            }
        });

        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the button follows the text as it is typed or deleted.
                if(comment.getText().toString().trim().length() > 5 &&
                        comment.getText().toString().trim().length() <= 1000){
                    post.setEnabled(true);
                }
                else {
                    post.setEnabled(false);
                }
            }
        });
    }

}
