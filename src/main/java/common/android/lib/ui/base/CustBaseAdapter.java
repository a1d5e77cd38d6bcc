package common.android.lib.ui.base;

import android.view.View;
import android.widget.BaseAdapter;

public abstract class CustBaseAdapter<T> extends BaseAdapter {

	/** 在列表项 convertView 里查找子控件 */
	@SuppressWarnings("unchecked")
	public <V extends View> V get(View convertView, int id) {
		return (V) convertView.findViewById(id);
	}
}
