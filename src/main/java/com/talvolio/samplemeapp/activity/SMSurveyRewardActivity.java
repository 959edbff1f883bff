/*
 * Shows up to three rewards from the survey passed in, lets the user pick one, and sends the
 * choice to the server. A system reward that costs points first asks for confirmation, and the
 * choice is sent only if the user agrees. After a successful upload, a digital prize gets a
 * confirmation dialog and a physical prize fades in an overlay. Both paths finish with RESULT_OK,
 * which the rating screen relays to its own caller. The survey must hold at least two rewards,
 * because the first two are read without a size check.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.customView.RoundedImageView;
import com.talvolio.samplemeapp.models.SMReward;
import com.talvolio.samplemeapp.models.SMSurvey;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.RestError;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.squareup.picasso.Picasso;

import retrofit.client.Response;

public class SMSurveyRewardActivity extends Activity {

	/**
	 * Intent extra key for the survey; initView reads its rewards straight away, so the extra must
	 * be present.
	 */
	public static final String SURVEY_KEY = "SurveyKey";

	private SMSurvey survey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_survey_reward);

		survey = (SMSurvey) getIntent().getSerializableExtra(SURVEY_KEY);

		initView();
	}

	/**
	 * Empty body, so the system back key cannot leave before a reward has been chosen.
	 */
	@Override
	public void onBackPressed() {

	}

	private void initView() {

		final RelativeLayout overlay = (RelativeLayout) findViewById(R.id.rl_physical_overlay);

		// The physical-prize overlay starts fully transparent; choiceUploaded fades it in only for
		// physical rewards.
		overlay.setAlpha(0f);
		overlay.setEnabled(false);

		final LinearLayout rewone = (LinearLayout) findViewById(R.id.reward_one);
		final LinearLayout rewtwo = (LinearLayout) findViewById(R.id.reward_two);
		final LinearLayout rewthree = (LinearLayout) findViewById(R.id.reward_three);

		RoundedImageView firstImage = (RoundedImageView) findViewById(R.id.iv_reward_one);
		RoundedImageView secondImage = (RoundedImageView) findViewById(R.id.iv_reward_two);
		RoundedImageView thirdImage = (RoundedImageView) findViewById(R.id.iv_reward_three);

		TextView firstText = (TextView) findViewById(R.id.tv_reward_one);
		TextView secondText = (TextView) findViewById(R.id.tv_reward_two);
		TextView thirdText = (TextView) findViewById(R.id.tv_reward_three);

		// Rewards 0 and 1 are loaded unconditionally, so a list with fewer than two entries throws
		// here; Picasso shows the placeholder until each thumbnail arrives.
		Picasso.with(this).load(survey.getRewards().get(0).getThumbnailPath()).
				fit().centerCrop().placeholder(R.drawable.placeholder_logo).into(firstImage);

		firstText.setText(survey.getRewards().get(0).getTitle());

		Picasso.with(this).load(survey.getRewards().get(1).getThumbnailPath()).
				fit().centerCrop().placeholder(R.drawable.placeholder_logo).into(secondImage);

		secondText.setText(survey.getRewards().get(1).getTitle());

		// Dims the reward tile while it is pressed; returning false lets the click listener still
		// run.
		rewone.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rewone.setAlpha(0.5f);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					rewone.setAlpha(1.0f);
				}

				return false;
			}
		});

		rewtwo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rewtwo.setAlpha(0.5f);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					rewtwo.setAlpha(1.0f);
				}

				return false;
			}
		});

		rewone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores full opacity before handling the choice, then passes the tile's index
				// into the reward list.
				rewone.setAlpha(1.0f);
				selectedReward(0);
			}
		});

		rewtwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rewtwo.setAlpha(1.0f);
				selectedReward(1);
			}
		});

		// A third tile is filled and wired only when a third reward exists.
		if (survey.getRewards().size() > 2) {

			Picasso.with(this).load(survey.getRewards().get(2).getThumbnailPath()).
					fit().centerCrop().placeholder(R.drawable.placeholder_logo).into(thirdImage);

			thirdText.setText(survey.getRewards().get(2).getTitle());

			rewthree.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rewthree.setAlpha(0.5f);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						rewthree.setAlpha(1.0f);
					}

					return false;
				}
			});

			rewthree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rewthree.setAlpha(1.0f);
					selectedReward(2);
				}
			});

		} else {

			// Without a third reward the tile is made invisible and unclickable, and it gets no
			// listeners.
			rewthree.setAlpha(0f);
			rewthree.setEnabled(false);
			rewthree.setClickable(false);
		}

	}

	/**
	 * Looks up the reward by index and either asks for confirmation or uploads straight away.
	 */
	private void selectedReward(int i) {

		final SMReward rew = survey.getRewards().get(i);
		String msg;

		// Only system rewards with a positive point cost need confirmation; a free or non-system
		// reward is sent with no dialog.
		if (rew.getIs_system() == 1 && rew.getPoints_required() > 0) {

			// Uses the singular form for exactly one point, e.g. 1 gives "1 point. Do you want to
			// spend it", 5 gives "5 points. Do you want to spend them".
			msg = "In order to get this prize you must spend " +
					rew.getPoints_required() + ((rew.getPoints_required() == 1) ? " point. Do you want to spend it or keep saving for a better prize?" : " points. Do you want to spend them or keep saving for a better prize?");

			new AlertDialog.Builder(this).setTitle("").setMessage(msg).setPositiveButton("Spend",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.dismiss();
							uploadSelectedReward(rew);
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();

		} else {
			uploadSelectedReward(rew);
		}
	}

	private void uploadSelectedReward(final SMReward rew) {

		// Sends the survey id, the reward id and its system flag; the reward screen stays open
		// until the upload succeeds.
		SurveyApiService.sharedInstance().sendRewardChoice(survey.getSurvey_id(), rew.getReward_id(), rew.getIs_system(), SMSurveyRewardActivity.this,
				new RestCallback<Response>() {
					@Override
					public void success(Response response, Response response2) {
						choiceUploaded(rew);
					}

					@Override
					public void failure(RestError apiError) {

						new AlertDialog.Builder(SMSurveyRewardActivity.this).setTitle("Api exception").
								setMessage(apiError.errorDetails).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}).show();
					}
				});
	}

	private void choiceUploaded(SMReward reward) {

		// An is_physical value of 0 means a digital prize; any other value takes the overlay path.
		if (reward.getIs_physical() == 0) {

			new AlertDialog.Builder(this).setTitle("").setMessage("The prize was successfully downloaded and can be found in the Prizes section of the app.")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.dismiss();

							// Finishing with RESULT_OK tells the rating screen to finish with
							// RESULT_OK as well.
							setResult(Activity.RESULT_OK);
							finish();
						}
					}).show();

		} else {

			final RelativeLayout overlay = (RelativeLayout) findViewById(R.id.rl_physical_overlay);

			// Fades the overlay in over 300 ms; it closes only when the user taps it.
			overlay.animate().alpha(1f).setDuration(300);

			overlay.setEnabled(true);

			overlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts the fade out, then finishes at once with RESULT_OK.
					overlay.animate().alpha(0f).setDuration(300);

					setResult(Activity.RESULT_OK);
					finish();
				}
			});

		}
	}

}
