/*
 * Full-screen preview screen for one video file whose path arrives in the intent. It offers
 * play/pause, a seek bar with elapsed and total time, and an optional confirm button that sends
 * the path back to a gallery list. Setup runs in two stages: onCreatePre reads the config and
 * inflates the layout, then onViewCreated binds the views and loads the video. The VideoView
 * drives the UI through OnPlayListener callbacks that feed the seek bar, and the seek bar pushes
 * positions back into the player only while the user drags it. A tap on the video slides the
 * bottom control panel in or out.
 */
package com.mivovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.mivovel.R;
import com.mivovel.app.BaseActivity;
import com.mivovel.enumerate.AnimationType;
import com.mivovel.io.StringUtils;
import com.mivovel.utils.Log;
import com.mivovel.view.TextView;
import com.mivovel.view.VideoView;
import com.mivovel.view.VideoView.OnPlayListener;
import com.mivovel.window.interaction.InteractionDialog;

import java.io.IOException;
import java.util.ArrayList;

public class VideoPreviewActivity extends BaseActivity implements OnClickListener, OnSeekBarChangeListener, OnPlayListener {

    private TextView tvTime;
    private SeekBar mProgressBar;
    private ImageView btnPlay;
    private VideoView mVideoView;
    private TextView btnSure;

    /**
     * Path of the video, read from the intent_data extra; it is also the value broadcast when the
     * user confirms.
     */
    private String mPath;

    /**
     * Preview options shared with the image preview screen; never null after onCreatePre, because
     * a missing extra falls back to a default Config.
     */
    private ImagePreviewActivity.Config mConfig;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        mConfig = (ImagePreviewActivity.Config) getIntent().getSerializableExtra("config");
        if (mConfig == null) {
            mConfig = new ImagePreviewActivity.Config();
        }
        setTranslucentStatus();
        setContentView(R.layout.f_activity_simple_video_preview);
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, true);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        mPath = getIntent().getStringExtra("intent_data");

        mVideoView = (VideoView) findViewById(R.id.videoview);
        mProgressBar = (SeekBar) findViewById(R.id.progress);
        mProgressBar.setOnSeekBarChangeListener(this);
        btnPlay = (ImageView) findViewById(R.id.play);
        tvTime = (TextView) findViewById(R.id.time);
        btnSure = (TextView) findViewById(R.id.sure);
        btnSure.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        mVideoView.setOnPlayListener(this);
        // If the path can't be opened, the conner panel is hidden and a dialog that back can't
        // dismiss is shown; its button closes the dialog and finishes the activity. The early
        // return skips every step below, so in that case the sure button and the tap toggle are
        // never set up.
        try {
            mVideoView.setVideoPath(mPath);
        } catch (IOException e) {
            findViewById(R.id.conner).setVisibility(View.GONE);
            final InteractionDialog dialog = new InteractionDialog(this);
            dialog.setBackble(false);
            dialog.setRightBtnText(getString(R.string.sure));
            dialog.setMessageText(getString(R.string.not_support_video));
            dialog.setOnRightListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
            e.printStackTrace();
            return;
        }
        hideStateBar();
        // GalleryType NONE makes the preview view-only, so there is nothing to confirm and the
        // button is removed from the layout.
        if (mConfig.getGalleryType() == ImagePreviewActivity.GalleryType.NONE) {
            btnSure.setVisibility(View.GONE);
        } else {
            btnSure.setText(mConfig.getSureText());
        }
        // Toggles the conner panel: when visible it becomes invisible and slides down by its own
        // height (0 to 1.0 of itself) over 120 ms; otherwise it becomes visible and slides up from
        // that offset back to 0.
        mVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View conner = findViewById(R.id.conner);
                if (conner.getVisibility() == View.VISIBLE) {
                    conner.setVisibility(View.INVISIBLE);
                    Animation animation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0f,
                            Animation.ABSOLUTE, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 1.0f);
                    animation.setDuration(120);
                    conner.startAnimation(animation);
                } else {
                    conner.setVisibility(View.VISIBLE);
                    Animation animation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0f,
                            Animation.ABSOLUTE, 0f,
                            Animation.RELATIVE_TO_SELF, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0f);
                    animation.setDuration(120);
                    conner.startAnimation(animation);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The horizontal side animation runs in its closing form (false) after the default back
        // handling.
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stop();
    }

    @Override
    protected void onPause() {
        mVideoView.onPause();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else {
                mVideoView.start();
            }
            // The icon is chosen from the player state after the toggle, so it shows pause while
            // playing and play while stopped.
            btnPlay.setImageResource(mVideoView.isPlaying() ? R.drawable.f_ic_player_pause
                    : R.drawable.f_ic_player_play);
        } else if (v.getId() == R.id.sure) {
            // The result is a one-element list under intent_data, delivered by a broadcast with
            // the GalleryListActivity_broadcast_selected action rather than as an activity result.
            Intent intent = new Intent();
            ArrayList<String> data = new ArrayList<>();
            data.add(mPath);
            intent.putExtra("intent_data", data);
            sendBroadcastMessage(intent, "GalleryListActivity_broadcast_selected");
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Progress is in milliseconds, because onPlaying sets the max to the duration. isSeek is
        // true only between start and stop of a drag, so progress set by onPlaying never seeks
        // back into the player.
        if (mVideoView.isSeek()) {
            mVideoView.getMediaPlayer().seekTo(progress);
        }
        // Example: progress 65000 with max 180000 shows formatTime(65) + "/" + formatTime(180).
        String time = StringUtils.formatTime(progress / 1000);
        tvTime.setText(time + "/" + StringUtils.formatTime(mProgressBar.getMax() / 1000));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mVideoView.setSeek(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mVideoView.setSeek(false);
    }

    @Override
    public void onPlaying(int position) {
        Log.i("mVideoView.getMediaPlayer().getDuration() = " + mVideoView.getMediaPlayer().getDuration());
        // The max is reset to the duration on every playback tick, so it is in place before the
        // position is applied.
        mProgressBar.setMax(mVideoView.getMediaPlayer().getDuration());
        mProgressBar.setProgress(position);
        btnPlay.setImageResource(mVideoView.isPlaying() ? R.drawable.f_ic_player_pause
                : R.drawable.f_ic_player_play);
    }

    /**
     * onStartonPrepar shows the loading view while the player prepares, and onPrepared hides it
     * again.
     */
    @Override
    public void onPrepared() {
        findViewById(R.id.loading).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartonPrepar() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }
}
