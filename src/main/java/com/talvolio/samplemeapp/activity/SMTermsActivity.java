/*
 * Shows one of three static web pages in a WebView, picked by boolean intent flags, with an
 * optional accept button. Accepting returns SMConstants.ACCEPT_TERMS to the caller, while the back
 * button just finishes, so the caller sees the default canceled result.
 */
package com.talvolio.samplemeapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.utils.SMConstants;

public class SMTermsActivity extends SMBaseActivity {

	public static final String TERMS_KEY = "TermsKey";
	public static final String ABOUT_KEY = "AboutKey";
	public static final String VISION_KEY = "VisionKey";
	public static final String CAN_ACCEPT_KEY = "CanAcceptKey";

	private Boolean isTerms = true;
	private Boolean isAbout = false;
	private Boolean isVision = false;
	private Boolean canAccept = false;

	private WebView terms_condition_wv;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A missing extra returns null and becomes false, so each flag's field default is always
		// overwritten here.
		isTerms = (Boolean) getIntent().getSerializableExtra(TERMS_KEY);
		if (isTerms == null)
			isTerms = false;

		isAbout = (Boolean) getIntent().getSerializableExtra(ABOUT_KEY);
		if (isAbout == null)
			isAbout = false;

		isVision = (Boolean) getIntent().getSerializableExtra(VISION_KEY);
		if (isVision == null)
			isVision = false;

		canAccept = (Boolean) getIntent().getSerializableExtra(CAN_ACCEPT_KEY);
		if (canAccept == null)
			canAccept = false;

		setContentView(R.layout.terms_activity);

		terms_condition_wv = (WebView) findViewById(R.id.terms_condition_wv);
		terms_condition_wv.setBackgroundColor(Color.TRANSPARENT);

		// Terms win over vision, and vision wins over about, e.g. with both vision and about set
		// the vision page loads; with no flag set the terms page is the fallback.
		if (isTerms) {
			terms_condition_wv.loadUrl("http://api.rewardshost.example/assets/static/terms.html");
		} else if (isVision) {
			terms_condition_wv.loadUrl("http://api.rewardshost.example/assets/static/vision.html");
		} else if (isAbout) {
			terms_condition_wv.loadUrl("http://api.rewardshost.example/assets/static/about.html");
		} else {
			terms_condition_wv.loadUrl("http://api.rewardshost.example/assets/static/terms.html");
		}


		Button acceptTerms = (Button) findViewById(R.id.acceptTermsButton);

		// The accept button appears only when the caller asks for it; otherwise it is removed from
		// the layout.
		if (canAccept) {
			acceptTerms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Result code telling the caller the terms were accepted
					setResult(SMConstants.ACCEPT_TERMS);
					finish();
				}
			});
			acceptTerms.setVisibility(View.VISIBLE);
		} else {
			acceptTerms.setVisibility(View.GONE);
		}

		// Together these settings make the page lay out at its full width and then zoom out to fit
		// the screen.
		terms_condition_wv.getSettings().setLoadWithOverviewMode(true);
		terms_condition_wv.getSettings().setUseWideViewPort(true);

		final ImageButton back = (ImageButton) findViewById(R.id.btn_terms_back);
		// Finishes with no result set, which the caller receives as RESULT_CANCELED.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
