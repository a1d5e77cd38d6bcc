/*
 * Adapter for a grid of tag labels. Callers pass the items, the set of selected names and a title
 * to dataChange, which replaces all three and refreshes the grid. Each cell is drawn as selected
 * when its name appears in the selected set.
 */
package com.raldebex.android.modules.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.Common;

import common.android.lib.ui.base.CustBaseAdapter;

import java.util.List;
import java.util.Set;

public class GridViewAdapter extends CustBaseAdapter{
	private List<Common> Common_list;
	private Context context;
	private Set<String> selectedTags;
	private String _title = "";

	public GridViewAdapter(Context context) {
		this.context  = context;
	}
	
	/**
	 * Replaces the adapter's data and redraws; the set is stored as passed, so later changes to it
	 * by the caller show on the next refresh.
	 */
	public void dataChange( List<Common> Common_list,Set<String> selectedTags,String _title ){
		this.Common_list = Common_list;
		this.selectedTags = selectedTags;
		this._title = _title;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// dataChange must be called before the grid queries the adapter, since the list starts
		// unset.
		return Common_list.size();
	}

	@Override
	public Object getItem(int position) {
		return Common_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Common common = Common_list.get(position);
		ViewHolder viewHolder;
		// Reuses a recycled cell and its holder when one is given; otherwise it inflates a new
		// cell and stores the holder in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lable_check, null);
			viewHolder.checkbox_item = (TextView) convertView
					.findViewById(R.id.checkbox_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.checkbox_item.setText(common.getName());
		// Every cell is first reset to the unselected colors, because a recycled cell may still
		// carry the selected colors of another item.
		if (Common_list != null && Common_list.size() > 0) {
			// 有值
			viewHolder.checkbox_item.setTextColor(context.getResources()
					.getColor(R.color.black));
			viewHolder.checkbox_item.setBackgroundColor(context.getResources()
					.getColor(R.color.gird_font_color));
			// Items are matched to selections by name, not by id.
			for (String  tag : selectedTags) {
				if (common.getName().equals(tag)) {
					// 已选中
					viewHolder.checkbox_item.setTextColor(context.getResources()
							.getColor(R.color.white));
					viewHolder.checkbox_item
							.setBackgroundColor(context.getResources()
									.getColor(R.color.bank_card_background));
				}
			}
		}
		return convertView;
	}
    class ViewHolder{
    	TextView checkbox_item;
    }

}
