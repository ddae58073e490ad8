/*
 * Supplies a fixed list of five rows, each position with its own layout. Every call inflates a
 * fresh view and ignores convertView, so rows are never reused.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmezo.travel.R;

public class EditorListAdapter extends BaseAdapter {

	private Context context;

	public EditorListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Always five rows, matching the five cases in getView for positions 0 to 4.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position outside 0 to 4 would return convertView unchanged, which may be null.
		switch (position) {
		case 0:
			convertView = LayoutInflater.from(context).inflate(R.layout.editor_list_item_empty, null);
			break;
		case 1:
			convertView = LayoutInflater.from(context).inflate(R.layout.editor_list_item_add, null);
			TextView addTextView = (TextView) convertView.findViewById(R.id.editorAddTextView);
			break;
		case 2:
			convertView = LayoutInflater.from(context).inflate(R.layout.editor_list_item_edit, null);
			break;
		case 3:
			convertView = LayoutInflater.from(context).inflate(R.layout.editor_list_item_setting, null);
			TextView setCoverTextView = (TextView) convertView.findViewById(R.id.editorSetCoverTextView);
			TextView setTitleTextView = (TextView) convertView.findViewById(R.id.editorSetTitleTextView);
			break;
		case 4:
			convertView = LayoutInflater.from(context).inflate(R.layout.editor_list_item_public, null);
			break;
		}

		return convertView;
	}

}
