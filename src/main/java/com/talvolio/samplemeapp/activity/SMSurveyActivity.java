/*
 * Runs one survey: it shows a cover image with optional media, asks the questions one at a time,
 * records one answer per question and then hands the survey and its answers to a rating screen.
 * onCreate reads the survey from the intent and calls initView, which binds the views, sets up
 * audio and shows the first question. Each answer tap goes through setAnswer, which appends to the
 * answers list and either animates to the next question via animateNext or starts the rating
 * screen. The size of the answers list is the shared position that setAnswer and animateNext both
 * use as the current question index. onActivityResult passes a successful rating result on to the
 * caller and closes, and onDestroy releases any audio player.
 */
package com.talvolio.samplemeapp.activity;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.models.SMQuestion;
import com.talvolio.samplemeapp.models.SMSurvey;
import com.talvolio.samplemeapp.models.SMSurveyAnswer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SMSurveyActivity extends Activity {

    /**
     * Intent extra key for the serialized SMSurvey; SMSurveyListActivity uses it when it starts
     * this screen.
     */
    public static final String SURVEY_KEY = "SurveyKey";

    private SMSurvey survey;
    /**
     * Holds one entry per answered question, in question order, so its size is the index of the
     * question currently on screen.
     */
    private ArrayList<SMSurveyAnswer> answers;
    /**
     * Created only for surveys of type "audio" with a media path; it stays null otherwise, and is
     * reset to null when setDataSource fails or the activity is destroyed.
     */
    private MediaPlayer audioPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_questions);

        // initView dereferences the survey and its question list without a null check, so this
        // extra must be present and must hold at least one question.
        survey = (SMSurvey) getIntent().getSerializableExtra(SURVEY_KEY);
        answers = new ArrayList<>();
        initView();
    }

    private void initView() {
        ImageView surveyImage = (ImageView)findViewById(R.id.surveyImage);
        RelativeLayout yesNo = (RelativeLayout) findViewById(R.id.yesorno_btn_lay);
        yesNo.setBackgroundColor(Color.TRANSPARENT);

        final Button yes = (Button) findViewById(R.id.yesImageView);
        final Button no = (Button) findViewById(R.id.noImageView);

        final TextView question = (TextView)findViewById(R.id.questionTextView);
        final TextView answer1 = (TextView)findViewById(R.id.answerOne);
        final TextView answer2 = (TextView)findViewById(R.id.answerTwo);
        final TextView answer3 = (TextView)findViewById(R.id.answerThree);

        answer1.setFocusable(false);
        answer2.setFocusable(false);
        answer3.setFocusable(false);

        final Button oneSelect = (Button) findViewById(R.id.oneselect);
        final Button twoSelect = (Button) findViewById(R.id.twoselect);

        final ImageButton play = (ImageButton)findViewById(R.id.playBtn);
        final ImageButton pause = (ImageButton)findViewById(R.id.pauseBtn);
        play.setFocusable(false);
        pause.setFocusable(false);
        // Video and image surveys open a full-screen viewer with the media path. Otherwise the tap
        // toggles audio, swapping the alpha of the play and pause icons so exactly one of them
        // shows; with no player, the tap does nothing.
        surveyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(survey.getType() != null && survey.getType().equals("video") && survey.getMediaPath() != null) {
                    Intent intent = new Intent(SMSurveyActivity.this, SMVideoActivity.class);
                    intent.putExtra("VideoUrl",survey.getMediaPath());
                    startActivity(intent);
                }else if(survey.getType() != null && survey.getType().equals("image") && survey.getMediaPath() != null){
                    Intent intent = new Intent(SMSurveyActivity.this, SMImageActivity.class);
                    intent.putExtra("ImageUrl",survey.getMediaPath());
                    startActivity(intent);
                }else if(audioPlayer != null && !audioPlayer.isPlaying()) {
                    audioPlayer.start();
                    play.setAlpha(0f);
                    pause.setAlpha(1f);
                }else if(audioPlayer !=null) {
                    audioPlayer.pause();
                    play.setAlpha(1f);
                    pause.setAlpha(0f);
                }
            }
        });
        Picasso.with(this).load(survey.getCoverPath()).fit().centerCrop().placeholder(R.drawable.placeholder_img).into(surveyImage);

        // Both icons start hidden; only an audio survey with a working player, or a video survey,
        // shows the play icon below.
        pause.setAlpha(0f);
        play.setAlpha(0f);

        if(survey.getType() != null && survey.getType().equals("audio") && survey.getMediaPath() != null) {
            play.setAlpha(1f);
            audioPlayer = new MediaPlayer();
            // When playback ends, the icons reset to play, so the next cover tap sees a player
            // that is not playing and starts it again.
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    pause.setAlpha(0f);
                    play.setAlpha(1f);
                }
            });

            try {
                audioPlayer.setDataSource(survey.getMediaPath());
                // Preparation runs asynchronously, so this returns before the audio is ready. If
                // setDataSource throws, the error is printed, the player is released and the play
                // icon hidden, so taps no longer start an unprepared player.
                audioPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                audioPlayer.release();
                audioPlayer = null;
                play.setAlpha(0f);
            }
        }else if(survey.getType() != null && survey.getType().equals("video") && survey.getMediaPath() != null) {
            // For video the play icon is only a visual cue; the cover tap opens SMVideoActivity
            // instead of playing anything here.
            play.setAlpha(1f);
        }

        // get(0) throws on an empty question list, so a survey must contain at least one question.
        SMQuestion firstQuestion = survey.getQuestions().get(0);

        question.setText(firstQuestion.getText());

        // twoSelect shows the total and oneSelect the 1-based current number, so a five-question
        // survey starts as "1" and "5"; animateNext later updates only oneSelect.
        twoSelect.setText( new Integer(survey.getQuestions().size()).toString());
        oneSelect.setText("1");
        oneSelect.setTextColor(Color.BLACK);

        // The value 1 shows three answer fields; any other value, null included, shows yes/no.
        if(Integer.valueOf(1).equals(firstQuestion.getIs_multiple_choice())){

            // Controls are hidden by alpha and disabled rather than removed, so the layout keeps
            // its space and animateNext can fade them back in.
            yes.setAlpha(0f);
            yes.setEnabled(false);
            yes.setClickable(false);

            no.setAlpha(0f);
            no.setEnabled(false);
            no.setClickable(false);

            answer1.setAlpha(1f);
            answer1.setEnabled(true);

            answer2.setAlpha(1f);
            answer2.setEnabled(true);

            answer3.setAlpha(1f);
            answer3.setEnabled(true);

            answer1.setText(firstQuestion.getFirst_answer());
            answer2.setText(firstQuestion.getSecond_answer());
            answer3.setText(firstQuestion.getThird_answer());

        }else{
            yes.setAlpha(1f);
            yes.setEnabled(true);
            yes.setClickable(true);

            no.setAlpha(1f);
            no.setEnabled(true);
            no.setClickable(true);

            answer1.setAlpha(0f);
            answer1.setEnabled(false);

            answer2.setAlpha(0f);
            answer2.setEnabled(false);

            answer3.setAlpha(0f);
            answer3.setEnabled(false);
        }

        // The three choices record 1, 2 and 3, while yes records 1 and no records 0, so yes and
        // the first choice store the same value.
        answer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSurveyActivity.this.setAnswer(1);

            }
        });
        answer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSurveyActivity.this.setAnswer(2);
            }
        });
        answer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSurveyActivity.this.setAnswer(3);
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSurveyActivity.this.setAnswer(1);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSurveyActivity.this.setAnswer(0);
            }
        });

        ImageButton back = (ImageButton)findViewById(R.id.backButton);
        // Finishing without setting a result leaves the caller with RESULT_CANCELED, so the survey
        // list keeps this survey.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSurveyActivity.this.finish();
            }
        });
    }

    /**
     * The current question's index is always answers.size(), because each answer is appended
     * exactly once per question. For example, after 2 answers the answer just given belongs to
     * question index 2. Taps after the last question is answered are ignored.
     */
    private void setAnswer(Integer i){
        if(answers.size() == survey.getQuestions().size()) return;
        SMQuestion question = survey.getQuestions().get(answers.size());

        SMSurveyAnswer answer = new SMSurveyAnswer();
        // Each answer pairs the question id with the chosen value, taken from the question at
        // index answers.size() before the append.
        answer.setQuestion_id(question.getQuestion_id());
        answer.setAnswer(i);
        answers.add(answer);

        // When every question is answered, the rating screen starts with request code 0.
        // onActivityResult relies on that code. Audio still playing is paused first.
        if(answers.size() == survey.getQuestions().size()){
            if(audioPlayer != null && audioPlayer.isPlaying()) audioPlayer.pause();
            Intent intent = new Intent(SMSurveyActivity.this, SMSurveyRatingActivity.class);
            // This literal matches SURVEY_KEY; the rating screen receives both the survey and the
            // full answers list.
            intent.putExtra("SurveyKey", survey);
            intent.putExtra("SurveyAnswersKey", answers);

            startActivityForResult(intent, 0);
        }else{
            // The new size is the index of the next question; for example, after the first of
            // three questions is answered, next is 1.
            animateNext(answers.size());

        }
    }

    /**
     * setAnswer calls this only when 1 <= next < question count, so both get(next - 1) and
     * get(next) below are in range.
     */
    private void animateNext(final int next){
        final Button yes = (Button) findViewById(R.id.yesImageView);
        final Button no = (Button) findViewById(R.id.noImageView);
        final TextView question = (TextView)findViewById(R.id.questionTextView);
        final TextView answer1 = (TextView)findViewById(R.id.answerOne);
        final TextView answer2 = (TextView)findViewById(R.id.answerTwo);
        final TextView answer3 = (TextView)findViewById(R.id.answerThree);

        final Button oneSelect = (Button) findViewById(R.id.oneselect);

        final SMQuestion prevQuestion = survey.getQuestions().get(next - 1);
        final SMQuestion nextQuestion = survey.getQuestions().get(next);

        // A null-safe comparison of the multiple-choice flags: the controls are swapped only when
        // the flag changes. Previous null and next 1 differ, so they swap; null and null, or 1 and
        // 1, do not. 0 and null also differ, so the yes/no buttons fade out and then straight back
        // in.
        if(prevQuestion.getIs_multiple_choice() == null
                ? nextQuestion.getIs_multiple_choice() != null
                : !prevQuestion.getIs_multiple_choice().equals(nextQuestion.getIs_multiple_choice())){
            answer1.animate().alpha(0f).setDuration(300);
            answer1.setEnabled(false);

            answer2.animate().alpha(0f).setDuration(300);
            answer2.setEnabled(false);

            answer3.animate().alpha(0f).setDuration(300);
            answer3.setEnabled(false);

            yes.animate().alpha(0f).setDuration(300);
            yes.setEnabled(false);
            yes.setClickable(false);

            // Everything is disabled before the fade so that no tap lands during the transition
            // and records an answer twice.
            no.setEnabled(false);
            no.setClickable(false);

            // Only the fade of the no button carries an end action; when it finishes, the controls
            // matching the next question's type fade in over another 300 ms.
            no.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if(Integer.valueOf(1).equals(nextQuestion.getIs_multiple_choice())){
                        answer1.animate().alpha(1f).setDuration(300);
                        answer1.setEnabled(true);

                        answer2.animate().alpha(1f).setDuration(300);
                        answer2.setEnabled(true);

                        answer3.animate().alpha(1f).setDuration(300);
                        answer3.setEnabled(true);
                    }else{
                        yes.animate().alpha(1f).setDuration(300);
                        yes.setEnabled(true);
                        yes.setClickable(true);

                        no.animate().alpha(1f).setDuration(300);
                        no.setEnabled(true);
                        no.setClickable(true);
                    }
                }
            });
        }

        // The text colour fades from white to transparent in 300 ms and then, reversed, back to
        // white, 600 ms in all. The repeat callback fires at the midpoint, while the text is
        // invisible, so the new text is set unseen.
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, Color.TRANSPARENT);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                question.setTextColor((int) animation.getAnimatedValue());
                answer1.setTextColor((int) animation.getAnimatedValue());
                answer2.setTextColor((int) animation.getAnimatedValue());
                answer3.setTextColor((int) animation.getAnimatedValue());

            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Answer texts are replaced only for multiple-choice questions; yes/no questions
                // keep the button labels.
                question.setText(nextQuestion.getText());

                if(Integer.valueOf(1).equals(nextQuestion.getIs_multiple_choice())){
                    answer1.setText(nextQuestion.getFirst_answer());
                    answer2.setText(nextQuestion.getSecond_answer());
                    answer3.setText(nextQuestion.getThird_answer());
                }
            }
        });
        anim.setDuration(300);
        anim.setRepeatCount(1);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.start();

        // The counter runs the same fade out and back, from black; at the midpoint it shows next +
        // 1, so next = 1 displays "2".
        ValueAnimator anim2 = ValueAnimator.ofObject(new ArgbEvaluator(), Color.BLACK, Color.TRANSPARENT);
        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                oneSelect.setTextColor((int) animation.getAnimatedValue());
            }
        });
        anim2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                oneSelect.setText( new Integer(next + 1).toString());
            }
        });
        anim2.setDuration(300);
        anim2.setRepeatCount(1);
        anim2.setRepeatMode(ValueAnimator.REVERSE);
        anim2.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here frees the native player; the null reset keeps later code from touching a
        // released instance.
        if(audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the rating screen is passed back, and SMSurveyListActivity uses it
        // to drop the finished survey. Any other outcome closes without a result, which the caller
        // sees as RESULT_CANCELED.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        else {
            finish();
        }
    }
}
