/*
 * Runs the survey rating screen, where the user scores three survey fields from 1 to 5 and writes
 * a comment, then submits them along with the answers handed in by the intent. onCreate must read
 * the survey and answers extras before initView, because initView dereferences the survey straight
 * away. The three rating fields are written by a shared touch listener on fifteen buttons and read
 * when the submit button is clicked. The submit button is turned on or off only when the comment
 * field gains or loses focus. On success the reward screen is started, and its RESULT_OK is
 * relayed back to this screen's caller.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.customView.SMCustomKeyboardClosingLinearLayout;
import com.talvolio.samplemeapp.models.SMReward;
import com.talvolio.samplemeapp.models.SMSurvey;
import com.talvolio.samplemeapp.models.SMSurveyAnswer;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.RestError;
import com.talvolio.samplemeapp.providers.SurveyApiService;

import java.util.ArrayList;

import retrofit.client.Response;

public class SMSurveyRatingActivity extends SMBaseInputFragmentActivity {

	/**
	 * Intent extra keys the caller fills; the survey extra must be present, since initView reads
	 * its field names and id without a null check.
	 */
	public static final String SURVEY_KEY = "SurveyKey";
	public static final String SURVEY_ANSWERS_KEY = "SurveyAnswersKey";

	private SMSurvey survey;
	private ArrayList<SMSurveyAnswer> answers;

	/**
	 * Ratings run from 1 to 5 and start at 1, matching the first button of each row, which
	 * initView preselects.
	 */
	private Integer first = 1;
	private Integer second = 1;
	private Integer third = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_survey_rating);

		survey = (SMSurvey) getIntent().getSerializableExtra(SURVEY_KEY);
		// Passed unchanged to the submit call; this screen never reads or changes it.
		answers = (ArrayList<SMSurveyAnswer>) getIntent().getSerializableExtra(SURVEY_ANSWERS_KEY);

		initView();

		SMCustomKeyboardClosingLinearLayout.setImputActivity(this);
	}

	/**
	 * Empty body, so the system back key does not finish this screen; the user leaves only through
	 * the submit flow.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 is the reward screen started from the submit success callback; every
		// branch finishes this screen.
		if (requestCode == 0) {

			if (resultCode == Activity.RESULT_OK) {

				setResult(Activity.RESULT_OK);

				finish();

			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	private void initView() {

		final TextView firstRated = (TextView) findViewById(R.id.reward_label1);
		final TextView secondRated = (TextView) findViewById(R.id.reward_label2);
		final TextView thirdRated = (TextView) findViewById(R.id.reward_label3);

		EditText comment = (EditText) findViewById(R.id.et_opinion);

		final Button next = (Button) findViewById(R.id.btn_survey_rating);

		comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					comment.setHint("");

				} else {

					if (comment.getText().toString().trim().length() == 0) {
						comment.setHint("...");
					}
				}
			}
		});

		// Capitalises the first letter and lowercases the rest, e.g. "QUALITY" becomes "Quality";
		// each field name needs at least one character, or substring(0, 1) throws.
		firstRated.setText(survey.getFirst_rated_field().substring(0, 1).toUpperCase() + survey.getFirst_rated_field().substring(1).toLowerCase());
		secondRated.setText(survey.getSecond_rated_field().substring(0, 1).toUpperCase() + survey.getSecond_rated_field().substring(1).toLowerCase());
		thirdRated.setText(survey.getThird_rated_field().substring(0, 1).toUpperCase() + survey.getThird_rated_field().substring(1).toLowerCase());

		// Starts disabled and dimmed; only the comment length check in the second focus listener
		// turns it on.
		next.setEnabled(false);
		next.setClickable(false);
		next.setAlpha(0.5f);

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				next.setAlpha(1.0f);
				// A second tap sends nothing; the focus listener below turns the button on again
				// when the comment field is touched, e.g. to retry after an error.
				next.setEnabled(false);

				// Trimmed before sending, so a comment of "  good  " goes out as "good".
				final String commentText = comment.getText().toString().trim();

				// Sends the three ratings as they stand at click time, so any row the user never
				// touched is sent as 1.
				SurveyApiService.sharedInstance().sendSurveyAnswer(answers, survey.getSurvey_id(), first, second, third, commentText, SMSurveyRatingActivity.this,
						new RestCallback<SMReward>() {
							@Override
							public void success(SMReward smReward,
												Response response) {

								// A null reward skips the append, and the reward screen opens with
								// the survey's existing rewards.
								if (smReward != null) {

									// Requires getRewards to return an ArrayList; any other list
									// type fails this cast.
									ArrayList<SMReward> rewards = (ArrayList<SMReward>) survey.getRewards();
									rewards.add(smReward);
									survey.setRewards(rewards);
								}

								// This local intent shadows the button named next; request code 0
								// is the one onActivityResult checks.
								Intent next = new Intent(SMSurveyRatingActivity.this, SMSurveyRewardActivity.class);
								next.putExtra(SMSurveyRewardActivity.SURVEY_KEY, survey);

								startActivityForResult(next, 0);
							}

							@Override
							public void failure(RestError apiError) {

								new AlertDialog.Builder(SMSurveyRatingActivity.this).setTitle("Api exception").
										setMessage(apiError.errorDetails).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								}).show();
							}


						});
			}
		});

		// Dims the button while it is held and restores it on release; returning false lets the
		// normal click still fire.
		next.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					next.setAlpha(0.5f);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					next.setAlpha(1.0f);
				}

				return false;
			}
		});


		// This listener replaces the hint listener set above, because a view keeps only one focus
		// listener, so it clears and restores the hint as well.
		comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					// Puts the cursor after any existing text when the field is focused again.
					comment.setSelection(comment.getText().length());
					comment.setHint("");
				} else if (comment.getText().toString().trim().length() == 0) {
					comment.setHint("...");
				}

				// The submit button is only enabled for comments of 4 to 1000 characters
				if (comment.getText().toString().trim().length() > 3 && comment.getText().toString().trim().length() <= 1000) {
					next.setAlpha(1.0f);
					next.setEnabled(true);
					next.setClickable(true);
				} else {
					next.setAlpha(0.5f);
					next.setEnabled(false);
					next.setClickable(false);
				}
			}
		});

		// Enter or back closes the keyboard and drops focus from the comment field, so the focus
		// listener above checks the length again.
		comment.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK)) {

					if (comment.hasFocus()) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// getCurrentFocus is the comment field here, since this branch runs only
						// while that field has focus.
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					// Clearing focus fires the focus listener, which is what turns the submit
					// button on after typing.
					comment.clearFocus();
				}

				// Returning false leaves the key event to the field's normal handling.
				return false;
			}
		});

		final Button one_one = (Button) findViewById(R.id.btn_first_one);
		final Button one_two = (Button) findViewById(R.id.btn_first_two);
		final Button one_three = (Button) findViewById(R.id.btn_first_three);
		final Button one_four = (Button) findViewById(R.id.btn_first_four);
		final Button one_five = (Button) findViewById(R.id.btn_first_five);

		final Button two_one = (Button) findViewById(R.id.btn_second_one);
		final Button two_two = (Button) findViewById(R.id.btn_second_two);
		final Button two_three = (Button) findViewById(R.id.btn_second_three);
		final Button two_four = (Button) findViewById(R.id.btn_second_four);
		final Button two_five = (Button) findViewById(R.id.btn_second_five);

		final Button three_one = (Button) findViewById(R.id.btn_third_one);
		final Button three_two = (Button) findViewById(R.id.btn_third_two);
		final Button three_three = (Button) findViewById(R.id.btn_third_three);
		final Button three_four = (Button) findViewById(R.id.btn_third_four);
		final Button three_five = (Button) findViewById(R.id.btn_third_five);

		// The first button of each row starts selected to match the ratings' starting value of 1.
		one_one.setSelected(true);
		two_one.setSelected(true);
		three_one.setSelected(true);

		// One listener serves all fifteen rating buttons and picks its branch by comparing the
		// touched view with each button.
		View.OnTouchListener onTouch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// Only the press counts, so a rating changes as soon as the finger goes down.
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}

				// Each branch sets its row's rating to n and selects buttons 1 to n while clearing
				// the rest, e.g. touching two_three sets second to 3 and selects two_one to
				// two_three.
				if (view == one_one) {

					first = 1;

					one_one.setSelected(true);
					one_two.setSelected(false);
					one_three.setSelected(false);
					one_four.setSelected(false);
					one_five.setSelected(false);

				} else if (view == one_two) {

					first = 2;

					one_one.setSelected(true);
					one_two.setSelected(true);
					one_three.setSelected(false);
					one_four.setSelected(false);
					one_five.setSelected(false);

				} else if (view == one_three) {
					first = 3;

					one_one.setSelected(true);
					one_two.setSelected(true);
					one_three.setSelected(true);
					one_four.setSelected(false);
					one_five.setSelected(false);

				} else if (view == one_four) {
					first = 4;

					one_one.setSelected(true);
					one_two.setSelected(true);
					one_three.setSelected(true);
					one_four.setSelected(true);
					one_five.setSelected(false);

				} else if (view == one_five) {
					first = 5;

					one_one.setSelected(true);
					one_two.setSelected(true);
					one_three.setSelected(true);
					one_four.setSelected(true);
					one_five.setSelected(true);

				} else if (view == two_one) {

					second = 1;

					two_one.setSelected(true);
					two_two.setSelected(false);
					two_three.setSelected(false);
					two_four.setSelected(false);
					two_five.setSelected(false);

				} else if (view == two_two) {

					second = 2;

					two_one.setSelected(true);
					two_two.setSelected(true);
					two_three.setSelected(false);
					two_four.setSelected(false);
					two_five.setSelected(false);

				} else if (view == two_three) {
					second = 3;

					two_one.setSelected(true);
					two_two.setSelected(true);
					two_three.setSelected(true);
					two_four.setSelected(false);
					two_five.setSelected(false);

				} else if (view == two_four) {
					second = 4;

					two_one.setSelected(true);
					two_two.setSelected(true);
					two_three.setSelected(true);
					two_four.setSelected(true);
					two_five.setSelected(false);

				} else if (view == two_five) {
					second = 5;

					two_one.setSelected(true);
					two_two.setSelected(true);
					two_three.setSelected(true);
					two_four.setSelected(true);
					two_five.setSelected(true);

				} else if (view == three_one) {
					third = 1;

					three_one.setSelected(true);
					three_two.setSelected(false);
					three_three.setSelected(false);
					three_four.setSelected(false);
					three_five.setSelected(false);
				} else if (view == three_two) {
					third = 2;

					three_one.setSelected(true);
					three_two.setSelected(true);
					three_three.setSelected(false);
					three_four.setSelected(false);
					three_five.setSelected(false);
				} else if (view == three_three) {
					third = 3;

					three_one.setSelected(true);
					three_two.setSelected(true);
					three_three.setSelected(true);
					three_four.setSelected(false);
					three_five.setSelected(false);
				} else if (view == three_four) {
					third = 4;

					three_one.setSelected(true);
					three_two.setSelected(true);
					three_three.setSelected(true);
					three_four.setSelected(true);
					three_five.setSelected(false);
				} else if (view == three_five) {
					third = 5;

					three_one.setSelected(true);
					three_two.setSelected(true);
					three_three.setSelected(true);
					three_four.setSelected(true);
					three_five.setSelected(true);
				}

				// Returning true consumes the press, so the button's own touch handling never
				// receives it.
				return true;
			}
		};


		one_one.setOnTouchListener(onTouch);
		one_two.setOnTouchListener(onTouch);
		one_three.setOnTouchListener(onTouch);
		one_four.setOnTouchListener(onTouch);
		one_five.setOnTouchListener(onTouch);

		two_one.setOnTouchListener(onTouch);
		two_two.setOnTouchListener(onTouch);
		two_three.setOnTouchListener(onTouch);
		two_four.setOnTouchListener(onTouch);
		two_five.setOnTouchListener(onTouch);

		three_one.setOnTouchListener(onTouch);
		three_two.setOnTouchListener(onTouch);
		three_three.setOnTouchListener(onTouch);
		three_four.setOnTouchListener(onTouch);
		three_five.setOnTouchListener(onTouch);

	}
}
