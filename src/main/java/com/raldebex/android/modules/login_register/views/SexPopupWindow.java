/*
 * Shows a full-screen popup anchored to the bottom of the parent, with male, female and cancel
 * buttons. The constructor inflates and animates the content, shows the window at once, then tags
 * the buttons 0, 1 and 2 and makes this object their click listener. A click on either choice
 * button passes that button's tag and text to the registered listener. Any click then dismisses
 * the window. Because the window is already visible when the constructor returns, callers set the
 * listener right after construction.
 */
package com.raldebex.android.modules.login_register.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.raldebex.android.R;

public class SexPopupWindow extends PopupWindow implements View.OnClickListener{

	private SexPopupWindowInterface _sexPopupWindowInterface;
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.item_popupwindows_male:	
		case R.id.item_popupwindows_female:
			if(_sexPopupWindowInterface != null){
				// The cast works because the constructor sets Integer tags; only 0 or 1 reach the
				// listener, and the cancel button's tag 2 is never forwarded.
				_sexPopupWindowInterface.onClickItem((Integer)v.getTag(), ((Button)v).getText().toString());
			}
			break;
		}
		this.dismiss();
	}
	
	public void setSexPopupWindowInterfaceListener(SexPopupWindowInterface sexPopupWindowInterface){
		_sexPopupWindowInterface = sexPopupWindowInterface;
	}
	
	public SexPopupWindow(Context mContext,View parent){
		View view = View.inflate(mContext, R.layout.popupwindows_sex, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
		
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		// The window is shown before the click listeners are attached. Clicks are handled on the
		// same UI thread, so none can arrive before the constructor finishes.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.update();
		
		Button bt1 = (Button)view.findViewById(R.id.item_popupwindows_male);
		bt1.setTag(0);
		Button bt2 = (Button)view.findViewById(R.id.item_popupwindows_female);
		bt2.setTag(1);
		Button bt3 = (Button)view.findViewById(R.id.item_popupwindows_cancel);
		bt3.setTag(2);
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
	}
	
	public interface SexPopupWindowInterface
	{
	    void onClickItem(int tag,String str);
	   
	}
}
