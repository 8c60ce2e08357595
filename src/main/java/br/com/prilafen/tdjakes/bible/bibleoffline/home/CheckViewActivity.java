/*
 * Shows a one-line confirmation built from its intent extras and closes on any tap of the root
 * view.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.home;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import br.com.prilafen.nivlive.R;

/**
 * Confirms a chapter marked as read ("livro" is the book's name, "cap" the chapter and
 * "readtotal" the chapters of that book read so far); a tap closes it.
 */
public class CheckViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_view);
        Bundle extras = getIntent().getExtras();
        TextView checkText = findViewById(R.id.checktext);
        // The extras bundle must be present. "cap" is read as a Serializable, so an Integer or a
        // String both format. A missing "readtotal" reads 0.
        checkText.setText(getString(R.string.check_read, extras.getString("livro"), extras.getSerializable("cap"), extras.getInt("readtotal")));
        findViewById(R.id.checkroot).setOnClickListener(v -> finish());
    }
}
