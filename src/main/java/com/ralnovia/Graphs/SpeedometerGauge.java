/*
 * Draws a half-circle dial in onDraw from a few settings fields, and each setter stores its value
 * and calls invalidate so the next draw uses it. setSpeed starts a ValueAnimator whose update
 * listener moves the speed field and redraws, and onDetachedFromWindow cancels that animation.
 * Every position on the dial comes from angleFor, which turns a value in [0, maxSpeed] into a
 * canvas angle, and clamp keeps values in that range. Both depend on maxSpeed, so changing it
 * moves ranges, ticks and needle alike.
 */
package com.ralnovia.Graphs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Half-circle gauge with coloured ranges, major and minor ticks, a needle and a text label under
 * the needle's pivot. The needle value ("speed") is kept within [0, maxSpeed] and moves to a new
 * value through an animation.
 */
public class SpeedometerGauge extends View {

    /** Gives the text shown next to a major tick. */
    public interface LabelConverter {
        /**
         * Called once per major tick on every draw, with that tick's value and maxSpeed; returning
         * null leaves that tick without a label.
         */
        String getLabelFor(double progress, double maxProgress);
    }

    /** Text drawn centred under the needle's pivot. Callers set it directly. */
    public static String speedLabel = "";

    /**
     * Zero or below makes onDraw skip ranges, ticks and needle, and makes clamp return 0 for every
     * value.
     */
    private double maxSpeed = 100;
    private double speed = 0;
    /**
     * Zero or below draws no ticks and no labels.
     */
    private double majorTickStep = 20;
    /**
     * Kept at 0 or more by setMinorTicks.
     */
    private int minorTicks = 1;
    private LabelConverter labelConverter;
    private final List<ColoredRange> ranges = new ArrayList<ColoredRange>();
    /**
     * Kept so that a later setSpeed or a detach can cancel the running animation.
     */
    private ValueAnimator animator;

    private final Paint rangePaint;
    private final Paint tickPaint;
    private final Paint labelPaint;
    private final Paint needlePaint;
    private final Paint speedLabelPaint;
    /**
     * Reused on every draw for the arc bounds, so onDraw allocates no rectangle.
     */
    private final RectF oval = new RectF();

    public SpeedometerGauge(Context context) {
        this(context, null);
    }

    public SpeedometerGauge(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Stroke widths and text sizes are not set here; onDraw sets them from the radius on each
        // draw, so they scale with the view's size.
        rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rangePaint.setStyle(Paint.Style.STROKE);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.DKGRAY);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setColor(Color.BLACK);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);

        speedLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        speedLabelPaint.setColor(Color.BLACK);
        speedLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
        // Re-clamps the current value, so lowering the maximum below it pulls the needle down to
        // the new maximum.
        speed = clamp(speed);
        invalidate();
    }

    public void setLabelConverter(LabelConverter labelConverter) {
        this.labelConverter = labelConverter;
        invalidate();
    }

    public void setMajorTickStep(double majorTickStep) {
        this.majorTickStep = majorTickStep;
        invalidate();
    }

    public void setMinorTicks(int minorTicks) {
        this.minorTicks = Math.max(0, minorTicks);
        invalidate();
    }

    public void addColoredRange(double begin, double end, int color) {
        // Ranges are stored as given; clamping and skipping empty ranges happen at draw time
        // against the maxSpeed in force then.
        ranges.add(new ColoredRange(begin, end, color));
        invalidate();
    }

    /** Current needle value, which changes while an animation runs. */
    public double getSpeed() {
        return speed;
    }

    /**
     * Animates the needle from the current value to {@code speed} (clamped to [0, maxSpeed]),
     * starting after {@code startDelay} ms and lasting {@code duration} ms.
     */
    public void setSpeed(double speed, long duration, long startDelay) {
        // Cancelling first stops the old listener from writing speed while the new animation runs.
        if (animator != null) {
            animator.cancel();
        }
        // Starts from wherever the needle is now, which can be partway through a cancelled
        // animation.
        final double from = this.speed;
        final double to = clamp(speed);
        // The animator only yields a fraction from 0 to 1 that the listener maps onto the speed
        // range, e.g. from 20 to 80 at fraction 0.5 gives 20 + 60 × 0.5 = 50.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // At the final fraction the target is set exactly, so the float product leaves no
                // rounding error in the resting value.
                SpeedometerGauge.this.speed = fraction >= 1f ? to : from + (to - from) * fraction;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animation from invalidating a view that is no longer attached.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The arc and the label under the pivot share the height: radius plus 30% for the label.
        float radius = Math.min(width / 2f, height / 1.3f);
        // A view smaller than its padding gives a zero or negative radius and draws nothing, e.g.
        // width 400 and height 260 give min(200, 200) = 200.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        // The pivot sits one radius below the top padding, so the upper half circle fills the top
        // and the 0.3 × radius below it is left for the speed label.
        float cy = getPaddingTop() + radius;

        float arcWidth = radius * 0.1f;
        // The stroke is centred on arcRadius, so its outer edge meets radius; for radius 200 the
        // stroke is 20 wide and centred at 190.
        float arcRadius = radius - arcWidth / 2f;
        oval.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);

        if (maxSpeed > 0) {
            // Coloured ranges
            rangePaint.setStrokeWidth(arcWidth);
            for (ColoredRange range : ranges) {
                // A range lying wholly outside [0, maxSpeed] or given in reverse order becomes
                // empty here and is skipped.
                double begin = clamp(range.begin);
                double end = clamp(range.end);
                if (end <= begin) {
                    continue;
                }
                rangePaint.setColor(range.color);
                // The sweep is positive, so each range runs clockwise from the left through the
                // top.
                canvas.drawArc(oval, angleFor(begin), angleFor(end) - angleFor(begin), false, rangePaint);
            }

            // Ticks and labels
            float tickStart = radius - arcWidth;
            float majorLength = radius * 0.1f;
            float minorLength = radius * 0.05f;
            labelPaint.setTextSize(radius * 0.09f);
            // Labels sit one text height inside the inner end of the major ticks; for radius 200
            // that is 180 − 20 − 18 = 142.
            float labelRadius = tickStart - majorLength - labelPaint.getTextSize();
            if (majorTickStep > 0) {
                // With a step of 20 and 1 minor tick the minor step is 10.
                double minorStep = majorTickStep / (minorTicks + 1);
                // The 1e-9 slack keeps the last tick when multiples land just above maxSpeed, e.g.
                // steps of 0.1 up to 0.3, where 3 × 0.1 gives 0.30000000000000004.
                for (int i = 0; i * majorTickStep <= maxSpeed + 1e-9; i++) {
                    double value = i * majorTickStep;
                    // Set again on each pass because the minor ticks below leave a thinner width
                    // on the paint.
                    tickPaint.setStrokeWidth(radius * 0.015f);
                    drawTick(canvas, cx, cy, value, tickStart, majorLength);
                    if (labelConverter != null) {
                        String label = labelConverter.getLabelFor(value, maxSpeed);
                        if (label != null) {
                            double rad = Math.toRadians(angleFor(value));
                            float x = cx + (float) (labelRadius * Math.cos(rad));
                            // Subtracting the mean of ascent and descent centres the text
                            // vertically on the computed point.
                            float y = cy + (float) (labelRadius * Math.sin(rad))
                                    - (labelPaint.ascent() + labelPaint.descent()) / 2f;
                            canvas.drawText(label, x, y, labelPaint);
                        }
                    }
                    tickPaint.setStrokeWidth(radius * 0.008f);
                    for (int j = 1; j <= minorTicks; j++) {
                        double minor = value + j * minorStep;
                        // Stops the minor ticks after the last major one from running past the end
                        // of the dial.
                        if (minor > maxSpeed + 1e-9) {
                            break;
                        }
                        drawTick(canvas, cx, cy, minor, tickStart, minorLength);
                    }
                }
            }

            // Needle
            double rad = Math.toRadians(angleFor(speed));
            float needleLength = radius * 0.7f;
            needlePaint.setStrokeWidth(radius * 0.025f);
            canvas.drawLine(cx, cy, cx + (float) (needleLength * Math.cos(rad)),
                    cy + (float) (needleLength * Math.sin(rad)), needlePaint);
        }
        // Drawn outside the maxSpeed check, so a gauge with no range still shows the pivot and the
        // label.
        canvas.drawCircle(cx, cy, radius * 0.05f, needlePaint);

        // Label under the pivot
        if (speedLabel != null && speedLabel.length() > 0) {
            speedLabelPaint.setTextSize(radius * 0.18f);
            // Ascent is negative, so subtracting it puts the top of the text 8% of the radius
            // below the pivot.
            canvas.drawText(speedLabel, cx, cy + radius * 0.08f - speedLabelPaint.ascent(), speedLabelPaint);
        }
    }

    /**
     * Draws a radial segment starting `from` away from the centre and running `length` inward
     * along the value's angle.
     */
    private void drawTick(Canvas canvas, float cx, float cy, double value, float from, float length) {
        double rad = Math.toRadians(angleFor(value));
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float to = from - length;
        canvas.drawLine(cx + from * cos, cy + from * sin, cx + to * cos, cy + to * sin, tickPaint);
    }

    /** Canvas angle in degrees: 0 is at 180 (left), maxSpeed at 360 (right), over the top. */
    private float angleFor(double value) {
        // Only reached from inside onDraw's maxSpeed > 0 branch, so the division is never by zero;
        // with maxSpeed 100, value 25 gives 225, and 270 is straight up because canvas angles run
        // clockwise.
        return (float) (180 + 180 * value / maxSpeed);
    }

    private double clamp(double value) {
        // With maxSpeed 100, 145 becomes 100 and −5 becomes 0; every value becomes 0 when maxSpeed
        // is not positive.
        if (value < 0 || maxSpeed <= 0) {
            return 0;
        }
        return Math.min(value, maxSpeed);
    }

    /**
     * Immutable; the values are stored without clamping.
     */
    private static class ColoredRange {
        final double begin;
        final double end;
        final int color;

        ColoredRange(double begin, double end, int color) {
            this.begin = begin;
            this.end = end;
            this.color = color;
        }
    }
}
