/*
 * Plays the device under Robolectric. boot resets the game's statics and builds MainActivity with
 * a Screen holder, so every frame draws into one bitmap. run reads commands line by line from the
 * file named by the "commands" system property. command turns each into touches, keys, dialog
 * clicks, lifecycle calls, handler messages, package installs, restarts or screenshots, and report
 * then prints toasts, started intents, dialog changes, the progress bar and the current scene.
 * Game time passes only inside idle, which sleeps in real time and drains the main looper that the
 * loop thread posts to.
 */
package com.alvera.gemstyle;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.alvera.lib.MainViewT;
import com.alvera.lib.Scene;
import com.alvera.lib.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The device, played by Robolectric: a 480x800 screen under MainViewT's own frame loop, media
 * info for MediaPlayer, the apps the device has, and input read from a command file (see the
 * README). After each command it prints what shows outside the game surface.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    /**
     * Every frame draws here through Screen; the shot command and the tests' pixel reads take
     * their data from this bitmap.
     */
    final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    ActivityController<MainActivity> controller;
    MainActivity activity;
    PrintStream out = System.out;
    /**
     * The toast count at the last report, so that each toast is printed only once.
     */
    int toasts;
    /**
     * The dialog and its showing state at the last report; a dialog is printed again only when a
     * different one appears or it opens or closes.
     */
    Dialog dialog;
    boolean dialogShowing;
    Intent started; // the last intent started

    @Test
    public void run() throws Exception {
        boot();
        // read as it comes, so that the file may be a pipe fed by hand
        try (BufferedReader commands = Files.newBufferedReader(Paths.get(System.getProperty("commands")))) {
            for (String line; (line = commands.readLine()) != null; ) {
                // Blank lines and lines that begin with # are skipped, and the rest are trimmed
                // before they are parsed.
                if (!line.trim().isEmpty() && !line.startsWith("#")) command(line.trim());
            }
        }
        close();
    }

    /** Starts the app as a new process would: its statics as they begin, then the activity. */
    GameHost boot() {
        // Statics live on in the same JVM after an activity ends, so every one the game reads at
        // start is set back as a new process would find it; otherwise a restart or the next test
        // would see the last run's scene, scores and Facebook objects.
        MainViewT.stage = MainViewT.currentState = 0;
        Scene.widgets.clear();
        ScoreStore.currentScore = ScoreStore.savedScore = ScoreStore.pendingScore = 0;
        ScoreStore.facebookScore = ScoreStore.dragCount = 0;
        SoundManager.soundEnabled = true;
        Utility.facebook = null;
        Utility.asyncRunner = null;
        Utility.imageCache = null;
        // Robolectric's MediaPlayer needs media info for each source it plays; every source gets a
        // 60-second duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        // The holder is swapped after create and before start and resume, so the frame loop
        // started on resume draws into Screen.
        activity.mainView.holder = new Screen();
        controller.start().postCreate(null).resume().visible();
        report("start");
        return this;
    }

    /**
     * Stops the frame loop, as the activity's pause does, and waits for its threads to end: the
     * activity starts one on resume and another when its window gains focus.
     */
    void close() throws InterruptedException {
        controller.pause();
        // Each join waits at most 2 s, so a loop that does not end cannot hang the run.
        for (Thread thread : loops()) thread.join(2000);
        SoundManager.stopAll();
    }

    /** The threads that run MainViewT's frame loop. */
    static List<Thread> loops() {
        // A thread counts as a loop if any frame of its stack is in MainViewT at this moment;
        // GameTest uses the count to check that only one loop runs.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().equals(MainViewT.class.getName()))).collect(Collectors.toList());
    }

    void command(String line) throws Exception {
        // word keeps at most three parts, so a message's text keeps its spaces in word[2]; n
        // splits every field, for the numeric arguments.
        String[] word = line.split("\\s+", 3);
        String[] n = line.split("\\s+");
        switch (word[0]) {
            case "wait":
                idle(Integer.parseInt(n[1]));
                break;
            case "tap":
                // A tap is a down and an up at the same point, with no move between.
                touch(MotionEvent.ACTION_DOWN, Integer.parseInt(n[1]), Integer.parseInt(n[2]));
                touch(MotionEvent.ACTION_UP, Integer.parseInt(n[1]), Integer.parseInt(n[2]));
                idle(100);
                break;
            case "drag":
                drag(Integer.parseInt(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3]), Integer.parseInt(n[4]));
                break;
            case "key": // back is the only key the game reads
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                idle(100);
                break;
            case "dialog":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton("yes".equals(word[1])
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                idle(100);
                break;
            case "pause":
                controller.pause();
                idle(100);
                break;
            case "resume":
                controller.resume();
                idle(100);
                break;
            case "msg":
                MainActivity.mainHandler.sendMessage(Message.obtain(MainActivity.mainHandler,
                        Integer.parseInt(word[1]), word.length > 2 ? word[2] : null));
                idle(100);
                break;
            case "install":
                // A bare PackageInfo is enough for the shadow package manager to report the app as
                // installed.
                PackageInfo app = new PackageInfo();
                app.packageName = word[1];
                app.applicationInfo = new ApplicationInfo();
                app.applicationInfo.packageName = word[1];
                shadowOf(activity.getPackageManager()).installPackage(app);
                break;
            case "restart": // the process ends and the app starts again; the device keeps its files
                close();
                boot();
                break;
            case "shot":
                // Frames draw under the holder's lock, so holding it keeps a frame from writing
                // into the bitmap while it is compressed.
                synchronized (activity.mainView.holder) {
                    try (FileOutputStream file = new FileOutputStream(word[1])) {
                        screen.compress(Bitmap.CompressFormat.PNG, 100, file);
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + line);
        }
        // Every known command ends with a report; an unknown one throws before it gets here.
        report(line);
    }

    /** Lets real time pass while the main looper runs what the loop thread posts to it. */
    void idle(int millis) throws InterruptedException {
        // The do-while runs at least once, so even idle(0) sleeps 10 ms and drains the looper
        // once; each round advances the looper's clock by the same 10 ms that really passed.
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (System.currentTimeMillis() < end);
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatch has returned, so it must not be kept after
        // this.
        event.recycle();
    }

    /** A finger that moves in 15-pixel steps, one every 30 ms, and rests before it lifts. */
    void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // The step count is the Manhattan distance over 15, at least 1: drag 240 500 240 250 gives
        // 250 / 15 = 16 steps. Because i / steps reaches 1 at the last step, the final move lands
        // exactly on x2, y2.
        int steps = Math.max(1, (Math.abs(x2 - x1) + Math.abs(y2 - y1)) / 15);
        for (int i = 1; i <= steps; i++) {
            idle(30);
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        // The finger holds still for 300 ms at the end point before it lifts.
        idle(300);
        touch(MotionEvent.ACTION_UP, x2, y2);
        idle(100);
    }

    void report(String line) {
        StringBuilder text = new StringBuilder("> ").append(line).append('\n');
        // Only the latest toast's text is printed, so if two toasts come during one command, only
        // the second shows.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            text.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        Intent intent;
        // Drains every activity started since the last report, and keeps the last of them in
        // started for the tests.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            started = intent;
            text.append("  intent: ").append(intent.getAction()).append(' ').append(intent.getComponent())
                    .append(' ').append(intent.getData());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    // Byte-array extras are printed as text, as the store URI extra is one.
                    text.append(' ').append(key).append('=').append(value instanceof byte[] ? new String((byte[]) value) : value);
                }
            }
            text.append('\n');
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog is printed only if it is a new one or its showing state has changed since the
        // last report.
        if (latest != null && (latest != dialog || latest.isShowing() != dialogShowing)) {
            dialog = latest;
            dialogShowing = latest.isShowing();
            ShadowAlertDialog alert = shadowOf((AlertDialog) latest);
            text.append("  dialog: ").append(alert.getTitle()).append(" / ").append(alert.getMessage())
                    .append(dialogShowing ? " (showing)" : " (closed)").append('\n');
        }
        Scene game = activity.mainView.game;
        text.append("  progress: ").append(progressShown() ? "shown" : "hidden")
                .append("  screen: ").append(game == null ? "(changing)" : game.getClass().getSimpleName());
        out.println(text);
    }

    boolean progressShown() {
        return activity.findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE;
    }

    /** The device's screen: every frame draws into one 480x800 bitmap. */
    final class Screen implements SurfaceHolder {
        /**
         * Each lock hands out a fresh Canvas on the same bitmap, so unlockCanvasAndPost has
         * nothing left to do.
         */
        @Override public Canvas lockCanvas() { return new Canvas(screen); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        /**
         * The frame loop sizes its drawing from this 480x800 rectangle.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 480, 800); }
        @Override public Surface getSurface() { return null; }
        @Override public boolean isCreating() { return false; }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }
}
