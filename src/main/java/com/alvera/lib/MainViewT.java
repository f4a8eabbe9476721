/*
 * A SurfaceView that runs a render loop on its own thread, turns raw touch events into scene
 * actions, and changes scenes in stages. setState sets stage 1. The loop then shows progress,
 * captures the frame and releases the widgets and current scene (stage 1), calls the subclass's
 * updateScene (stage 2), and hides progress (stage 3) before returning to normal ticking and
 * drawing at stage 0. Frames and touch handling both lock on the surface holder, so a scene is not
 * ticked, drawn and touched at once. Most state is static and shared with Scene, Widget and
 * SoundManager.
 */
package com.alvera.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ProgressBar;

public abstract class MainViewT extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    //~ static data members
    public static int screenWidth, screenHeight, halfWidth, halfHeight, currentState, previousState, stage;
    public static boolean enabled = true;
    /**
     * Shared drawing target, created in the constructor and also handed to Scene.canvas.
     */
    public static ScreenCanvas renderer;
    public static SoundManager controller = new SoundManager();
    /**
     * Must be assigned before any progress bar change or back key, since sends here are not null checked.
     */
    public static Handler messageHandler; // receives the progress bar and back key messages

    static String tag = null;
    /**
     * Static, so it is shared by every instance. It is cleared by pause and set by resume.
     */
    protected static boolean running = true;
    /**
     * Records the key code of every key-down event, including Back.
     */
    static int lastKeyCode = 0;

    /**
     * Last touch point in logical coordinates, moved on each press and each dispatched drag step.
     * -1 marks that no touch has been seen yet.
     */
    Position dragStart, tempPoint;
    /**
     * Sum of the x and y gaps between the two pointers at the previous pinch event.
     */
    float lastPinchDistance;
    /**
     * lastAction holds the action last dispatched to the scene, which can be the synthetic click
     * (3) or pinch (5).
     */
    int activePointer = -1, secondPointer = -1, lastAction;

    //~ instance variables
    StartupThread scene;
    /**
     * Created on each press and dropped on release; a release is turned into a click only while it
     * reports no elapsed frames.
     */
    FrameTimer pressTimer;

    /**
     * Gates ticking and drawing during stage 0.
     */
    boolean ready = true;
    /**
     * Takes the value of currentState once a scene change finishes.
     */
    public int savedState;

    public ProgressBar progressBar;
    /**
     * The loop keeps running only while it is the thread stored here, so replacing this stops the
     * older loop after its current frame.
     */
    public volatile Thread loopThread;
    public Context context;
    public SurfaceHolder holder;
    public Scene game;
    /**
     * Per-event drag step in logical pixels, zeroed before each pointer pass; ScrollPanel reads it
     * to scroll.
     */
    public Position dragDelta = new Position();
    /**
     * Change in pinch distance divided by screenWidth. For example, a distance going from 300 to
     * 348 gives 48 / 480 = 0.1.
     */
    public float pinchDelta = 0;
    float touchScaleX = 0, touchScaleY = 0;
    boolean pinching = false;
    float[] pointerCoords = new float[2];
    boolean drawing = false;
    /**
     * Start of the previous frame, used to derive Scene.frameTime.
     */
    long lastFrameTime = System.currentTimeMillis();

    /**
     * initScene runs from this constructor, before any subclass field initializers or constructor
     * body have run.
     */
    public MainViewT(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        holder = getHolder();
        holder.addCallback(this);

        //~ Screen specifications
        ScreenCanvas.setContext(this.context);
        renderer = new ScreenCanvas();
        Flags.language = ScreenCanvas.getLanguage();
        Flags.initialized = true;

        // Fixed logical screen size; the halves are precomputed for centring.
        screenWidth = 480;
        screenHeight = 800;
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;

        setFocusable(true);

        SoundManager.init(this);

        game = null;
        // Static links through which every scene reaches this view and the shared renderer.
        Scene.mainView = this;
        Scene.canvas = renderer;
        tempPoint = new Position();
        tempPoint.posX = -1;
        dragStart = new Position();
        dragStart.posX = -1;
        dragStart.posY = -1;

        // Saved sound settings
        RecordStore options = new RecordStore();
        // The "he_cfg" record is read as a boolean (music paused) and then an int (volume), in
        // that order. Without the record, music starts paused at volume 3.
        if (options.open("he_cfg", false)) {
            SoundManager.musicPaused = options.readBoolean();
            int volume = options.readInt();
            options.close();
            SoundManager.setVolume(volume);
        } else {
            SoundManager.musicPaused = true;
            options.close();
            SoundManager.setVolume(3);
        }

        initScene();
    }

    public abstract void initScene();
    abstract public void updateScene();

    /**
     * Setting stage to 1 makes the next loop frame begin a scene change; touches are ignored until
     * stage returns to 0.
     */
    public static void setState(int s) {
        stage = 1;
        previousState = currentState;
        currentState = s;
    }

    /**
     * Message code 110 asks the handler to show the progress bar and 111 to hide it.
     */
    public static void showProgress(boolean show) {
        if (show) {
            messageHandler.sendMessage(Message.obtain(messageHandler, 110, null));
        } else {
            messageHandler.sendMessage(Message.obtain(messageHandler, 111, null));
        }
    }

    /**
     * Returns true only when the package manager knows the name. It goes through
     * ScreenCanvas.context, which the constructor sets.
     */
    public static boolean isPackageInstalled(String packagename) {
        boolean found = false;
        try {
            ScreenCanvas.context.getPackageManager().getPackageInfo(packagename, 0);
            found = true;
        } catch (PackageManager.NameNotFoundException e) {
            // false is the default value
        }
        return found;
    }

    public final void pause() {
        // The loop exits after its current frame; resume() starts a fresh thread, and a loop that
        // is no longer loopThread exits too.
        running = false;
        SoundManager.pauseAll();
        // Under the holder lock, so the scene's pause cannot interleave with a frame or a touch.
        synchronized (holder) {
            if (game != null) game.pause();
        }
    }

    public final void resume() {
        // Set before the thread starts so the new loop's first check passes.
        running = true;

        loopThread = new Thread(this);
        loopThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        switch (lastKeyCode = keyevent.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back is handed over to the message handler
                messageHandler.sendMessage(Message.obtain(messageHandler, 5, null));
                return true;
            default:
                return super.onKeyDown(keyCode, keyevent);
        }
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // Repeated and key-up events are consumed without action, so they never reach the
        // superclass.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {

        // Translates touches into scene actions; handles dragging and two-finger pinching.
        try {
            synchronized (holder) {
                // Touches are dropped entirely while a scene change is in progress.
                if (stage == 0) {
                    // Process either the first or the second pointer.
                    int pc = event.getPointerCount();
                    // At most the first two pointers are handled, each in its own pass over the
                    // same event.
                    for (int i = 0; i < pc && i < 2; i++) {

                        int action = event.getAction();
                        // Pointer down/up events are handled only in the pass whose index matches
                        // the one in the action. For example, a second finger down gives 0x105:
                        // the low bits give 5 and the shift gives 1, so pass 1 sees a plain
                        // ACTION_DOWN and pass 0 skips it.
                        if ((action & 0xF) == MotionEvent.ACTION_POINTER_DOWN) {
                            if (action >> MotionEvent.ACTION_POINTER_ID_SHIFT != i) continue;
                            action = MotionEvent.ACTION_DOWN;
                        } else if ((action & 0xF) == MotionEvent.ACTION_POINTER_UP) {
                            if (action >> MotionEvent.ACTION_POINTER_ID_SHIFT != i) continue;
                            action = MotionEvent.ACTION_UP;
                        }

                        // Converts screen pixels to logical coordinates using the same factors the
                        // loop scales the canvas by.
                        float x = event.getX(i) / ScreenCanvas.scaleX;
                        float y = event.getY(i) / ScreenCanvas.scaleY;

                        //~ Multitouch
                        if ((action & 0xF00) != 0) {
                            if ((action & 0xF) == MotionEvent.ACTION_POINTER_DOWN)
                                action = MotionEvent.ACTION_DOWN;
                            else if ((action & 0xF) == MotionEvent.ACTION_POINTER_UP)
                                action = MotionEvent.ACTION_UP;
                        }

                        // Cleared for each pass so that only a real drag step dispatches a nonzero
                        // delta.
                        dragDelta.posX = 0;
                        dragDelta.posY = 0;
                        if (action == MotionEvent.ACTION_DOWN) {
                            dragStart.posX = (int) x;
                            dragStart.posY = (int) y;
                            pinching = false;
                            pressTimer = new FrameTimer(300);
                        } else if (action == MotionEvent.ACTION_MOVE) {
                            // A move counts as a drag if the last action was a move or a pinch
                            // (5), or if it has strayed more than 20 logical pixels (x plus y)
                            // from the press. For example, a press at (100,100) and a move to
                            // (112,110) gives 12 + 10 = 22, so it drags.
                            if (lastAction == MotionEvent.ACTION_MOVE || lastAction == 0x5 || (Math.abs(dragStart.posX - x) + Math.abs(dragStart.posY - y) > 20)) {
                                //~ Check for pinch zoom on first finger
                                if (pc > 1) {
                                    if (i != 0) continue; // only the first pointer measures the pinch
                                    // Measured only in pass 0, so each move event yields a single
                                    // pinch action.
                                    float pinchDistance = Math.abs((event.getX(0) - event.getX(1)) / ScreenCanvas.scaleX) + Math.abs((event.getY(0) - event.getY(1)) / ScreenCanvas.scaleY);
                                    // The first pinch event only records the baseline and
                                    // dispatches a zero delta.
                                    if (!pinching) {
                                        pinching = true;
                                        lastPinchDistance = pinchDistance;
                                        pinchDelta = 0;
                                        action = 5;
                                    } else {
                                        pinchDelta = pinchDistance - lastPinchDistance;
                                        pinchDelta = pinchDelta / screenWidth;
                                        lastPinchDistance = pinchDistance;
                                        action = 5;
                                    }
                                } else {
                                    pinching = false;
                                    // The delta is incremental since the last dispatched move,
                                    // because dragStart follows the finger.
                                    dragDelta.posX = (int) x - dragStart.posX;
                                    dragDelta.posY = (int) y - dragStart.posY;
                                    dragStart.posX = (int) x;
                                    dragStart.posY = (int) y;
                                }
                            } else continue; // not a move yet, so a release can still click
                        } else if (action == MotionEvent.ACTION_UP) {
                            //~ A quick release right after a press becomes a click
                            if (pressTimer != null && pressTimer.elapsedFrames() <= 0 && lastAction == MotionEvent.ACTION_DOWN) action = 0x3;
                            pinching = false;
                            pressTimer = null;
                        }
                        // Widgets registered with Scene get the touch first; the current scene
                        // receives it only if none claims it.
                        if (!Scene.dispatchTouch(action, (int) x, (int) y)) game.handleTouch(action, (int) x, (int) y);
                        lastAction = action;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed and the event is still reported as consumed.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void run() {
        while (running && loopThread == Thread.currentThread()) {
            // surface used in this frame
            Canvas surf = null;
            try {
                // sleep longer while a scene change is in progress
                if (stage != 0) {
                    // Frames are slowed to one every 300 ms during a scene change; otherwise the
                    // 24 ms sleep caps the frame rate.
                    Thread.sleep(300);
                } else {
                    Thread.sleep(24);
                }
                // If lockCanvas returns null, the next dereference throws, the outer catch skips
                // the frame, and finally has nothing to post.
                surf = holder.lockCanvas(); // output surface
                // synching surface access, so threads aren't overlapped
                synchronized (holder) {
                    drawing = true;
                    // Milliseconds since the previous frame, capped at 300.
                    Scene.frameTime = (int) (System.currentTimeMillis() - lastFrameTime);
                    if(Scene.frameTime > 300) Scene.frameTime = 300; // don't let missed frames make jerky time based velocities for moving particles etc
                    lastFrameTime = System.currentTimeMillis();

                    // The surface size is read each frame; scaling the canvas lets everything draw
                    // in logical coordinates.
                    ScreenCanvas.setScreenSize(surf.getWidth(), surf.getHeight());
                    surf.scale(ScreenCanvas.scaleX, ScreenCanvas.scaleY);
                    if (stage == 0) {
                        //~ Normal play
                        if (ready) {
                            try {
                                // A tick or draw failure is logged and the buffer is still copied
                                // to the surface.
                                game.tick();
                                Scene.drawAll();

                            } catch (Exception e) {
                                Log.d("Exception", e.toString());
                            }
                            // draw the buffer to the surface
                            renderer.drawBufferTo(surf);
                        }
                    } else if (stage == 1) {
                        // First step of a scene change: show progress, dim and capture the current
                        // frame, then release every widget and the scene.
                        MainViewT.showProgress(true);
                        renderer.fillScreen(0xC0000000);
                        renderer.captureFrame();
                        scene = new StartupThread(this);
                        try {
                            for (int s = 0; s < Scene.widgets.size(); s++) {
                                ((Widget) Scene.widgets.get(s)).release();
                            }
                            Scene.widgets.clear();
                            game.release(); // Frees the scene's bitmaps
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.gc(); // Clean up images and anything else left over
                        // game stays null until updateScene assigns one in the next stage.
                        game = null;
                        stage++; //~ Sweep up current scene and any unloaded bitmaps
                    } else if (stage == 2) {
                        updateScene();
                        System.gc(); // Clean up images and anything else left over
                        stage++;
                        // Widgets see whatever scene updateScene left in game.
                        Widget.game = game;
                    } else if (stage == 3) {
                        // Last step: resume normal frames, record the new state, and free the
                        // captured frame.
                        stage = 0;
                        savedState = currentState;
                        renderer.releaseTempBitmap();
                        showProgress(false);
                    }
                }

            } catch (Exception e) {
                // the frame is skipped
            } finally {
                // give back the surface if exists
                if (surf != null) holder.unlockCanvasAndPost(surf);
            }
        }

        // Cleared so a later resume() can start a new thread, unless a new one has started already.
        if (loopThread == Thread.currentThread()) loopThread = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The empty block waits for any frame or touch holding the lock to finish before
        // returning.
        synchronized (this.holder) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
    }
}
