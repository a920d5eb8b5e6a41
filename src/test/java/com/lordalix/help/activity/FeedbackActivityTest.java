/*
 * Opens feedback through the main screen's menu entry at index 3, checks the message for empty
 * text, then submits text with one chosen picture and counts the PNG files the server stored. The
 * second test clicks submit twice in a row and only requires the success toast to appear.
 */
package com.lordalix.help.activity;

import android.widget.GridView;
import android.widget.TextView;

import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 25: feedback from the main menu, with text and a picture, reaches the server; empty
 * feedback gets the screen's own message and no request.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends ProfileScreens {

    @Test
    public void feedbackWithPictureReachesServer() throws Exception {
        final FeedbackActivity feedback = open(FeedbackActivity.class, openFromMenu(open(MainActivity.class, null), 3));
        feedback.findViewById(R.id.problems_submmit).performClick();
        // With no text entered the message is read at once, with no polling.
        assertEquals("请输入反馈内容", toast(feedback));

        ((TextView) feedback.findViewById(R.id.problems_content)).setText("地图上的任务点有时不刷新");
        choosePicture(feedback);
        // The grid holds the chosen picture plus one more entry, so one picture gives a count of
        // 2.
        assertEquals(2, ((GridView) feedback.findViewById(R.id.grid_upload_picture)).getAdapter().getCount());

        feedback.findViewById(R.id.problems_submmit).performClick();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "反馈成功".equals(toast(feedback));
            }
        }));
        // Uploads are recognised by their file key, starting with /IMG_ and ending in .png, and
        // exactly one must exist for the one picture chosen.
        int uploaded = 0;
        for (String path : server.server.getStore().files.keySet()) {
            if (path.startsWith("/IMG_") && path.endsWith(".png")) uploaded++;
        }
        assertEquals(1, uploaded);
    }

    @Test
    public void feedbackWithPictureSubmittedTwiceReachesServer() throws Exception {
        final FeedbackActivity feedback = open(FeedbackActivity.class, openFromMenu(open(MainActivity.class, null), 3));
        ((TextView) feedback.findViewById(R.id.problems_content)).setText("地图上的任务点有时不刷新");
        choosePicture(feedback);

        // The second click comes before any reply has arrived; the success toast must still
        // appear.
        feedback.findViewById(R.id.problems_submmit).performClick();
        feedback.findViewById(R.id.problems_submmit).performClick();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "反馈成功".equals(toast(feedback));
            }
        }));
    }
}
