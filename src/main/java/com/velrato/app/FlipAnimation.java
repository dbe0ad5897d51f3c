package com.velrato.app;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Flips one image to the other by a 3D rotation around the Y axis. At the half-way point the image
 * that showed when the run began is hidden and the other one shown: started on the first image it
 * flips to the second, and reverse() plays the flip back once, started on the second image, so the
 * next start flips forward again.
 */
public class FlipAnimation extends Animation {

    private Camera camera;

    private View fromView;
    private View toView;

    private float centerX;
    private float centerY;

    private boolean forward = true;

    public FlipAnimation(ImageView fromView, ImageView toView) {
        this.fromView = fromView;
        this.toView = toView;

        setDuration(500);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        toView.startAnimation(this);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
        camera = new Camera();
        // Each run starts here: it flips forward while the first image shows, else back.
        forward = fromView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;

        // Past half-way the second image faces the viewer: it is turned by a further 180 degrees
        // so it is not drawn mirrored.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180f;
            (forward ? fromView : toView).setVisibility(View.GONE);
            (forward ? toView : fromView).setVisibility(View.VISIBLE);
        }

        if (forward) {
            degrees = -degrees;
        }

        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
