/*
 * Shows a non-cancelable info alert and passes button taps to a listener. newInstance stores the
 * string resource ids in the fragment arguments and the listener directly on the instance.
 * onCreateDialog reads the ids back and adds each button only when its id is not -1, so a caller
 * passes -1 to leave a button out.
 */
package in.renroto.teamregistrationlib.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.utils.TRConstants;

public class TRSimpleDialogFragment extends DialogFragment{

    /**
     * Set only by newInstance and not kept in the arguments, so each click handler checks it for
     * null before calling it.
     */
    private SimpleDialogListener mListener;

    public static TRSimpleDialogFragment newInstance(int title, int positiveTextResource, int negativeTextResource, SimpleDialogListener listener){
        TRSimpleDialogFragment frag = new TRSimpleDialogFragment();
        frag.mListener = listener;
        Bundle args = new Bundle();
        args.putInt(TRConstants.KEY_DIALOG_TITLE, title);
        args.putInt(TRConstants.KEY_DIALOG_POSITIVE_BUTTON_TITLE, positiveTextResource);
        args.putInt(TRConstants.KEY_DIALOG_NEGATIVE_BUTTON_TITLE, negativeTextResource);
        frag.setArguments(args);
        // With setCancelable(false), the back key and taps outside the dialog do not close it; it
        // closes through its buttons.
        frag.setCancelable(false);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // The value stored under the title key becomes the dialog's message below, while the title
        // bar always shows R.string.info.
        final int title = getArguments().getInt(TRConstants.KEY_DIALOG_TITLE);
        final int positive = getArguments().getInt(TRConstants.KEY_DIALOG_POSITIVE_BUTTON_TITLE);
        final int negative = getArguments().getInt(TRConstants.KEY_DIALOG_NEGATIVE_BUTTON_TITLE);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), getTheme())
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.info)
                        .setMessage(title);
        // -1 means there is no positive button; any other value must be a valid string resource
        // id.
        if(positive != -1){
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (mListener != null){
                        mListener.onPositiveClick();
                    }
                }
            });
        }
        if(negative != -1){
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (mListener != null){
                        mListener.onNegativeClick();
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * Called from the dialog's button handlers; both methods must be implemented even when the
     * caller passes -1 for one button.
     */
    public interface SimpleDialogListener{
        void onPositiveClick();
        void onNegativeClick();
    }
}
