/*
 * Draws the strip under a row of tab titles: a LinearLayout whose children are the titles, with a
 * coloured underline below the selected tab, a bottom border and vertical separators between
 * titles. The owner calls setScrollPosition with the current position and offset, and onDraw
 * slides and blends the underline between that tab and the next. Colours come from a custom
 * TabColorizer when one is set, otherwise from the built-in DefaultTabColorizer; setting colours
 * directly drops the custom one.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import br.com.prilafen.nivlive.R;

/**
 * For SlidingTabLayout's view
 */
class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;
    private final float dividerHeight;
    private final Paint dividerPaint;

    private int selectedPosition;
    private float selectionOffset;
    private SlidingTabLayout.TabColorizer tabColorizer;
    private final DefaultTabColorizer defaultColorizer;

    private final int dividerColor;

    private boolean equalWidth = false;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; this turns it on so the underline and separators
        // get drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        // The theme's foreground colour at alpha 0x26 paints the bottom border.
        dividerColor = SlidingTabStrip.withAlpha(themeForegroundColor, (byte) 0x26);
        defaultColorizer = new DefaultTabColorizer();
        defaultColorizer.setIndicatorColors(this.getResources().getColor(R.color.material_bible_offline_amber));
        // Colors stored by setDividerColors come back from getIndicatorColor and paint the
        // vertical separators. Alpha 0 makes them invisible by default.
        defaultColorizer.setDividerColors(SlidingTabStrip.withAlpha(themeForegroundColor, (byte) 0x00));

        // A thickness of zero means the bottom border rectangle in onDraw covers no pixels.
        bottomBorderThickness = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(dividerColor);

        selectedIndicatorThickness = (int) (3 * density);
        selectedIndicatorPaint = new Paint();

        // A fraction of the strip height, clamped to 0..1 in onDraw; 0.5 makes separators half as
        // tall as the strip.
        dividerHeight = 0.5f;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        tabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        tabColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        tabColorizer = null;
        defaultColorizer.setDividerColors(colors);
        invalidate();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        if (equalWidth) {
            int numChildren = getChildCount();
            // Each child gets an equal weight, e.g. 4 tabs give 0.25 each. All existing children
            // are reset on every add, but only adds through this one-argument overload trigger it,
            // so setEqualWidth must be called before tabs are added.
            float weight = 1f / numChildren;
            for (int i = 0; i < numChildren; i++) {
                System.out.println(weight);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        weight);
                getChildAt(i).setLayoutParams(params1);
            }
        }
    }

    /**
     * position is the tab on the left and positionOffset the fraction from 0 to 1 scrolled toward
     * the next one.
     */
    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    public void setEqualWidth(boolean equalWidth) {
        this.equalWidth = equalWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int tabCount = getChildCount();
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer = this.tabColorizer != null
                ? this.tabColorizer
                : defaultColorizer;

        // Thick colored underline below the current selection
        if (tabCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            // getDividerColor reads the indicator colours, so the underline takes the amber
            // default or the colours from setSelectedIndicatorColors.
            int color = tabColorizer.getDividerColor(selectedPosition);

            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getDividerColor(selectedPosition + 1);
                if (color != nextColor) {
                    // Example: offset 0.25 mixes 25% of the next tab's colour with 75% of the
                    // current one.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Interpolates both edges: with offset 0.5, a current left of 0 and a next left of
                // 200, the underline starts at 100.
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Centres the separators vertically: height 48 and separator height 24 give a top of 12.
        final int dividerTop = (height - dividerHeightPx) / 2;

        // Vertical separators between the titles
        for (int i = 0; i < tabCount - 1; i++) {
            View child = getChildAt(i);
            // Separators take the divider colours, cycling through them by index.
            dividerPaint.setColor(tabColorizer.getIndicatorColor(i));
            canvas.drawLine(child.getRight(), dividerTop,
                    child.getRight(), dividerTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio between 0 and 1
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        // Each channel is mixed linearly and truncated, and alpha is dropped: red 200 and 100 at
        // ratio 0.25 give 200*0.25 + 100*0.75 = 125, fully opaque.
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Holds two colour arrays; each getter reads the array opposite to its own name, which is the
     * pairing onDraw relies on.
     */
    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {

        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colours repeat cyclically: with 2 colours, position 3 takes index 3 % 2 = 1. The
            // arrays must be non-empty, or the modulo divides by zero.
            return dividerColors[position % dividerColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }
    }
}
