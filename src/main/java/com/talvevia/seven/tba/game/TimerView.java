/*
 * Shows a ten- or five-second countdown as a whole-second number and a pie drawn by the nested
 * TimerCenter. start records a start time and a java.util.Timer fires every 60 ms, posting the
 * tock runnable through a Handler, so the remaining time is worked out and the views updated on
 * the thread that built this view. When the time runs out, the listener is called and then
 * dropped, and the timer is cancelled. pause and resume move the start time by the paused span.
 * setType must come before start, since tock reads type.time.
 */
package com.talvevia.seven.tba.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvevia.seven.tba.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimerView extends FrameLayout {
    private static final String TAG = TimerView.class.getSimpleName();

    private Type type;

    private TimerCenter center;
    private TextView number;

    private TimerListener listener;
    private Timer timer;
    private Handler handler = new Handler();

    private long remainingTime;
    private long startTime;
    /**
     * Remaining time comes from elapsed wall-clock time, not from counting ticks, so late ticks
     * don't add drift; e.g. TenSecond with 2,500 ms elapsed gives 10,000 - 2,500 = 7,500. Clearing
     * the listener after the call stops ticks already queued from calling timeFinished again.
     */
    private Runnable tock = new Runnable() {
        @Override
        public void run() {
            remainingTime = type.time - (System.currentTimeMillis() - startTime);
            updateUi(remainingTime);
            if (remainingTime <= 0) {
                if (listener != null) {
                    listener.timeFinished();
                }
                listener = null;
                if (timer != null)
                    timer.cancel();
            }
        }
    };
    /**
     * -1 means not paused; resume acts only when this is positive.
     */
    private long pausedTime = -1;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setType tolerates these lookups returning null, but updateUi does not.
        center = (TimerCenter) findViewById(R.id.timer_center);
        number = (TextView) findViewById(R.id.number);

    }

    public void removeListener() {
        this.listener = null;
    }

    /**
     * Cancels any running countdown, then shows the full duration rounded up to whole seconds;
     * e.g. 5,000 ms gives (5,000 + 999) / 1,000 = 5.
     */
    public void setType(Type type) {
        if (timer != null)
            timer.cancel();

        this.type = type;
        if (center != null) {
            center.setType(type);
        }

        if (number != null) {
            number.setText(String.valueOf((type.time + 999) / 1000));
        }
    }


    public void start(TimerListener listener) {
        if (timer != null)
            timer.cancel();

        pausedTime = -1;
        this.listener = listener;
        // Gives getRemainingTime the full duration before the first tick; for any other type
        // value, the old remaining time is kept.
        if (type == Type.FiveSecond)
            remainingTime = Type.FiveSecond.time;
        else if (type == Type.TenSecond)
            remainingTime = Type.TenSecond.time;

        startTime = System.currentTimeMillis();
        timer = new Timer();
        // No initial delay, so the first UI update comes almost at once, then every 60 ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(tock);
            }
        }, 0, 60);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Clearing pausedTime here means a resume after stop does nothing.
        pausedTime = -1;
    }

    public void pause() {
        stop();
        // Taken after stop(), because stop resets pausedTime to -1.
        pausedTime = System.currentTimeMillis();
    }

    public void resume() {
        if (pausedTime > 0) {
            // Shifts the start forward by the paused span, so it is left out of the elapsed time;
            // e.g. a 3,000 ms pause moves startTime 3,000 ms later.
            startTime += System.currentTimeMillis() - pausedTime;
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handler.post(tock);
                }
            }, 0, 60);
            pausedTime = -1;
        }
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    /**
     * Shows a fixed value with no ticking; a later start recomputes from type.time and overrides
     * it.
     */
    public void setRemainingTime(int time) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        remainingTime = time;
        updateUi(remainingTime);
    }


    private void updateUi(long remainingTime) {
        // Negative values are clamped so the number never shows below 0.
        if (remainingTime < 0)
            remainingTime = 0;

        // Rounds up, so 4,001 ms shows 5, 4,000 shows 4 and 0 shows 0.
        number.setText(String.valueOf((remainingTime + 999) / 1000));
        center.setTime(remainingTime);

    }

    public static interface TimerListener {
        void timeFinished();
    }

    /**
     * Durations are in milliseconds.
     */
    public enum Type {
        TenSecond(10000),
        FiveSecond(5000);

        public final long time;

        private Type(long time) {
            this.time = time;
        }
    }

    /**
     * Draws a full circle in the colour for the current time, then paints over the elapsed share
     * in the background colour, leaving a coloured wedge whose size matches the time remaining.
     */
    public static class TimerCenter extends View {
        private static final String TAG = TimerCenter.class.getSimpleName();

        private Paint paint;
        private RectF rectF = new RectF();

        private Type type;
        private float time;

        public TimerCenter(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint = new Paint();
            paint.setStrokeWidth(45f);
        }

        public TimerCenter(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            paint = new Paint();
            paint.setStrokeWidth(30f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setColor(getContext().getResources().getColor(getColor()));

            float angle = getAngle();
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 2f, paint);
            paint.setColor(getResources().getColor(R.color.timer_background));
            // Starts at the top (-90 degrees) and sweeps over the elapsed part; e.g. 2,500 of
            // 10,000 ms gives angle 90 and sweep 270, leaving a 90-degree coloured wedge.
            canvas.drawArc(rectF, -90, 360 - angle, true, paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldW, int oldH) {
            super.onSizeChanged(w, h, oldW, oldH);
            // Insets 10% on each side, so the circle fills the middle 80% of the view.
            rectF.left = (int) (w * .10f);
            rectF.top = (int) (h * .10f);
            rectF.right = (int) (w * .90f);
            rectF.bottom = (int) (h * .90f);
        }

        public void refresh() {
            invalidate();
        }

        public void setType(Type type) {
            this.type = type;
            this.time = type.time;
            refresh();
        }

        public void setTime(long time) {
            this.time = time;
            refresh();
        }

        /**
         * Returns a colour resource id: the five-second type is always grey; otherwise green above
         * 6,000 ms, orange above 3,000 ms and red at or below that.
         */
        public int getColor() {
            if (type == Type.FiveSecond)
                return R.color.five_sec_grey;
            else if (time > 6000)
                return R.color.ten_sec_green;
            else if (time > 3000)
                return R.color.ten_sec_orange;
            else
                return R.color.ten_sec_red;

        }

        public float getAngle() {
            // The remaining fraction in degrees; e.g. 7,500 of 10,000 ms gives 270. This needs
            // type set, or it throws.
            return (time / (float) this.type.time) * 360;
        }

    }

}
