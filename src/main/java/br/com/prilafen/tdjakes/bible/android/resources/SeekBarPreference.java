/*
 * Dialog preference that edits an integer with a seek bar built in code, with the value and an
 * optional suffix shown above it. The constructor reads dialogMessage, text (the suffix),
 * defaultValue and max from the android XML attributes, and the first two may be either a string
 * resource or a literal. The value is kept in currentValue, loaded from storage when the dialog
 * view is made, and saved only when the positive button is pressed, because showDialog replaces
 * that button's listener with onClick.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
  private SeekBar seekBar;
  private TextView valueView, messageView;
  private Context context;
  private String dialogMessage, suffix;

  private int defaultValue, maxValue, currentValue = 0;

  public SeekBarPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // A resource id of 0 means the attribute is a literal or absent, so the raw value is read
    // instead; an absent attribute leaves null.
    int aid = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
    if (aid == 0) {
      dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
    } else {
      dialogMessage = this.context.getString(aid);
    }

    aid = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
    if (aid == 0) {
      suffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
    } else {
      suffix = this.context.getString(aid);
    }

    defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);

    // max is 100 when the attribute is not set.
    maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
  }

  /**
   * Set the current value of the preference.
   *
   * @param newValue the current value to set.
   */
  public void setCurrentValue(int newValue) {
    currentValue = newValue;
    // seekBar stays null until onCreateDialogView has run, so before that only the field changes.
    if (null != seekBar) seekBar.setProgress(currentValue);
  }

  @Override
  protected void onBindDialogView(View v) {
    super.onBindDialogView(v);
    // Applies max and the value again to the bar made in onCreateDialogView each time the dialog
    // is bound.
    seekBar.setMax(maxValue);
    seekBar.setProgress(currentValue);
  }

  /**
   * Runs in place of the positive button's default handler, which would have closed the dialog, so
   * it has to dismiss the dialog itself.
   */
  public void onClick(View dialog) {
    if (shouldPersist()) {
      // When persistence is off, nothing is saved or reported and the dialog just closes.
      currentValue = seekBar.getProgress();
      persistInt(seekBar.getProgress());
      callChangeListener(Integer.valueOf(seekBar.getProgress()));
    }
    AlertDialog alertDialog = (AlertDialog) getDialog();
    alertDialog.dismiss();
  }

  @Override
  protected View onCreateDialogView() {
    LinearLayout.LayoutParams params;
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(6, 6, 6, 6);

    messageView = new TextView(context);
    messageView.setPadding(30, 10, 30, 10);
    if (dialogMessage != null)
      messageView.setText(dialogMessage);
    layout.addView(messageView);

    valueView = new TextView(context);
    valueView.setGravity(Gravity.CENTER_HORIZONTAL);
    valueView.setTextSize(32);
    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    layout.addView(valueView, params);

    seekBar = new SeekBar(context);
    seekBar.setOnSeekBarChangeListener(this);
    layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));

    if (shouldPersist())
      currentValue = getPersistedInt(defaultValue);
    seekBar.setMax(maxValue);
    seekBar.setProgress(currentValue);
    // A new bar already stands at 0, so setProgress(0) calls no listener: the label is set here.
    onProgressChanged(seekBar, seekBar.getProgress(), false);

    return layout;
  }

  public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
    // Below max 100 every value is shown; at max 100 or more, a value under 10 is set back to 10.
    // For example, dragging to 4 sets progress 10, which calls this method again and shows "10"
    // plus the suffix.
    if (seek.getMax() < 100) {
      String t = String.valueOf(value);
      valueView.setText(suffix == null ? t : t.concat(" " + suffix));
    } else {
      if (value >= 10) {
        String t = String.valueOf(value);
        valueView.setText(suffix == null ? t : t.concat(" " + suffix));
      } else {
        seek.setProgress(10);
      }
    }
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    super.onSetInitialValue(restoreValue, defaultValue);
    if (restoreValue) {
      // With restore, the stored int is used, falling back to the XML default held in the field
      // that the argument named defaultValue hides.
      currentValue = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
    } else {
      currentValue = (Integer) defaultValue;
    }
  }

  public void onStartTrackingTouch(SeekBar seek) {
  }

  public void onStopTrackingTouch(SeekBar seek) {
  }

  @Override
  public void showDialog(Bundle state) {
    super.showDialog(state);
    // getDialog is only set once super.showDialog has run, so the button is fetched after it.
    Button positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
    positiveButton.setOnClickListener(this);
  }
}
