/*
 * Builds a titled alert dialog around a list of the given strings. The adapter gets the current
 * position to mark it, and a tap reports the tapped position to the listener and closes the
 * dialog. All three inputs are kept in fields set by newInstance, not in the arguments.
 */
package in.renroto.leaguesiteapp.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import in.renroto.leaguesiteapp.R;
import in.renroto.leaguesiteapp.interfaces.SpinnerDialogInterface;

/**
 * Lets the user pick one of the items; the chosen position goes to the SpinnerDialogInterface.
 */
public class CustomDialog extends DialogFragment {

	private SpinnerDialogInterface mListener;
	private String[] mItems;
	private int mSelectedPosition;

	public static CustomDialog newInstance(SpinnerDialogInterface listener, String[] items, int selectedPosition) {
		CustomDialog dialog = new CustomDialog();
		dialog.mListener = listener;
		dialog.mItems = items;
		dialog.mSelectedPosition = selectedPosition;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setBackgroundResource(R.color.select_dialog_bg_color);
		listView.setAdapter(new CustomDialogAdapter(getActivity(), mItems, mSelectedPosition));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already marked still calls setValue with that same
				// position.
				mListener.setValue(position);
				dismiss();
			}
		});
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.webviewfragment_dialog_select_league)
				.setView(listView)
				.create();
	}
}
