/*
 * Tests DynamicDrawable, HeavyDrawable and SyncTaskThread from the test thread while their loads
 * run on other threads. drawnPixel draws a drawable into a 10x10 bitmap and reads the centre,
 * which is how each test sees what is shown. Colors takes its next colour from the loads counter
 * each time updateDrawable runs, so the number of loads decides the colour. The heavy test uses
 * the same counter to record which thread loaded. Waits poll with a 1 ms sleep up to 1000 times,
 * so a load that never comes fails an assertion instead of hanging.
 */
package com.ss.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

/** DynamicDrawable, and HeavyDrawable with SyncTaskThread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundDrawablesTest {
    // held here, as a drawable holds its view weakly
    private final View view = new View(RuntimeEnvironment.getApplication());
    /**
     * Written from load threads, hence volatile; JUnit makes a new instance per test, so it starts
     * at 0 in each.
     */
    private volatile int loads;

    private static int drawnPixel(Drawable d) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 10, 10);
        d.draw(new Canvas(bitmap));
        return bitmap.getPixel(5, 5);
    }

    /** Loads a drawable of the next colour whenever stale. */
    private class Colors extends DynamicDrawable {
        private final int[] colors;
        private volatile Drawable current;
        volatile boolean stale = true;

        Colors(int... colors) {
            this.colors = colors;
            // Becoming the shared view's background attaches the drawable; a later instance
            // replaces the earlier one there.
            view.setBackground(this);
        }

        @Override
        protected Drawable getCurrentDrawable() {
            return current;
        }

        @Override
        protected String getPreloadedKey() {
            return "colors";
        }

        @Override
        protected boolean updateDrawable(Context context) {
            stale = false;
            // Uses the load count as the index: with (RED, BLUE) the first load gives RED and the
            // second BLUE, so the array needs one entry per load.
            current = new ColorDrawable(colors[loads++]);
            // Returning true reports that a new drawable is ready.
            return true;
        }

        @Override
        protected boolean shouldUpdate() {
            return stale;
        }

        @Override
        protected long getNextUpdateDelay() {
            return 1000;
        }

        @Override
        protected void trimCurrentDrawable(Context context) {
        }

        /** Draws, waits for the load that starts, and draws again. */
        int drawLoaded() throws InterruptedException {
            // References are compared, so any newly loaded drawable ends the wait, even one of the
            // same colour.
            Drawable before = current;
            // This first draw is what starts the load while stale is true.
            drawnPixel(this);
            for (int i = 0; i < 1000 && current == before; i++)
                Thread.sleep(1);
            return drawnPixel(this);
        }
    }

    @Test
    public void dynamicLoadsWhenStaleAndSharesTheLastDrawableOfItsKey() throws Exception {
        Colors colors = new Colors(Color.RED, Color.BLUE);
        assertEquals(Color.RED, colors.drawLoaded());
        colors.stale = true;
        assertEquals(Color.BLUE, colors.drawLoaded());
        // a new instance draws that until it loads its own
        Colors later = new Colors();
        later.stale = false;
        assertEquals(Color.BLUE, drawnPixel(later));
    }

    /** A task pushed just as the worker finds the queue empty still runs. */
    @Test
    public void aTaskPushedAsTheWorkerFinishesStillRuns() throws Exception {
        SyncTaskThread thread = new SyncTaskThread();
        for (int i = 0; i < 2000; i++) {
            CountDownLatch first = new CountDownLatch(1), second = new CountDownLatch(1);
            thread.push(task(first));
            assertTrue("push " + i, first.await(1, TimeUnit.SECONDS));
            // the next push comes a little later each time, up to 100 microseconds
            for (long end = System.nanoTime() + i % 200 * 500; System.nanoTime() < end; )
                Thread.onSpinWait();
            thread.push(task(second));
            assertTrue("push " + i, second.await(1, TimeUnit.SECONDS));
        }
    }

    private static SyncTaskThread.SyncTask task(CountDownLatch ran) {
        return new SyncTaskThread.SyncTask() {
            @Override
            public void preRunInBackground() {
                // Counting down in preRunInBackground shows the task reached the worker; run does
                // nothing.
                ran.countDown();
            }

            @Override
            public void run() {
            }
        };
    }

    @Test
    public void heavyLoadsOnceAwayFromTheMainThreadAndDrawsWhenReady() throws Exception {
        Thread main = Thread.currentThread();
        HeavyDrawable heavy = new HeavyDrawable() {
            @Override
            protected Drawable loadDrawable(Context c) {
                // A load on the main thread adds 100, so loads == 1 proves exactly one load, and
                // off the main thread.
                loads += Thread.currentThread() == main ? 100 : 1;
                return new ColorDrawable(Color.RED);
            }
        };
        view.setBackground(heavy);
        // The alpha set before loading must still apply to the loaded drawable, giving 0x80FF0000
        // instead of opaque red.
        heavy.setAlpha(0x80);
        // Before the load ends nothing is drawn, so the pixel stays fully transparent.
        assertEquals(0, drawnPixel(heavy));
        // The loop ends once getOpacity is no longer 0, which it is only before loading.
        for (int i = 0; i < 1000 && heavy.getOpacity() == 0; i++)
            Thread.sleep(1);
        // Runs the main-thread step that makes the loaded drawable current.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0x80FF0000, drawnPixel(heavy));
        assertEquals(1, loads);
    }
}
