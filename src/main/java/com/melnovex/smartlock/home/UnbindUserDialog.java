/*
 * Builds an AlertDialog from the dialog_unbind_user layout and shows the unbindHistory view only
 * when the isAdmin argument is true. The commit button runs the listener passed to
 * setOnClickListener, while the close button only dismisses the dialog. onCreateDialog reads that
 * listener field once, so it must be set before the dialog is shown.
 */
package com.melnovex.smartlock.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.melnovex.smartlock.R;

public class UnbindUserDialog extends DialogFragment {

    private View.OnClickListener mListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Arguments must be supplied before showing; a null bundle makes the isAdmin lookup throw,
        // and a missing key reads as false, which hides unbindHistory.
        Bundle bundle = getArguments();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_unbind_user,null);
        if (bundle.getBoolean("isAdmin"))
            (v.findViewById(R.id.unbindHistory)).setVisibility(View.VISIBLE);
        else
            (v.findViewById(R.id.unbindHistory)).setVisibility(View.GONE);
        v.findViewById(R.id.commit).setOnClickListener(mListener);
        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return builder.setView(v).create();
    }

    public void setOnClickListener(View.OnClickListener l){
        mListener = l;
    }

}
