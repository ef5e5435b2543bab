/*
 * Shows a list of drawable resources one at a time as an animation. An ObjectAnimator steps an
 * integer "frame" property linearly from the first index to the last. On each tick it calls
 * setFrame, which decodes that frame with decode options worked out once in create and recycles
 * the bitmap shown before it. Callers must call create before startAnimation, which does nothing
 * until create has received a non-empty array; stopAnimation cancels the animator.
 */
package com.talvevia.seven.tba.animation;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.lannetia.android.lib.util.BitmapUtils;

/**
 * A View that can be animated frame-by-frame, and optionally, endlessly.
 */
public class AnimatingImageView extends ImageView {

    private static final String TAG = AnimatingImageView.class.getSimpleName();

    /**
     * Resource ids of the frames in play order; the animated value is used directly as an index
     * into this array. It stays null until create gets a non-empty array.
     */
    private int[] frames;

    // Drives the "frame" property, which calls setFrame(int)
    private ObjectAnimator frameAnimator;
    private BitmapFactory.Options frameOptions;
    /**
     * Bitmap on screen now; it is recycled when the next frame is decoded, so only one decoded
     * frame is held at a time.
     */
    private Bitmap frameBitmap;

    public AnimatingImageView(Context context) {
        super(context);
    }

    public AnimatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * duration is in milliseconds for one pass over all frames, and infinite makes the pass repeat
     * from index 0. Example: 24 frames over 2400 ms animates indices 0..23, about 100 ms each. A
     * null or empty array returns early and leaves any earlier animator and options untouched.
     */
    public void create(int[] frames, int duration, boolean infinite) {
        if (frames == null || frames.length == 0) {
            return;
        }
        this.frames = frames;
        frameAnimator = ObjectAnimator.ofInt(this, "frame", 0, frames.length - 1);
        frameAnimator.setDuration(duration);
        frameAnimator.setInterpolator(new LinearInterpolator());
        if (infinite) {
            frameAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }

        // Sample size is computed once from the first frame and the screen width, then reused for every frame
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The display width is passed as the width bound, while the height bound of
        // Integer.MAX_VALUE leaves height unconstrained.
        frameOptions = BitmapUtils.createOptionsWithInSampleSize(getResources(), frames[0], wm.getDefaultDisplay().getWidth(), Integer.MAX_VALUE);
    }

    public void startAnimation() {
        if (frames == null || frames.length == 0 || frameAnimator == null) {
            return;
        }
        frameAnimator.start();
    }

    public void stopAnimation() {
        if (frameAnimator != null) {
            frameAnimator.cancel();
        }
    }


    /**
     * The animator finds this method through the property name "frame", so renaming it stops the
     * animation from updating. frame must lie in 0..frames.length-1, which the animator's range
     * guarantees.
     */
    public void setFrame(int frame) {
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        frameBitmap = BitmapFactory.decodeResource(getResources(), frames[frame], frameOptions);
        setImageBitmap(frameBitmap);
    }

}
