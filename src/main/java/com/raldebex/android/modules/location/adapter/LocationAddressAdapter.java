/*
 * Supplies list rows, each showing a location's title, its address and a check mark. The list
 * arrives through dataChange, which replaces the reference and asks for a redraw. getView then
 * reads rows by position and reuses row views through a holder kept in the view's tag, so each row
 * layout is inflated and searched once.
 */
package com.raldebex.android.modules.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.android.R;

import common.android.lib.ui.base.CustBaseAdapter;

import java.util.List;

public class LocationAddressAdapter extends CustBaseAdapter {
    private String TAG = getClass().getSimpleName();
    private Context context;
    /**
     * Null until dataChange is first called; getCount reports 0 in that state, so no rows are
     * requested.
     */
    private List<Location> locations;

    public LocationAddressAdapter(Context context) {
        this.context = context;
    }

    public List<Location> getLocations() {
        return locations;
    }

    @Override
    public int getCount() {
        return locations == null ? 0 : locations.size();
    }

    @Override
    public Location getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id follows a row's place in the list rather
        // than the location in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;

        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.location_item, parent, false);
            // The holder is stored as the tag so that a reused view returns its looked-up children
            // in the else branch without new findViewById calls.
            convertView.setTag(holderView);

            holderView.name = (TextView) convertView.findViewById(R.id.location_item_text1);
            holderView.address = (TextView) convertView.findViewById(R.id.location_item_text2);
            holderView.check = (ImageView) convertView.findViewById(R.id.location_item_check);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        Location location = getItem(position);
        holderView.name.setText(location.getTitle());
        holderView.address.setText(location.getAddress());
        // INVISIBLE rather than GONE keeps the check mark's space, so selected and unselected rows
        // lay out the same way.
        holderView.check.setVisibility(location.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    public void dataChange(List<Location> locations) {
        // The list is kept by reference, so later changes the caller makes to it show on the next
        // redraw.
        this.locations = locations;
        notifyDataSetChanged();
    }

    private static class HolderView {
        TextView name;
        TextView address;
        ImageView check;
    }
}
