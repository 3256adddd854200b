/*
 * A 3D flip animation: each frame interpolates an angle, lets a Camera build a matrix for that
 * rotation plus a shift along Z, then moves the pivot to the given centre. The axis comes from
 * rotate, which subclasses override; the rest of the frame logic is shared.
 */
package com.ss.utils;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view about the X axis through the centre, in 3D with a camera, moving it along Z by
 * depthZ on the way.
 */
public class RotateXAnimation extends Animation {
    private final float fromDegrees, toDegrees;
    private final float centerX, centerY;
    private final float depthZ;
    private final boolean reverse;
    /**
     * 0 means unset, and initialize then leaves the Camera at its own default location.
     */
    private float cameraZ;
    private Camera camera;

    public RotateXAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    /**
     * Sets the camera's Z location, scaled by the screen density. 0 keeps the camera's default.
     */
    public void setCameraLocation(Context context, float z) {
        cameraZ = z * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // A new Camera is made on each initialize, so setCameraLocation must be called before the
        // animation starts to take effect.
        camera = new Camera();
        if (cameraZ != 0)
            camera.setLocation(0, 0, cameraZ);
    }

    protected void rotate(Camera camera, float degrees) {
        camera.rotateX(degrees);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear between the two angles; e.g. 0 to 90 at time 0.5 gives 45.
        final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        final Matrix matrix = t.getMatrix();
        // save and restore keep one frame's translation and rotation from piling onto the next.
        camera.save();
        // Without reverse the view starts depthZ away and comes back to 0; with reverse it starts
        // at 0 and ends depthZ away. E.g. depthZ 200 at time 0.25 gives 150 or 50.
        camera.translate(0, 0, depthZ * (reverse ? interpolatedTime : 1 - interpolatedTime));
        rotate(camera, degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // The camera turns about the origin, so the centre is moved to the origin before the
        // rotation and back after it, making centerX, centerY the pivot.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
