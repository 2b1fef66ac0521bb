/*
 * setViewPager registers the view on the pager. After that, onPageSelected stores the page and
 * redraws, and every event is forwarded to the one listener from setOnPageChangeListener. The page
 * count always comes from the pager's adapter at the moment it is read: onMeasure sizes the row
 * from it and records measuredCount, and onDraw compares against that record to ask for a new
 * measure when pages change. The radius and the three paints decide all geometry and colours, and
 * the setters request a layout only when the size can change.
 */
package com.evtevia.weather.forecasr.live.weather.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of a pager, with the current page's circle filled. It listens to
 * the pager itself and passes the pager's events on to one listener of its own.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * The outline is drawn over every circle. Its width is added once to the measured size, which
     * covers half a stroke on each side so the outline is not clipped.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * pagePaint fills the circles of the other pages and fillPaint fills the current one; both are
     * painted before the outline.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * -1 until the first measure, so a draw before any measure always finds a mismatch.
     */
    private int measuredCount = -1;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 3dp in pixels: with density 2 that is 6 px, and the circle centres sit 18 px apart.
        radius = 3 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline is 1dp wide.
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.WHITE);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x66FFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * Follows this pager. Calling it again with the same pager only redraws.
     */
    public void setViewPager(ViewPager pager) {
        // The identity check keeps the same pager from getting this listener twice, which would
        // double every forwarded event.
        if (viewPager != pager) {
            viewPager = pager;
            pager.addOnPageChangeListener(this);
        }
        // Taking the pager's current item makes the filled circle match a pager that was moved
        // before this call.
        currentPage = pager.getCurrentItem();
        // The page count, and so the width, may differ from the last measure.
        requestLayout();
        invalidate();
    }

    /**
     * The listener that receives the pager's events after the indicator has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setStrokeColor(int color) {
        // Only the colour changes, so a redraw is enough without a new measure.
        strokePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * The colour inside the circles of the pages not shown.
     */
    protected void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        // No pager and no adapter both count as zero pages, which draws nothing.
        return adapter == null ? 0 : adapter.getCount();
    }

    private float getSpacing() {
        // Centre to centre: one diameter plus one radius of gap.
        return radius * 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        measuredCount = count;
        float stroke = strokePaint.getStrokeWidth();
        // The width for n circles is (n - 1) spacings plus one diameter, plus the stroke and the
        // padding. Example: 4 pages, radius 6, stroke 2 and no padding give 3 * 18 + 12 + 2 = 68
        // px. With no pages, only the padding and the stroke remain.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + (count > 0 ? (count - 1) * getSpacing() + 2 * radius : 0) + stroke);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + stroke);
        // resolveSize lets an exact or at-most size from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count != measuredCount) {
            // Pages were added or removed since the last measure.
            requestLayout();
        }
        if (count == 0) {
            return;
        }
        float rowWidth = (count - 1) * getSpacing() + 2 * radius;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Half the leftover width is added to centre the row, then one radius to reach the first
        // centre. Example: a width of 100, a row of 66 and no padding put the first centre at 17 +
        // 6 = 23.
        float left = getPaddingLeft() + (contentWidth - rowWidth) / 2 + radius;
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerY = getPaddingTop() + contentHeight / 2;
        for (int i = 0; i < count; i++) {
            float centerX = left + i * getSpacing();
            // A currentPage outside 0..count-1 leaves every circle unfilled.
            canvas.drawCircle(centerX, centerY, radius, i == currentPage ? fillPaint : pagePaint);
            // Android paints a zero stroke width as a hairline, so the outline is skipped in that
            // case.
            if (strokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(centerX, centerY, radius, strokePaint);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll offsets are not drawn; the filled circle moves only on onPageSelected.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
