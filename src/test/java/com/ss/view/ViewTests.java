/*
 * Static helpers shared by the view tests. layout gives a view an exact size; idle runs the paused
 * main looper forward, and SystemClock follows it, so touch and drag events carry times that match
 * the tasks run between them. at and values read an Animation's matrix at a chosen time, and draw
 * renders a laid-out view into a bitmap. ShadowCamera3d stands in for android.graphics.Camera in
 * tests that register it as a shadow.
 */
package com.ss.view;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.function.Consumer;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the view tests: layout, the main looper's clock, touches and pixels.
 */
final class ViewTests {
    private ViewTests() {
    }

    static <T extends View> T layout(T v, int w, int h) {
        // EXACTLY specs make the view take w by h whatever size it would ask for.
        v.measure(makeMeasureSpec(w, EXACTLY), makeMeasureSpec(h, EXACTLY));
        v.layout(0, 0, w, h);
        return v;
    }

    /** Moves the clock on by ms, running what falls due. */
    static void idle(long ms) {
        // Runs every task due within the next ms and moves SystemClock.uptimeMillis on by the same
        // amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static boolean touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal; the result is whether the view handled the event.
        return v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        drag(v::dispatchTouchEvent, x0, y0, x1, y1);
    }

    /** A slow drag: down, four moves 50 ms apart, a rest so that no fling follows, up. */
    static void drag(Consumer<MotionEvent> target, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        // Seven events: the down at i 0, moves at i 1 to 4 every 50 ms reaching a quarter, half,
        // three quarters and the end, another move at the end after 200 ms, then the up at once. A
        // drag from x 10 to 110 moves through 35, 60, 85, 110 and 110.
        for (int i = 0; i <= 6; i++) {
            idle(i == 0 || i == 6 ? 0 : i == 5 ? 200 : 50);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Capping i at 4 keeps the last move and the up on the end point.
            float f = Math.min(i, 4) / 4f;
            target.accept(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
    }

    /** The view's animation, started at time 0 unless it has started, at the given time. */
    static Transformation at(View v, long time) {
        Animation a = v.getAnimation();
        // An animation not yet started is sized to the view, with the view also as parent, and
        // started at 0, so time counts from its start.
        if (!a.isInitialized()) {
            a.initialize(v.getWidth(), v.getHeight(), v.getWidth(), v.getHeight());
            a.setStartTime(0);
        }
        Transformation t = new Transformation();
        a.getTransformation(time, t);
        return t;
    }

    static float[] values(Transformation t) {
        float[] m = new float[9];
        // The nine entries of the 3 by 3 matrix, row by row.
        t.getMatrix().getValues(m);
        return m;
    }

    static Bitmap draw(View v) {
        // Bitmap.createBitmap throws on a zero width or height, so the view must already be laid
        // out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Robolectric has no native side for android.graphics.Camera: its matrix is always the
     * identity. This one turns and moves a 3D matrix (rows of x, y, z and offset) and projects it
     * from the camera's z, in inches of 72 points.
     */
    @Implements(Camera.class)
    public static class ShadowCamera3d {
        /**
         * One saved matrix per save(), taken back by restore(); ArrayDeque.pop throws if restore()
         * comes without a save.
         */
        private final ArrayDeque<float[]> saved = new ArrayDeque<>();
        /**
         * Three rows of four: the x, y and z coefficients, then the offset; it starts as the
         * identity with no offset.
         */
        private float[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};
        /**
         * The camera's depth in inches; getMatrix turns -8 into a projection distance of 576
         * points.
         */
        private float z = -8;

        @Implementation
        protected void save() {
            saved.push(m.clone());
        }

        @Implementation
        protected void restore() {
            m = saved.pop();
        }

        @Implementation
        protected void translate(float x, float y, float z) {
            // The move is made in the camera's current turned frame: each row's offset grows by
            // that row applied to (x, y, z).
            for (int r = 0; r < 12; r += 4)
                m[r + 3] += m[r] * x + m[r + 1] * y + m[r + 2] * z;
        }

        /**
         * Turns columns a and b of every row by degrees. For rotateY(90), c is 0 and s is 1, so
         * the z column takes the old x column and the x column takes the old z column negated.
         */
        private void turn(int a, int b, float degrees) {
            double c = Math.cos(Math.toRadians(degrees)), s = Math.sin(Math.toRadians(degrees));
            for (int r = 0; r < 12; r += 4) {
                float u = m[r + a], v = m[r + b];
                m[r + a] = (float) (c * u + s * v);
                m[r + b] = (float) (c * v - s * u);
            }
        }

        @Implementation
        protected void rotateX(float degrees) {
            turn(1, 2, degrees);
        }

        @Implementation
        protected void rotateY(float degrees) {
            turn(2, 0, degrees);
        }

        @Implementation
        protected void setLocation(float x, float y, float z) {
            this.z = z;
        }

        @Implementation
        protected void getMatrix(Matrix out) {
            // Projection distance in points, 72 per inch.
            float d = -z * 72;
            // Points lie in the z 0 plane, so the z column is dropped; x and y keep their columns
            // and offsets, and the z row divided by d is the perspective row, whose last entry is
            // 1 when the z offset is 0.
            out.setValues(new float[]{m[0], m[1], m[3], m[4], m[5], m[7], m[8] / d, m[9] / d, (m[11] + d) / d});
        }
    }
}
