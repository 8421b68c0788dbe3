/*
 * A label with a spinner beside it; setText changes the label and shows or hides the spinner in
 * the same call.
 */
package app.video;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A line of text with a spinner shown while busy.
 */
final class LoadingView extends LinearLayout {
	final ProgressBar spinner;
	final TextView text;

    LoadingView(final Context context) {
        super(context);
        spinner = new ProgressBar(context);
        addView(spinner);
        text = new TextView(context);
        addView(text);
    }

    void setText(String text, boolean busy) {
        this.text.setText(text);
        // GONE rather than INVISIBLE, so the label takes the spinner's place when not busy.
        spinner.setVisibility(busy ? VISIBLE : GONE);
    }
}
