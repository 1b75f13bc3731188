/*
 * Shows a fixed info dialog with a help icon, a custom content layout and one OK button that
 * dismisses it.
 */
package ch.swift.engine.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.nastylion.itheorie.R;

public class CorrectionDialog extends AlertDialog
{
    public CorrectionDialog(Context context)
    {
        super(context);

        setTitle(getContext().getString(R.string.drawer_info));
        setIcon(R.drawable.ic_help_outline_black_24dp);

        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        });

        // Not cancelable, so back or a touch outside does not close it; only OK does.
        setCancelable(false);

        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_correction, null);
        setView(v);
    }
}
