package br.com.prilafen.tdjakes.bible.android.resources;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shrinks the text size, between minTextSize and the original size, until the text fits the
 * content area.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private interface SizeTester {
        /**
         * @param suggestedSize  Size of text to be tested
         * @param availableSpace available space in which text must fit
         * @return an integer < 0 if after applying {@code suggestedSize} to
         * text, it takes less space than {@code availableSpace}, > 0
         * otherwise
         */
        int testSize(int suggestedSize, RectF availableSpace);
    }

    // Minimum text size for this text view
    private float minTextSize = 23.0f;

    // Text view line spacing multiplier
    private float lineSpacingMultiplier = 1.0f;

    // Text view additional line spacing
    private float lineSpacingAdd = 0.0f;

    /**
     * Original text size
     */
    private float originalTextSize;

    /**
     * Paint for text measurement
     */
    private TextPaint textPaint;

    // Cached sizes of text for all previous measurements
    private SparseIntArray textSizeCache;

    // Available space for the text
    private RectF availableSpaceRect;
    // Rect drawn for text space during measurement
    private RectF textRect = new RectF();

    // Whether text size caching for each text length is enabled
    private boolean useCache = true;

    // Width of control, set before any measuring is done
    private int availableWidth;

    // View maximum lines
    private int maxLines;

    // Have we initialized
    private boolean initialized;


    public AutoResizeTextView(Context context) {
        super(context);
        initialize();
    }

    /**
     * Returns the locally tracked value, where -1 means no line limit.
     */
    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
        // Cached sizes depend on the view size, so they are dropped before any resize.
        textSizeCache.clear();
        super.onSizeChanged(w, h, oldwidth, oldheight);
        if (w != oldwidth || h != oldheight) {
            autoResize();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        resizeText(text.toString());
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingAdd = add;
    }


    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        maxLines = lines;

        autoResize();
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;

        autoResize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        autoResize();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        autoResize();
    }

    /**
     * The superclass constructor can reach here before initialize runs; resizeText returns early
     * until initialized is set.
     */
    @Override
    public void setText(final CharSequence text, BufferType type) {
        super.setText(text, type);
        resizeText(getText().toString());
    }

    @Override
    public void setTextSize(float size) {
        // Stored as given and later applied as pixels, so it acts as a pixel upper bound.
        originalTextSize = size;
        textSizeCache.clear();

        resizeText(getText().toString());
    }
    
    private void resizeText(String text) {
        if (!initialized) {
            return;
        }
        int targetTextSize = (int) minTextSize;
        // Available space is the measured size minus compound padding on each side.
        int height = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before the first measure the width is negative, which StaticLayout refuses.
        availableWidth = Math.max(width, 0);
        availableSpaceRect.right = width;
        availableSpaceRect.bottom = height;
        int startSize = (int) originalTextSize;

        // Applied as pixels because both search bounds are pixel values.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getCachedSize(targetTextSize, startSize, sizeTester, availableSpaceRect));
    }

    /**
     * Entries are keyed only by text length, so two texts of equal length share a size. A stored 0
     * looks like a miss and is recomputed.
     */
    private int getCachedSize(int targetTextSize, int startSize,
                              SizeTester sizeTester,
                              RectF availableSpace) {
        if (!useCache) {
            // Not using cache, just do the binary search and return
            return binarySearch(targetTextSize, startSize, sizeTester,
                    availableSpace);
        } else {
            // Try to find existing cached entry

            String text = getText().toString();
            final int textLength;
            if (text == null) {
                textLength = 0;
            } else {
                textLength = text.length();
            }
            int size = textSizeCache.get(textLength);
            if (size != 0) {
                return size;
            }

            // Not cached, calculate the new size and store it
            size = binarySearch(targetTextSize, startSize, sizeTester, availableSpace);
            textSizeCache.put(textLength, size);

            return size;
        }
    }

    /**
     * Starts size range based on user defined minimum
     * text size and the original text size and does binary search to
     * find largest text size that will still fit within the size available to
     * this view.
     */
    private static int binarySearch(int min, int max, SizeTester sizeTester,
                                    RectF availableSpace) {
        // The range probed is min to max - 1. Example: with min 23 and max 40 the first probe is
        // (23 + 39) >>> 1 = 31.
        int lastBest = min;
        int low = min, high = max - 1, mid;

        while (low <= high) {
            mid = (low + high) >>> 1;
            int sizeTesterResult = sizeTester.testSize(mid, availableSpace);

            if (sizeTesterResult < 0) {
                lastBest = low;
                low = mid + 1;
            } else if (sizeTesterResult > 0) {
                high = mid - 1;
                lastBest = high;
            } else {
                // Only a tester result of 0 ends early; the shown tester returns only -1 or 1.
                return mid;
            }
        }

        return lastBest;
    }

    /**
     * Initialize the TextView AutoResize custom TextView
     */
    private void initialize() {
        textPaint = new TextPaint(getPaint());
        originalTextSize = getTextSize();
        availableSpaceRect = new RectF();
        textSizeCache = new SparseIntArray();
        // The superclass constructor may have set the spacing before the field initializers ran.
        lineSpacingMultiplier = getLineSpacingMultiplier();
        lineSpacingAdd = getLineSpacingExtra();

        // maxLines has no field initializer, so a value set by the superclass constructor through
        // setLines or setMaxLines survives; only an untouched 0 becomes -1.
        if (maxLines == 0) {
            // No value was assigned during construction
            maxLines = -1;
        }

        // Mark initialized
        initialized = true;
    }

    /**
     * If the text view size or its line and size limits changed, set the text size to fit; sizes
     * cached under the old limits are dropped.
     */
    private void autoResize() {
        if (initialized) {
            textSizeCache.clear();
        }
        resizeText(getText().toString());
    }


    /**
     * Set whether or not the text can be split over multiple lines
     */
    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            maxLines = 1;
        } else {
            // Restore the default max value
            maxLines = -1;
        }

        autoResize();
    }

    /**
     * Set the text size to the given unit and value
     */
    @Override
    public void setTextSize(int unit, float size) {
        // Converts to pixels, e.g. 20sp at a scaled density of 2.0 becomes 40px. Without a
        // context, the system resources are used.
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        originalTextSize = TypedValue.applyDimension(unit, size,
                r.getDisplayMetrics());

        textSizeCache.clear();

        resizeText(getText().toString());
    }

    /**
     * Returns -1 when the text at suggestedSize fits availableSpace and 1 otherwise. A single line
     * is measured by font spacing and full width; multiple lines are laid out at availableWidth
     * using the view's spacing.
     */
    private final SizeTester sizeTester = new SizeTester() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public int testSize(final int suggestedSize,
                            final RectF availableSpace) {
            textPaint.setTextSize(suggestedSize);
            String text = getText().toString();
            boolean singleLine = getMaxLines() == 1;
            if (singleLine) {
                textRect.bottom = textPaint.getFontSpacing();
                textRect.right = textPaint.measureText(text);
            } else {
                StaticLayout layout = new StaticLayout(text, textPaint,
                        availableWidth, Layout.Alignment.ALIGN_NORMAL,
                        lineSpacingMultiplier, lineSpacingAdd, true);

                // Return early if we have more lines
                if (getMaxLines() != -1
                        && layout.getLineCount() > getMaxLines()) {
                    return 1;
                }
                textRect.bottom = layout.getHeight();
                int lineWidth = -1;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (lineWidth < layout.getLineWidth(i)) {
                        lineWidth = (int) layout.getLineWidth(i);
                    }
                }
                textRect.right = lineWidth;
            }
            // Moving the rect to the origin makes contains compare sizes, since availableSpace
            // keeps left and top at 0.
            textRect.offsetTo(0, 0);
            if (availableSpace.contains(textRect)) {
                // May be too small, don't worry we will find the best match
                return -1;
            }
            // Too big
            return 1;
        }
    };

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
}
