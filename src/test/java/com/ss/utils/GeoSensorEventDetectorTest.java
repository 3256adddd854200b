/*
 * Feeds GeoSensorEventDetector accelerometer readings through the sensor manager's shadow and
 * records the events it reports. start adds the sensor, creates the detector with a listener that
 * keeps only event codes, sets the shake sensitivity and starts detection, in that order. send
 * pushes each reading and then advances the main looper's clock by 20 ms or 200 ms, so the
 * detector's time-based rules see real gaps between readings.
 */
package com.ss.utils;

import static com.ss.utils.GeoSensorEventDetector.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.*;
import android.os.Looper;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** Instrumented for System.currentTimeMillis to follow Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ss.utils")
public class GeoSensorEventDetectorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final GeoSensorEventDetector detector = new GeoSensorEventDetector();
    private final List<Integer> events = new ArrayList<>();

    private void start(float shakeSensitivity) {
        shadowOf(sensors).addSensor(accelerometer);
        detector.onCreate(context, new GeoSensorEventListener() {
            @Override
            public void onGeoSensorChanged(int x, int y, int z) {
            }

            @Override
            public void onGeoSensorEvent(int event) {
                events.add(event);
            }
        });
        detector.setShakeSensitivity(shakeSensitivity);
        detector.startDetection();
    }

    /** Sends an acceleration count times, 20 ms apart or 200 ms if slow. */
    private void send(float x, float z, int count, boolean slow) {
        for (int i = 0; i < count; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {x, 0.3f, z}).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slow ? 200 : 20));
        }
    }

    @Test
    public void faceDownThenFaceUpAreReportedOnceEachWhenHeld() {
        start(100);
        // 40 readings 20 ms apart keep the screen down for 800 ms, and face down is reported once.
        send(0, -9.81f, 40, false);
        assertEquals(List.of(EVENT_SCREEN_DOWN), events);
        // the filtered gravity is up from the 15th reading, which is then held for just 200 ms
        send(0, 9.81f, 25, false);
        assertEquals(List.of(EVENT_SCREEN_DOWN), events);
        // This reading passes the hold time, so face up is reported once.
        send(0, 9.81f, 1, false);
        assertEquals(List.of(EVENT_SCREEN_DOWN, EVENT_SCREEN_UP), events);
    }

    @Test
    public void threeStrongReadingsWithin300msAreAShake() {
        start(SHAKE_SENSITIVITY_NORMAL);
        // Three readings of ±15 on x, 20 ms apart, fall inside 300 ms.
        send(15, 0, 1, false);
        send(-15, 0, 1, false);
        send(15, 0, 1, false);
        assertEquals(List.of(EVENT_SHAKE), events);
        // readings in the next second are ignored
        send(-15, 0, 50, false);
        // too slow
        send(15, 0, 4, true);
        assertEquals(List.of(EVENT_SHAKE), events);
        // Three fast readings again make a second shake.
        send(-15, 0, 3, false);
        assertEquals(List.of(EVENT_SHAKE, EVENT_SHAKE), events);
    }
}
