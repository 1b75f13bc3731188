/*
 * An alert dialog whose content is a custom layout holding a progress bar and a message label. Its
 * methods forward progress settings to that bar, and messages go either to the label or to the
 * dialog's own message area.
 */
package ch.swift.engine.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nastylion.itheorie.R;

public class ProgressDialog extends AlertDialog
{
    private       ProgressBar mProgressBar;
    private final TextView    mMessageText;

    public ProgressDialog(Context context)
    {
        super(context);

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null, false);
        setView(v);

        mProgressBar = (ProgressBar) v.findViewById(com.nastylion.itheorie.R.id.progress);
        mMessageText = (TextView) v.findViewById(R.id.progress_message);
    }

    public void setMax(int max)
    {
        if (mProgressBar != null)
        {
            mProgressBar.setMax(max);
        }
    }

    @Override
    public void setMessage(CharSequence message)
    {
        // While the bar is indeterminate, the message goes to the layout's own label; otherwise it
        // goes to the dialog's standard message area.
        if (mProgressBar != null && mProgressBar.isIndeterminate())
        {
            setMessage2(message.toString());
        }
        else
        {
            super.setMessage(message);
        }
    }

    /**
     * Also switches the label to visible, so the text appears whatever its initial visibility.
     */
    public void setMessage2(String text)
    {
        if (mMessageText != null)
        {
            mMessageText.setText(text);
            mMessageText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These pass straight through to the bar found in the constructor.
     */
    public int getProgress()
    {
        return mProgressBar.getProgress();
    }

    public void setProgress(int progress)
    {
        mProgressBar.setProgress(progress);
    }

    public void setSecondaryProgress(int progress)
    {
        mProgressBar.setSecondaryProgress(progress);
    }

    public void setIndeterminate(boolean indeterminate)
    {
        mProgressBar.setIndeterminate(indeterminate);
    }
}
