package com.alvonor.talkabout;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.alvonor.talkabout.application.TaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its Android host (README: the start command; the test command does
 * not run it). It opens the manifest's launcher activity as the launcher would, lets time pass on the main
 * looper, follows every activity that is started or finished, and writes a PNG of each screen shown to
 * target/screens/. It ends when nothing new has happened for 10 seconds of app time. The application is
 * the manifest's, TaApplication (the tests' robolectric.properties name another).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = TaApplication.class)
public class AppStart {

    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private int mShots;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(launch);
        int quiet = 0;
        while (quiet < 10 && !mStack.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            quiet++;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                show(next);
                quiet = 0;
            }
            while (!mStack.isEmpty() && mStack.peek().get().isFinishing()) {
                mStack.pop().pause().stop().destroy();
                if (!mStack.isEmpty()) {
                    mStack.peek().restart().start().resume();
                    shoot(mStack.peek().get());
                }
                quiet = 0;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void show(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = mStack.peek();
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        mStack.push(controller);
        if (below != null) {
            below.stop();
        }
        shadowOf(Looper.getMainLooper()).idle();
        shoot(controller.get());
    }

    private void shoot(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++mShots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
