/*
 * A white vertical panel that stacks a title, a horizontal progress bar, a status line and a
 * cancel button for one download. setTitle and setProgress fill it in, and a click on the button
 * is passed on to the CancelCallback given to setListener.
 */
package app.video;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Title, progress bar, percentage with file size, and a cancel button for the running download.
 */
final class DownloadProgressView extends LinearLayout implements View.OnClickListener {
	final TextView title;
	final ProgressBar bar;
	final TextView status;
	final Button cancel;
	CancelCallback listener;

    DownloadProgressView(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        title = new TextView(context);
        addView(title);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(bar);
        status = new TextView(context);
        addView(status);
        cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(this);
        addView(cancel);
    }

    void setTitle(String title) {
        this.title.setText(title);
    }

    void setListener(CancelCallback listener) {
        this.listener = listener;
    }

    // size is in bytes and shown in MB
    void setProgress(int percent, double size) {
        bar.setProgress(percent);
        // Locale.US keeps the decimal point a dot; e.g. percent 40 and size 5242880 bytes give
        // "40%  5.0MB".
        status.setText(String.format(Locale.US, "%d%%  %.1fMB", percent, size / 1048576));
    }

    @Override
    public void onClick(View view) {
        // setListener must have been called before the button can be clicked, since the click goes
        // straight to the stored callback.
        listener.onCancel();
    }
}
