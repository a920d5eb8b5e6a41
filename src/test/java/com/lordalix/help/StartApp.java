package com.lordalix.help;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the replacement server, launches the manifest's launcher
 * activity in the APP application and follows the screens it opens; for each it prints the
 * activity and its visible texts and saves a PNG under target/start. The first launch is a first
 * run (splash, then guide, whose button leads on to the main screen); the second is a later run.
 * Not a test: surefire runs it only when asked by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File out = new File(System.getProperty("start.out", "target/start"));
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private int shot;

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer();
        out.mkdirs();
        try {
            Application app = RuntimeEnvironment.getApplication();
            for (int run = 1; run <= 2; run++) {
                System.out.println("=== launch " + run);
                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                Activity screen = follow(open(launch), true);
                View guideButton = screen.findViewById(R.id.btn_in_main);
                if (guideButton != null) {
                    guideButton.performClick();
                    follow(screen, false);
                }
                // The run ends as the user leaves the app: its screens are closed.
                for (ActivityController<? extends Activity> controller : opened) controller.pause().stop().destroy();
                opened.clear();
            }
        } finally {
            server.stop();
        }
    }

    /** Shows the given screen (if asked) and each screen it opens, and returns the last. */
    private Activity follow(Activity screen, boolean showFirst) throws Exception {
        while (true) {
            Intent next = settle();
            if (showFirst) show(screen);
            showFirst = true;
            if (next == null || next.getComponent() == null) return screen;
            screen = open(next);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Lets the main looper and the network run until a screen is started, or for AppServer's wait. */
    private Intent settle() throws Exception {
        final Intent[] next = new Intent[1];
        AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("--- " + screen.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.print(texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(out, String.format("%02d-%s.png", ++shot, screen.getClass().getSimpleName()));
        FileOutputStream stream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("    saved " + file);
    }

    private void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("    ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
