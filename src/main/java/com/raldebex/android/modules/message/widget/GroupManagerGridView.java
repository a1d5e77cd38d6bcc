/*
 * A GridView that picks its column count from the screen width and measures tall enough to show
 * every row at once. That lets it sit inside a scrolling parent without scrolling itself. Every
 * constructor runs the column setup, which casts the context to Activity.
 */
package com.raldebex.android.modules.message.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.GridView;

import com.raldebex.android.R;

public class GroupManagerGridView extends GridView {

	private Context mContext;

	public GroupManagerGridView(Context context) {
		super(context);
		this.mContext = context;
		init(null);
	}

	public GroupManagerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(attrs);
	}

	public GroupManagerGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init(attrs);
	}

	// 按屏幕宽度计算列数
	private void init(AttributeSet attrs) {
		// The cast needs an Activity context.
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();

		int imgWidth = (int) getResources().getDimension(R.dimen.convmanager_gridview_headerimage_width);
		int h_space = (int) getResources().getDimension(R.dimen.convmanager_gridview_horizontalspace);

		int marginLeft = (int) getResources().getDimension(R.dimen.setting_item_margin_leftandright);

		// Columns are usable width over image width plus gap, truncated. For example, (1080 − 2 ×
		// 30) / (150 + 30) = 1020 / 180 = 5.
		int colums = (screenWidth - marginLeft * 2) / (imgWidth+h_space);
		setNumColumns(colums);
	}

	// 高度按内容全部展开
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		 // Shifting right by 2 keeps the size inside the bits a MeasureSpec has for size, because
		 // its top two bits hold the mode.
		 int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, 
		                        MeasureSpec.AT_MOST);  
		        super.onMeasure(widthMeasureSpec, expandSpec);  

	}
}
