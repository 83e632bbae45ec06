/*
 * Non-cancelable dialog shown when screen capture permission is missing, whose two buttons call
 * back into the hosting MainActivity. Refusing clears the activity's check box and crop check and
 * then dismisses the dialog. Allowing dismisses the dialog first and then asks the activity to
 * request capture permission. Each callback runs only when the host is a MainActivity, so under
 * any other host both buttons just dismiss.
 */
package com.zalrito.www.cropwidegt.screenshot;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalrito.www.cropwidegt.MainActivity;
import com.zalrito.www.cropwidegt.R;

/**
 * Dialog fragment used to display when {@link com.zalrito.www.cropwidegt.MainActivity} has no
 * permission to take screenshots.
 * <p>
 * This fragment will callback {@link MainActivity#setCheckBox(boolean)} method and
 * {@link MainActivity#requestCapturePermission()}.
 * </p>
 */
public class CaptureDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Making the fragment itself non-cancelable stops back presses and outside taps from
        // closing the dialog, so the user has to pick one of the two buttons.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(R.string.screencapture_no_permission_title);
        builder.setMessage(R.string.screencapture_no_permission_message);

        builder.setNegativeButton(R.string.screencapture_permission_refuse,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // instanceof is false both for a different host and for a null activity,
                        // so the casts below cannot throw ClassCastException.
                        if (getActivity() instanceof MainActivity) {
                            // if user refuse to grant screen capture permission,uncheck the check-box
                            ((MainActivity) getActivity()).setCheckBox(false);
                            ((MainActivity) getActivity()).setCropCheck(false);
                        }
                        dismiss();
                    }
                });

        builder.setPositiveButton(R.string.screencapture_permission_allow,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the permission request is made, which is
                        // the reverse of the refuse button's order.
                        dismiss();
                        //show permission dialog
                        if (getActivity() instanceof MainActivity){
                            ((MainActivity) getActivity()).requestCapturePermission();
                        }
                    }
                });

        return builder.create();
    }
}
