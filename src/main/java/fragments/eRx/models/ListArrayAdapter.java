/*
 * Adapts a list of strings to dialog rows, each showing one string with a dot icon at its start,
 * and reuses recycled row views through a holder stored in the view's tag.
 */
package fragments.eRx.models;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.evsarix.carecinch.R;

public class ListArrayAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final List<String> list;

	public ListArrayAdapter(Activity context, List<String> list) {
		super(context, R.layout.dialog_list_item, list);
		this.context = context;
		this.list = list;
	}


	@Override
	public View getView(int position, View view, ViewGroup parent) {

		View rowView = view;

		// Only new rows are inflated and given a holder; a recycled view handed back by the list
		// already carries one in its tag, which the cast below relies on.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.dialog_list_item, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.title = rowView.findViewById(R.id.dialogListItemTitle);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();

		holder.title.setText(list.get(position));
		holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_setting_dot,0,0,0);

		return rowView;
	}

	class ViewHolder {
		protected TextView title;

	}
}
