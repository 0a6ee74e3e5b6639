/*
 * Draws four vertical bars whose heights follow one sine wave, each bar offset in phase. onDraw
 * reads the uptime clock and asks level for each bar's height. While the view is shown, it
 * schedules the next frame 40 ms later, about 25 frames a second. Once the view is hidden the loop
 * stops until a later draw restarts it.
 */
package calrivo.hungkimminhcorp.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import calrivo.hungkimminhcorp.R;

/**
 * The "playing" mark: a few bars rising and falling like a level meter. It moves only while it
 * is shown.
 */
public class AVLoadingIndicatorView extends View {

    private static final int BAR_COUNT = 4;
    private static final long PERIOD_MS = 900;
    private static final long FRAME_MS = 40;
    /**
     * The lowest a bar falls, as a fraction of the drawing height, so bars never vanish.
     */
    private static final float MIN_LEVEL = 0.25f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.deep_orange));
    }

    /**
     * Height of bar i (0..1) at time now: each bar follows the same wave, a step behind the
     * one before it.
     */
    static float level(int i, long now) {
        // Worked example at now = 0: bar 0 has phase 0, sine 0, wave 0.5, level 0.25 + 0.75 * 0.5
        // = 0.625; bar 1 has phase 0.25, sine 1, level 1.0. Results stay within 0.25..1 because
        // wave stays within 0..1.
        double phase = (now % PERIOD_MS) / (double) PERIOD_MS + i / (double) BAR_COUNT;
        double wave = (Math.sin(phase * 2 * Math.PI) + 1) / 2;
        return (float) (MIN_LEVEL + (1 - MIN_LEVEL) * wave);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 24 dp plus padding; resolveSize lets an exact or smaller parent size win.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and gaps share the width: a gap is half a bar.
        float barWidth = width / (BAR_COUNT + (BAR_COUNT - 1) / 2f);
        // With width 66 px: barWidth = 66 / 5.5 = 12, gap 6, and 4 * 12 + 3 * 6 = 66 fills the
        // width exactly.
        float gap = barWidth / 2f;
        float bottom = getPaddingTop() + height;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (barWidth + gap);
            // Bars grow upward from the bottom padding edge; level 1 reaches the top padding edge.
            bar.set(left, bottom - height * level(i, now), left + barWidth, bottom);
            canvas.drawRect(bar, paint);
        }
        if (isShown()) {
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
