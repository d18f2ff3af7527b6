/*
 * Builds a spinner-style progress dialog from two string resource ids given to newInstance; both
 * ids travel in the arguments Bundle, so the framework can rebuild the dialog after recreation.
 */
package in.renroto.teamregistrationlib.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import in.renroto.teamregistrationlib.utils.TRConstants;

/**
 * An indeterminate progress dialog whose title and message are string resource ids held in the
 * arguments. Only dismiss() closes it.
 */
public class TRProgressDialogFragment extends DialogFragment {

    public static TRProgressDialogFragment newInstance(int titleRes, int messageRes) {
        TRProgressDialogFragment frag = new TRProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TRConstants.KEY_DIALOG_TITLE, titleRes);
        args.putInt(TRConstants.KEY_DIALOG_MESSAGE, messageRes);
        frag.setArguments(args);
        // Set on the fragment rather than the dialog, because DialogFragment applies its own
        // cancelable flag to the dialog it shows.
        frag.setCancelable(false);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getArguments().getInt(TRConstants.KEY_DIALOG_TITLE));
        // setMessage takes text only, so the id is resolved with getString, while setTitle has an
        // overload that takes a resource id.
        dialog.setMessage(getString(getArguments().getInt(TRConstants.KEY_DIALOG_MESSAGE)));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
