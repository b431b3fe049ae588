/*
 * Robolectric test that walks a first launch end to end. It finds the launcher activity through
 * the package manager and runs background requests with ConnectionWork.runAll. It then uses next
 * to wait on the real clock for each screen's outgoing intent and builds the following activity
 * from it. show idles the main looper, renders the window to a PNG in target and prints every
 * visible text. ApiStandIn starts first and stops in finally, even when a step fails.
 */
package com.lorrorio.gminy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.activities.CouncilsActivity;
import com.lorrorio.gminy.api.ApiStandIn;
import com.lorrorio.gminy.services.ConnectionWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: a first launch of the app against the API stand-in, in Robolectric. It opens the
 * launcher activity as the home screen would and does the system's part (ConnectionService's
 * work, the splash's timer on the real clock), from the splash through the councils screen to the
 * main menu, saving target/start-N-screen.png and printing the texts each screen shows.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Counts screenshots so the file names come in order: start-1-splash.png, start-2-councils.png
     * and so on.
     */
    private int mShots;

    @Test
    public void start() throws Exception {
        // Started before any activity, so the first requests already find it answering.
        ApiStandIn api = ApiStandIn.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Takes the first activity answering MAIN and LAUNCHER in this package, so the test
            // follows whatever the manifest marks as the launcher.
            String name = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
            // setup drives create, start, resume and visible in one go, as a launch from the home
            // screen would.
            @SuppressWarnings("unchecked")
            ActivityController<Activity> splash = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(name), launch.setClassName(app, name)).setup();
            show(splash.get(), "splash");

            // first run: the councils screen opens over the splash once they are fetched
            ConnectionWork.runAll();
            // Fails with AssertionError if the splash opens nothing within next's roughly 10 s of
            // polling.
            Intent next = next(splash.get());
            // The splash is only paused, since it stays beneath the councils screen and comes back
            // later.
            splash.pause();
            ActivityController<CouncilsActivity> councils = Robolectric.buildActivity(CouncilsActivity.class, next).setup();
            show(councils.get(), "councils");
            ListView list = councils.get().findViewById(R.id.list_view_councils);
            // Ticks the first council row through the list's item click path, the same path a tap
            // takes.
            shadowOf(list).performItemClick(0);
            show(councils.get(), "councils-ticked");
            councils.get().findViewById(R.id.councils_btn_save).performClick();
            // Robolectric does not finish activities on its own, so the councils controller is
            // taken through pause, stop and destroy here.
            councils.pause().stop().destroy();

            // back on the splash, which opens the main menu after its download and minimum time
            // (or has opened it already, while the councils screen was open)
            boolean resumed = !splash.get().isFinishing();
            // resume and pause run only when the splash isn't finishing, so a splash that has
            // already left is just stopped and destroyed.
            if (resumed) splash.resume();
            // Runs the work queued since the councils were saved, which the splash waits for
            // before opening the menu.
            ConnectionWork.runAll();
            // Also covers an intent fired earlier, because getNextStartedActivity hands out
            // started intents in queue order.
            next = next(splash.get());
            if (resumed) splash.pause();
            splash.stop().destroy();
            // The menu is built from the splash's own intent, so its extras arrive as they would
            // in a real launch.
            ActivityController<ActivityMainMenuModulesGrid> menu = Robolectric.buildActivity(ActivityMainMenuModulesGrid.class, next).setup();
            // Work queued by the menu's startup runs before the capture, so the shot shows the
            // screen after its requests finish.
            ConnectionWork.runAll();
            show(menu.get(), "main-menu");
            menu.pause().stop().destroy();
        } finally {
            api.stop();
        }
    }

    /** The next screen the activity starts, waiting on the real clock for timers and background work. */
    private static Intent next(Activity a) throws InterruptedException {
        // 200 rounds of idle, check and a 50 ms sleep give about 10 s of real time for timers and
        // worker threads.
        for (int i = 0; i < 200; i++) {
            // Idling runs the main-looper tasks that are due, including results posted from
            // background threads, before the check.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
            // The sleep lets real-clock timers and worker threads move on; the next round idles
            // the looper again.
            Thread.sleep(50);
        }
        throw new AssertionError(a.getClass().getSimpleName() + " opened no other screen");
    }

    private void show(Activity a, String screen) throws Exception {
        // Pending layout and posted UI updates land before the capture.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The pre-increment makes the first file start-1-...; the target directory must already
        // exist, or FileOutputStream throws FileNotFoundException.
        String file = "target/start-" + (++mShots) + "-" + screen + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        // Prints the texts in view tree order, joined by " | ", after the class name and the PNG
        // path.
        System.out.println("== " + a.getClass().getSimpleName() + " (" + file + "): " + String.join(" | ", texts));
    }

    private static void texts(View v, List<String> out) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!v.isShown()) return;
        // Empty TextViews are skipped; Button extends TextView, so button labels are listed too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
