/*
 * List adapter for a dialog of string choices. Each row inflates custom_dialog_list_row and shows
 * one string. The row at selectedPos gets a white background and every other row a transparent
 * one, so -1 or any position outside the array highlights no row.
 */
package in.renroto.leaguesiteapp.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.renroto.leaguesiteapp.R;

public class CustomDialogAdapter extends BaseAdapter {

	private String[] objects;
	private Context mContext;
	private int selectedPos = -1;

	public CustomDialogAdapter(Context context, String[] objects, int selectedPos) {
		this.objects = objects;
		this.mContext = context;
		this.selectedPos = selectedPos;
	}

	@Override
	public int getCount() {
		return objects.length;
	}

	@Override
	public String getItem(int position) {
		return objects[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Holder holder;
		// Recycled rows keep their Holder in the view tag, so findViewById runs only when a row is
		// first inflated.
		if(convertView == null)
		{
			final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.custom_dialog_list_row, parent, false);
			holder = new Holder();

            holder.customDialogAdapterTextView = (TextView)convertView.findViewById(R.id.custom_dialog_list_adapter_text_view);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder)convertView.getTag();
		}

		
		holder.customDialogAdapterTextView.setText(objects[position].toString());
		
		// Both branches set a color because a recycled view may still carry the highlight from
		// another position.
		if( position == selectedPos ) {
			convertView.setBackgroundColor(Color.WHITE);
		} else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

		return convertView;
	}

	class Holder {

        private TextView customDialogAdapterTextView;
	}
}
