/*
 * Draws one ring per page of an attached ViewPager and a filled dot that slides between the rings
 * as the pager scrolls. setViewPager registers this view for page and adapter changes. Each
 * callback updates currentPage and pageOffset and then redraws; selection, idle and adapter
 * changes also re-read the page count through updatePageCount, which requests a new layout when
 * the count changes. onMeasure sizes the row from the count, and onDraw centres it and places the
 * filled dot at currentPage + pageOffset ring steps.
 */
package calrivo.hungkimminhcorp.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under a ViewPager: one ring a page, the current page's dot filled. The filled dot
 * follows the pager while it scrolls.
 */
public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener,
        ViewPager.OnAdapterChangeListener {

    /**
     * Both sizes are in dp and are turned into pixels once, in the constructor, using the display
     * density.
     */
    private static final int DOT_DIAMETER_DP = 8;
    private static final int DOT_GAP_DP = 8;

    private final float dotDiameter;
    private final float dotGap;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;
    /**
     * When this is 0, nothing is drawn and the measured width is just the padding.
     */
    private int pageCount;
    private int currentPage;
    /**
     * The fraction from 0 to 1 of the way from currentPage to the next page, as onPageScrolled
     * reports it.
     */
    private float pageOffset;

    public InkPageIndicator(Context context) {
        this(context, null);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InkPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // For example, at density 2 both the diameter and the gap become 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        dotDiameter = DOT_DIAMETER_DP * density;
        dotGap = DOT_GAP_DP * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Keeps the stroke at least 1 px wide, so a ring stays visible on low-density screens such
        // as density 0.75.
        ringPaint.setStrokeWidth(Math.max(1f, density));
        ringPaint.setColor(0x99FFFFFF);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(Color.WHITE);
    }

    /**
     * Follows this pager's pages from now on (and no longer the one set before).
     */
    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so that its scrolling no longer moves this indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager.removeOnAdapterChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            pager.addOnAdapterChangeListener(this);
            currentPage = pager.getCurrentItem();
        } else {
            currentPage = 0;
        }
        pageOffset = 0;
        // Re-reads the count for the new pager; a null pager or a pager with no adapter gives 0.
        updatePageCount();
    }

    private void updatePageCount() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        // Layout is requested only when the count changes, because the measured size depends on
        // nothing else but padding.
        if (count != pageCount) {
            pageCount = count;
            requestLayout();
        }
        // Keeps the selection in range when pages disappear: at page 4 with the count dropping to
        // 3, currentPage becomes 2; with no pages it becomes 0.
        if (currentPage >= pageCount) {
            currentPage = Math.max(0, pageCount - 1);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left of the scroll and positionOffset is the fraction
        // towards position + 1, so the dot is drawn between two rings.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        // Also re-reads the count, in case the adapter's contents changed.
        updatePageCount();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once scrolling stops, it re-syncs with the pager's own current item and clears any
        // offset left by the last scroll event.
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            currentPage = viewPager.getCurrentItem();
            pageOffset = 0;
            updatePageCount();
        }
    }

    @Override
    public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter,
                                 @Nullable PagerAdapter newAdapter) {
        // Uses the pager that reported the change, which is the parameter that shadows the field;
        // updatePageCount still reads the field.
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0;
        updatePageCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the padding plus n diameters plus n - 1 gaps; for 3 pages at density 2 that is
        // 3*16 + 2*16 = 80 px plus padding. Math.max keeps the gap term at 0 when there are no
        // pages.
        int desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + pageCount * dotDiameter + Math.max(0, pageCount - 1) * dotGap);
        int desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + dotDiameter);
        // resolveSize applies the parent's exact or at-most limit to the wanted size.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pages there is nothing to draw, and the content width would come out negative.
        if (pageCount <= 0) {
            return;
        }
        float radius = dotDiameter / 2f;
        float step = dotDiameter + dotGap;
        float contentWidth = pageCount * dotDiameter + (pageCount - 1) * dotGap;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the row horizontally; if the row is wider than the space, it starts at the left
        // padding and runs past the right side.
        float left = getPaddingLeft() + Math.max(0, (innerWidth - contentWidth) / 2f);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // Shrinks the ring by half its stroke, so the ring's outer edge matches the edge of the
        // filled dot.
        float ringRadius = radius - ringPaint.getStrokeWidth() / 2f;
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(left + radius + i * step, cy, ringRadius, ringPaint);
        }
        // Clamped to the last ring. With 3 pages, page 1 and offset 0.5 give 1.5, so the dot sits
        // halfway between the second and third rings.
        float selected = Math.min(currentPage + pageOffset, pageCount - 1);
        canvas.drawCircle(left + radius + selected * step, cy, radius, selectedPaint);
    }
}
