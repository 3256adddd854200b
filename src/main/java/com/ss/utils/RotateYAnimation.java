/*
 * The same 3D flip as RotateXAnimation with only the axis changed: the rotate hook turns the
 * camera about Y, while timing, depth and pivot stay in the base class.
 */
package com.ss.utils;

import android.graphics.Camera;

/**
 * Rotates a view about the Y axis through the centre, in 3D with a camera.
 */
public class RotateYAnimation extends RotateXAnimation {

    public RotateYAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
        super(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse);
    }

    @Override
    protected void rotate(Camera camera, float degrees) {
        camera.rotateY(degrees);
    }
}
