/*
 * Drives Gesture with MotionEvents it builds itself and logs what the listener receives. Gesture
 * is initialised with a Handler on the main looper and the values 20 and 300; the tap test shows a
 * 300 ms wait for further taps. Results are posted to that handler, so nothing reaches the log
 * until advance runs the main looper.
 */
package com.ss.utils;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

/** Instrumented for System.currentTimeMillis to follow Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ss.utils")
public class GestureTest {
    private final List<String> log = new ArrayList<>();
    private final Gesture.GestureListener listener = new Gesture.GestureListener() {
        @Override
        public void onGesture(String code) {
            log.add(code);
        }

        @Override
        public boolean hasMultiTapAction() {
            // Returning true makes Gesture count repeated taps and report them through onMultiTap.
            return true;
        }

        @Override
        public void onMultiTap(int count) {
            log.add("taps " + count);
        }
    };
    private final Gesture gesture = new Gesture();

    {
        // An instance initializer runs after the field initializers above it, so gesture and
        // listener already exist.
        gesture.initialize(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), 20, 300, listener);
    }

    private void touch(int action, float x, float y) {
        // Every event has time 0 and one pointer; only the action and position vary.
        gesture.onDispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Touches each (x, y) in turn: down at the first, up at the last. */
    private void stroke(float... xy) {
        for (int i = 0; i < xy.length; i += 2)
            touch(i == 0 ? ACTION_DOWN : i == xy.length - 2 ? ACTION_UP : ACTION_MOVE, xy[i], xy[i + 1]);
    }

    private static void advance(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap() {
        stroke(100, 100, 100, 100);
        // A tap also posts the single-tap action, which acts only if no further tap follows.
        gesture.postSingleTapAction(() -> log.add("tap"));
    }

    @Test
    public void strokeBecomesADirectionCodePostedOnUp() {
        // A move of (50, 5) gives r, then (5, 55) gives d, and the last small move adds nothing,
        // so the code is "rd".
        stroke(100, 100, 150, 105, 155, 160, 160, 170);
        assertTrue(log.isEmpty());
        advance(0);
        // the larger axis decides, and a reversal counts from the farthest point
        stroke(0, 0, 30, -25, 100, -25, 70, -25, 70, -50, 70, -50);
        advance(0);
        assertEquals(List.of("rd", "rlu"), log);
    }

    @Test
    public void cancelsDropTheGesture() {
        touch(ACTION_DOWN, 0, 0);
        touch(ACTION_MOVE, 0, 30);
        // Blocking d while moving down clears the code gathered so far.
        gesture.cancelGestureWith('d');
        assertEquals("", gesture.getCode());
        touch(ACTION_UP, 0, 60);
        // a blocked direction drops the whole gesture
        touch(ACTION_DOWN, 0, 0);
        gesture.cancelGestureWith('r');
        touch(ACTION_MOVE, 0, 30);
        // The move to the right is blocked, so the whole gesture is dropped at the up.
        touch(ACTION_UP, 40, 30);
        advance(0);
        // a cancel after the up drops the posted call
        stroke(0, 0, 0, 30);
        // The cancel arrives after the up has posted its call, and that call is dropped.
        touch(ACTION_CANCEL, 0, 30);
        advance(0);
        assertTrue(log.isEmpty());
    }

    @Test
    public void tapsAreCountedAndOnlyALoneTapActs() {
        tap();
        advance(100);
        tap();
        advance(100);
        tap();
        // 299 ms after the third tap nothing is reported; one more millisecond reports the count
        // of 3.
        advance(299);
        assertTrue(log.isEmpty());
        advance(1);
        assertEquals(List.of("taps 3"), log);
        tap();
        // A lone tap runs its single-tap action once the 300 ms pass.
        advance(300);
        assertEquals(List.of("taps 3", "tap"), log);
    }
}
