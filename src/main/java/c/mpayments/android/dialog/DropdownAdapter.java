package c.mpayments.android.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text row per string. ListDialog refills it in place with clear() and add().
 */
class DropdownAdapter extends ArrayAdapter<String> {

	DropdownAdapter(Context context, List<String> items) {
		// The root of simple_list_item_1 is a TextView, which the cast in getView relies on.
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super reuses convertView when one is given, so the color is set again on every row.
		View view = super.getView(position, convertView, parent);
		// The list background is white, so the rows need dark text whatever the theme.
		((TextView) view).setTextColor(Color.BLACK);
		return view;
	}
}
