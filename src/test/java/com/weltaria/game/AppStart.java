package com.weltaria.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.LauncherAct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The app's start (README, "Start"; run by JUnitCore, not by surefire): the stand-in server, the
 * launcher as the system starts it, a tap on the consent dialog's agree button, the splash, the
 * game screen; it prints what each screen shows and saves a screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GameApp.class, qualifiers = "zh-rCN")
public class AppStart {

    /** Before the Application, whose onCreate queues the in-house ads' config request. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void start() throws Exception {
        Activity act = Robolectric.buildActivity(LauncherAct.class).setup().get();
        // Runs the queued main-thread work so the consent dialog is up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        show("1-welcome", act, consent);
        AppStartTest.agree(consent);
        View content = act.findViewById(android.R.id.content);
        // Small steps: the splash comes from the server while the welcome screen's time runs.
        for (int i = 0; i < 500 && content.findViewById(100) == null && !ActManager.getInstance().isGameActExist(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        // The splash can be skipped; there is no splash shot when the game came first.
        if (!ActManager.getInstance().isGameActExist()) {
            show("2-splash", act, null);
        }
        // Up to 100 further welcome-screen steps.
        AppStartTest.await(() -> ActManager.getInstance().isGameActExist(), 100);
        show("3-game", act, null);
    }

    /** Prints the screen's texts and saves it, with the dialog over it if one shows, as target/start-<name>.png. */
    private static void show(String name, Activity act, Dialog dialog) throws Exception {
        // Idle first so queued layout and drawing are done.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = act.getWindow().getDecorView();
        System.out.println("== " + name + " (" + ActManager.getInstance().getCurrentTemplate().getClass().getSimpleName() + ")");
        print(screen);
        // Sized like the screen. createBitmap throws if the screen has not been laid out and its
        // size is 0.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            print(window);
            // Translucent black over the screen, then the dialog's window centred on it.
            canvas.drawColor(0x99000000);
            canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        String file = "target/start-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect on lossless PNG.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static void print(View view) {
        // Invisible or gone views are skipped, and their children with them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            // Newlines are flattened and long texts cut: a 200-character text prints 160
            // characters and an ellipsis.
            System.out.println("   " + (text.length() > 160 ? text.substring(0, 160) + "…" : text));
        }
        // Recurses into every child of a ViewGroup; other views end here.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
