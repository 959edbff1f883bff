/*
 * Plays a video whose address arrives as a string extra under VIDEO_URL, with playback controls.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talvolio.samplemeapp.R;

/**
 * Activity for preview video
 */
public class SMVideoActivity extends Activity {

    public static final String VIDEO_URL = "VideoUrl";
    private VideoView surveyVideo;
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);

        // The view must be found and the URL read before playVideo uses both.
        initialize();
        getValueFromBundle();
        playVideo(videoUrl);
    }

    private void playVideo(String videoUrl) {
        Uri uri = Uri.parse(videoUrl);
        surveyVideo.setVideoURI(uri);
        // The controller supplies play, pause and seek controls; focus is requested so it can
        // respond before playback starts.
        surveyVideo.setMediaController(new MediaController(this));
        surveyVideo.requestFocus();
        surveyVideo.start();
    }

    private void getValueFromBundle() {
        videoUrl = getIntent().getStringExtra(VIDEO_URL);
    }

    private void initialize() {
        surveyVideo = (VideoView) findViewById(R.id.surveyVideo);
    }
}
