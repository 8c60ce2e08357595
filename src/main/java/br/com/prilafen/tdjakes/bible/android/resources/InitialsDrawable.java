/*
 * Paints a filled disc in the given color with white bold centered text on top. The drawable's own
 * ColorDrawable color stays transparent, and alpha and color filter changes reach only the text
 * paint.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;

/**
 * A drawable that draws text (such as initials) centered on a filled circle.
 */
public class InitialsDrawable extends ColorDrawable {
  private final Paint textPaint;
  private final Paint circlePaint;
  private final Paint fillPaint;
  private final String letters;

  public InitialsDrawable(String name, int bgColor) {
    super(Color.TRANSPARENT);
    letters = name;
    textPaint = new Paint();
    circlePaint = new Paint();
    fillPaint = new Paint();
    textPaint.setColor(Color.WHITE);
    textPaint.setAntiAlias(true);
    textPaint.setFakeBoldText(true);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setTextAlign(Paint.Align.CENTER);
    circlePaint.setColor(bgColor);
    circlePaint.setStyle(Paint.Style.FILL);
    circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setColor(Color.WHITE);
    fillPaint.setStyle(Paint.Style.FILL);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    // The disc is centered in the bounds with a radius of half the width; 96 by 96 bounds give
    // center (48, 48) and radius 48.
    canvas.drawCircle(getBounds().width() /2, getBounds().height() /2, getBounds().width()/2, circlePaint);

    final int width = canvas.getWidth();
    final int height = canvas.getHeight();

    // Text size follows canvas height, e.g. 100 px gives 40.
    textPaint.setTextSize(height / 2.5f);

    // ascent is negative, so subtracting half of descent plus ascent lowers the baseline enough to
    // center the glyphs vertically.
    canvas.drawText(letters, width / 2, height / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
  }

  @Override public void setAlpha(int alpha) {
    textPaint.setAlpha(alpha);
  }

  @Override public void setColorFilter(ColorFilter cf) {
    textPaint.setColorFilter(cf);
  }

  @Override public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
