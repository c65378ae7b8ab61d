/*
 * Runs the app's launcher activity under Robolectric with native graphics, giving every
 * SurfaceView a holder that draws into one 720x1280 Bitmap guarded by a ReentrantLock. The launch
 * step finds the view and tells its holder callbacks that the surface exists. Tests then simulate
 * taps and read pixels, posted frames and the view's fields only while holding that same lock, so
 * a read never lands inside a half-drawn frame. Waits are polls that retry every 20 ms for up to
 * 60 seconds.
 */
package jp.raltarex.wuena.mypachinko2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h1280dp-mdpi", shadows = MainActivityTest.DeviceSurface.class)
public class MainActivityTest {

    /** The device's screen: a Bitmap, held by one drawer from lockCanvas until the frame is posted. */
    @Implements(SurfaceView.class)
    public static class DeviceSurface extends ShadowSurfaceView {
        /**
         * Held from lockCanvas until unlockCanvasAndPost, so locked() in the test blocks until the
         * current frame is posted.
         */
        final ReentrantLock lock = new ReentrantLock();
        final Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        int posts;
        /**
         * A set, so a thread that draws many frames counts once; the number of distinct drawing
         * threads is what the first test checks.
         */
        final Set<Thread> drawers = new HashSet<>();
        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Blocks while the test holds the lock for a read, so the drawer waits instead of
                // drawing over it.
                lock.lock();
                drawers.add(Thread.currentThread());
                // Each frame gets a new Canvas over the same Bitmap, so pixels a frame does not
                // redraw stay from earlier frames.
                return new Canvas(screen);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // Counted before unlocking, so any read under the lock sees only fully posted
                // frames.
                ++posts;
                lock.unlock();
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    Activity activity;
    MyPachinko2 view;
    DeviceSurface surface;

    @Before
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("jp.raltarex.wuena.mypachinko2");
        // The class comes from the launch intent, so the test also checks that the manifest's
        // launcher entry resolves; asSubclass throws ClassCastException if that class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Child 0 of the content frame is the view passed to setContentView; the cast fails if it
        // is some other type.
        view = (MyPachinko2) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        surface = Shadow.extract(view);
        // Each callback the view registered on the fake holder is told the surface was created, as
        // a device would do.
        for (SurfaceHolder.Callback callback : surface.holder.getCallbacks()) {
            callback.surfaceCreated(surface.holder);
        }
    }

    @Test
    public void launchDrawsTheBoardWithTheBallWaitingAtTheTop() throws Exception {
        assertEquals("MyPachinko2", activity.getTitle().toString());
        // The pixel 450 above the view's centre must be red, the ball waiting at the top.
        assertEquals(Color.RED, (int) locked(() -> surface.screen.getPixel(view.getWidth() / 2, view.getHeight() / 2 - 450)));
        assertArrayEquals(new int[11], locked(this::drawnBalls));
        assertEquals(0, view.total);

        // to the background and back: the surface is destroyed and created again, and one animation draws
        for (SurfaceHolder.Callback callback : surface.holder.getCallbacks()) {
            callback.surfaceDestroyed(surface.holder);
            callback.surfaceCreated(surface.holder);
        }
        int posted = locked(() -> surface.posts);
        await(() -> surface.posts >= posted + 3);
        // Threads that drew before the restart are dropped only after three new frames, so the
        // count that follows covers just the restarted drawing.
        locked(() -> {
            surface.drawers.clear();
            return null;
        });
        await(() -> surface.posts >= posted + 13);
        // Over ten more frames exactly one thread drew, so the restart left a single drawing loop.
        assertEquals(1, (int) locked(() -> surface.drawers.size()));
    }

    @Test
    public void tapsStartStopAndResetTheRun() throws Exception {
        tap(); // start: balls fall into the boxes, each drawn there and counted in the total
        await(() -> landed() >= 3 && landed() == view.total && Arrays.equals(counts(), drawnBalls()));

        tap(); // stop: the ball waits at the top and no box gains a ball
        int posted = locked(() -> surface.posts);
        // Two frames are allowed to pass so a frame already in progress at the tap is finished
        // before the snapshot.
        await(() -> surface.posts >= posted + 2);
        int[] stopped = locked(this::counts);
        await(() -> surface.posts >= posted + 15);
        assertArrayEquals(stopped, locked(this::counts));
        assertEquals(Color.RED, (int) locked(() -> surface.screen.getPixel(view.getWidth() / 2, view.getHeight() / 2 - 450)));

        tap(); // reset: the counts are cleared and a new run starts
        // Checked right after the tap with no wait, so the counts must be cleared while the touch
        // is handled.
        assertEquals(0, landed());
        await(() -> landed() >= 1);
    }

    @Test
    public void runEndsWhenABoxHolds17Balls() throws Exception {
        tap();
        locked(() -> {
            for (int box = 1; box <= 11; ++box) {
                // Every box is set to 16 under the lock, so no frame runs midway; the next ball to
                // land brings its box to 17.
                MyPachinko2.class.getDeclaredField("flag" + box).setInt(view, 16);
            }
            return null;
        });
        await(() -> view.flag == 3);
        int posted = locked(() -> surface.posts);
        int landedAtEnd = locked(this::landed);
        assertArrayEquals(locked(this::counts), locked(this::drawnBalls));
        await(() -> landed() > landedAtEnd); // the next ball lands, out of sight
        // No frame was posted after the run ended, though a ball kept landing.
        assertEquals(posted, (int) locked(() -> surface.posts));
    }

    void tap() {
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        activity.dispatchTouchEvent(down);
        // obtain copies down, so up has the same time and position.
        MotionEvent up = MotionEvent.obtain(down);
        up.setAction(MotionEvent.ACTION_UP);
        activity.dispatchTouchEvent(up);
    }

    int[] counts() throws Exception {
        int[] counts = new int[11];
        for (int box = 1; box <= 11; ++box) {
            counts[box - 1] = MyPachinko2.class.getDeclaredField("flag" + box).getInt(view);
        }
        return counts;
    }

    int landed() throws Exception {
        int landed = 0;
        for (int count : counts()) {
            landed += count;
        }
        return landed;
    }

    /** The red balls on the screen in each box, counted from its floor up. */
    int[] drawnBalls() {
        int[] drawn = new int[11];
        for (int box = 1; box <= 11; ++box) {
            // Box n is probed at centre - 240 + 40n: with width 720, box 1 is at x 160 and box 11
            // at x 560, 40 apart.
            int x = view.getWidth() / 2 - 240 + 40 * box;
            // Probes step up 18 pixels from height/2 + 77; with height 1280 they are y 717, 699
            // and so on, and counting stops at the first probe that is not red.
            while (surface.screen.getPixel(x, view.getHeight() / 2 + 95 - 18 * (drawn[box - 1] + 1)) == Color.RED) {
                ++drawn[box - 1];
            }
        }
        return drawn;
    }

    <T> T locked(Callable<T> read) throws Exception {
        // The same lock the drawer takes in lockCanvas, so the read falls between posted frames.
        surface.lock.lock();
        try {
            return read.call();
        } finally {
            surface.lock.unlock();
        }
    }

    void await(Callable<Boolean> state) throws Exception {
        // Checks the state under the lock every 20 ms and fails with "timed out" once 60 seconds
        // pass.
        long deadline = System.currentTimeMillis() + 60000;
        while (!locked(state)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
