/*
 * Plays a video through a MediaPlayer drawn on a SurfaceView, with an ImageView stacked above it
 * for a thumbnail, and reports progress to a listener. setVideoPath resets the player and prepares
 * it asynchronously. When it is prepared, the view sets the activity orientation, shows a
 * first-frame thumbnail for local files and starts a thread that posts the position every second
 * through a Handler. Remote sources start at once, while local ones wait for start(). Errors and a
 * missing network show a dialog whose button finishes the activity, and stop() releases the player
 * for good.
 */
package com.mivovel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivovel.R;
import com.mivovel.app.BaseActivity;
import com.mivovel.io.IOUtils;
import com.mivovel.window.interaction.InteractionDialog;

import java.io.IOException;

public class VideoView extends FrameLayout {
    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;

    private String mPath;
    private OnPlayListener mOnPlayingListener;
    /**
     * Raised by each start(); onResume only checks whether it is above zero, meaning playback has
     * begun at least once.
     */
    private int                mPlayedCount;
    /**
     * Replaced on each prepare after killThread stops the old one, so only one poller posts
     * positions.
     */
    private PlayingThread      thread;
    /**
     * Added after the surface so it draws on top; it shows the thumbnail until start() clears it.
     */
    private ImageView           mImage;

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MediaPlayer getMediaPlayer(){
        return mMediaPlayer;
    }

    private void init(Context context) {
        mMediaPlayer = new MediaPlayer();
        mSurfaceView = new SurfaceView(context);
        SurfaceHolder mSurfaceHolder = mSurfaceView.getHolder();
        // Needed on old Android versions for MediaPlayer to push frames into the surface.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mImage.setAdjustViewBounds(true);
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The display is bound only once the surface exists; before that there is nothing
                // to draw on.
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Assumes the view lives in a BaseActivity; any other context throws
                // ClassCastException here.
                BaseActivity mBaseActivity = ((BaseActivity) getContext());

                // A wider video such as 1920x1080 passes 1; a square or tall one such as 1080x1080
                // passes 0.
                if (mp.getVideoWidth() > mp.getVideoHeight())
                    mBaseActivity.setOrientation(1);
                else
                    mBaseActivity.setOrientation(0);

                // Null for non-local paths, which leaves the image empty.
                Bitmap bitmap = getBitmapsFromVideo();
                mImage.setImageBitmap(bitmap);

                killThread();
                thread = new PlayingThread();
                thread.start();

                if (mOnPlayingListener != null)
                    mOnPlayingListener.onPrepared();

                // Remote streams play as soon as they are prepared; local files stay on their
                // thumbnail until start() is called.
                if (!IOUtils.get().isLocalFile(mPath))
                    start();
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                final Context context = VideoView.this.getContext();
                final InteractionDialog dialog = new InteractionDialog(context);
                dialog.setBackble(false);
                dialog.setRightBtnText(context.getString(R.string.sure));
                dialog.setMessageText(getContext().getString(R.string.play_error));
                dialog.setOnRightListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                });
                dialog.show();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Ends position polling; a new poller starts only at the next prepare.
                        killThread();
                    }
                }
        );
        addView(mSurfaceView);
        addView(mImage);
    }

    public boolean isPlaying(){
        return mMediaPlayer.isPlaying();
    }

    public void setVideoPath(final String path) throws IOException {
        // Local paths skip the network check; remote paths need an available network.
        if(IOUtils.get().isLocalFile(path) || IOUtils.get().isNetworkAvailable()){

            if(mOnPlayingListener != null)
                mOnPlayingListener.onStartonPrepar();

            this.mPath = path;
            // reset returns the player to idle, so setDataSource is legal even when a source was
            // set before. onPrepared runs later, after prepareAsync.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.prepareAsync();
        } else {
            final Context context = getContext();
            final InteractionDialog dialog = new InteractionDialog(context);
            dialog.setBackble(false);
            dialog.setRightBtnText(context.getString(R.string.sure));
            dialog.setMessageText(context.getString(R.string.not_network_no_play_inline_video));
            dialog.setOnRightListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ((Activity) context).finish();
                }
            });
            dialog.show();
        }
    }

    public void setOnPlayListener(OnPlayListener onPlayingListener) {
        this.mOnPlayingListener = onPlayingListener;
    }

    public void start() {
        // Resumes through onResume also count.
        mPlayedCount++;
        mImage.setImageBitmap(null);
        mMediaPlayer.start();
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    public void stop(){
        // Joining before release keeps the poller from calling getCurrentPosition on a released
        // player; an interrupted join is ignored.
        killThread();
        if(thread != null){
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }

        mMediaPlayer.stop();
        // No new MediaPlayer is created after this, so the view cannot play again.
        mMediaPlayer.release();
    }

    private void killThread(){
        if(thread != null && thread.isAlive()){
            // Both steps are needed: interrupt wakes the sleep, but run swallows the exception, so
            // the loop ends only once the flag is false.
            thread.isRuning = false;
            thread.interrupt();
        }
    }

    public void onPause(){
        pause();
    }

    public void onResume(){
        // A local file that was never started stays paused.
        if(mPlayedCount > 0)
            start();
    }

    private class PlayingThread extends Thread{
        private boolean isRuning = true;

        public PlayingThread(){
        }

        @Override
        public void run() {
            while(isRuning){
                try {
                    // Each pass sleeps one second, then sends the position in milliseconds as arg1
                    // with what 0. An interrupt during the sleep skips that send.
                    PlayingThread.sleep(1000);
                    Message msg = new Message();
                    msg.arg1 = mMediaPlayer.getCurrentPosition();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private boolean isSeek;

    public boolean isSeek() {
        return isSeek;
    }


    public void setSeek(boolean isSeek) {
        this.isSeek = isSeek;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so listener
     * callbacks run there and can touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(mOnPlayingListener != null){
                // While a seek is under way, positions are dropped and queued what-0 messages are
                // removed, so old progress does not override the seek.
                if(!isSeek())
                    mOnPlayingListener.onPlaying(msg.arg1);
                else
                    removeMessages(0);
            }
        }
    };

    /**
     * 获取视频的缩略图（仅限本地文件）
     *
     * @return 视频开头最近的关键帧，非本地文件时为 null
     */
    public Bitmap getBitmapsFromVideo() {
        Bitmap bitmap = null;
        if(!IOUtils.get().isLocalFile(mPath))
            return null;

        // 获取视频的缩略图
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(mPath);
        bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try {
            // A failed release is ignored so that the frame is still returned.
            retriever.release();
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * onStartonPrepar fires before preparation starts, onPrepared after it ends, and onPlaying
     * about once per second with the position in milliseconds.
     */
    public interface OnPlayListener{
        public void onPlaying(int milliseconds);
        public void onPrepared();
        public void onStartonPrepar();
    }
}
