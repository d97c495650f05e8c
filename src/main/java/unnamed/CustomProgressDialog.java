/*
 * Shows a progress dialog in one of two layouts, a spinner or a horizontal bar with count and
 * percent labels, chosen in onCreate from the style set beforehand. Values given to the setters
 * before the views exist are kept in fields and replayed onto the bar during onCreate. In the
 * horizontal style, changes to progress, secondary progress or maximum that reach the bar also
 * post a message to ProgressUpdateHandler, which rewrites the labels.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;

import java.text.NumberFormat;

public class CustomProgressDialog extends AlertDialog {
    private static final int STYLE_HORIZONTAL = 1;
    private static final int STYLE_SPINNER = 0;
    private CharSequence message;
    /**
     * Read once in onCreate to pick the layout, so it must be set before the dialog is first
     * shown; the second constructor leaves it at 0, which is STYLE_SPINNER.
     */
    private int progressStyle;
    private int maxValue;
    private int progressValue;
    private int secondaryValue;
    /**
     * Increments made before the bar exists add up here: two calls of incrementProgressBy(5) give
     * 10, which onCreate replays as one increment of 10.
     */
    private int incrementValue;
    private int secondaryIncrementValue;
    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private CharSequence pendingMessage;
    private boolean indeterminate;
    /**
     * True between onStart and onStop; setProgress checks this flag, while the other setters check
     * whether progressBar exists.
     */
    private boolean showing;
    ProgressBar progressBar;
    private TextView contentView;
    TextView progressNumberView;
    TextView percentView;
    private TextView messageView;
    String progressFormat;
    NumberFormat percentFormat;
    /**
     * Created only in the horizontal style, which is also the only case in which
     * sendProgressUpdate uses it.
     */
    private Handler handler;

    public CustomProgressDialog(Context context) {
        super(context, R.style.Theme_ProgressDialog);
        progressStyle = STYLE_SPINNER;
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    private void sendProgressUpdate() {
        if (progressStyle == STYLE_HORIZONTAL) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Reaches the bar only while the dialog is started; before onStart or after onStop the value
     * is kept in progressValue.
     */
    public void setProgress(int value) {
        if (showing) {
            progressBar.setProgress(value);
            sendProgressUpdate();
        } else {
            progressValue = value;
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            sendProgressUpdate();
        } else {
            secondaryValue = secondaryProgress;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }

    /**
     * Buffered numbers are replayed only when they are above 0, so a maximum of 0 or less set
     * before onCreate leaves the bar's default.
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendProgressUpdate();
        } else {
            maxValue = max;
        }
    }

    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            sendProgressUpdate();
        } else {
            incrementValue += diff;
        }
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            sendProgressUpdate();
        } else {
            secondaryIncrementValue += diff;
        }
    }

    public void setProgressStyle(int style) {
        progressStyle = style;
    }

    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (progressStyle == STYLE_HORIZONTAL) {
            this.handler = new ProgressUpdateHandler(this);
            View view = inflater.inflate(R.layout.alert_progress_dialog, null);
            progressBar = (ProgressBar) view
                    .findViewById(R.id.progress);
            progressNumberView = (TextView) view
                    .findViewById(R.id.progress_number);
            // With message "Saving" this becomes "%d/%d Saving", displayed as "3/10 Saving"; a
            // null or empty message leaves just "%d/%d".
            progressFormat = "%d/%d" + (TextUtils.isEmpty(message) ? "" : " " + message);
            percentView = (TextView) view
                    .findViewById(R.id.progress_percent);
            percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(0);
            messageView = (TextView) view
                    .findViewById(android.R.id.message);
            contentView = (TextView) view
                    .findViewById(R.id.content);
            // setView comes before super.onCreate, where AlertDialog builds its content from the
            // view given to it.
            setView(view);
        } else {
            View view = inflater.inflate(R.layout.progress_dialog, null);
            progressBar = (ProgressBar) view
                    .findViewById(android.R.id.progress);
            messageView = (TextView) view
                    .findViewById(R.id.message);
            contentView = (TextView) view.findViewById(R.id.content);
            setView(view);
        }

        // apply values that were set before the views existed
        if (maxValue > 0) {
            setMax(maxValue);
        }
        if (progressValue > 0) {
            setProgress(progressValue);
        }
        if (secondaryValue > 0) {
            setSecondaryProgress(secondaryValue);
        }
        if (incrementValue > 0) {
            incrementProgressBy(incrementValue);
        }
        if (secondaryIncrementValue > 0) {
            incrementSecondaryProgressBy(secondaryIncrementValue);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        setIndeterminate(indeterminate);
        // Fills the labels once after the replay, so a horizontal dialog shows a count and percent
        // even if no progress value was set.
        sendProgressUpdate();
        super.onCreate(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
        showing = true;
    }

    protected void onStop() {
        super.onStop();
        showing = false;
    }

    /**
     * Before onCreate the text waits in pendingMessage and reaches messageView during onCreate's
     * replay.
     */
    public void setMessage(CharSequence message) {
        if (progressBar != null) {

            if (progressStyle == STYLE_HORIZONTAL) {
                messageView.setText(message);
            } else {
                messageView.setText(message);
            }
        } else {
            pendingMessage = message;
        }
    }
    
    
}
