/*
 * Asks the user for an email address in a text field, and getEmail reads it back; the dialog
 * itself sets only a cancel button.
 */
package ch.swift.engine.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.Props;

import com.nastylion.itheorie.R;

public class UserDialog extends AlertDialog
{
    private EditText mEditText;

    public UserDialog(Context context)
    {
        super(context);

        setTitle(getContext().getString(R.string.dialog_userdata_title));
        setIcon(R.drawable.ic_card_giftcard_black_24dp);

        // Cancelling dismisses the dialog and reports a USERADDRESS analytics event whose props
        // mark it as dismissed.
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                
                Props props = new Props();
                props.put("DISMISSED", "DISMISSED");
                
                AnalyticsWrapper.track("USERADDRESS", props);
            }
        });

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_user, null);
        mEditText = (EditText) v.findViewById(R.id.dialog_edit);

        setView(v);
    }

    /**
     * Returns the typed text unchanged, or null when the field is empty; text made only of spaces
     * still counts as non-empty.
     */
    public String getEmail()
    {
        String s = mEditText.getText().toString();

        if (s.length() > 0) return s;
        return null;
    }
}
