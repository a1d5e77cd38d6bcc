/*
 * Shows selected contacts as a horizontal strip of avatar images with a done button, inside an
 * Activity that receives the result. addContactsList fills the strip all at once, and addContacts
 * adds one avatar at a time. Each avatar's view tag holds its UserInfo, which removeContacts
 * matches by equals to drop both the image and the list entry. Tapping an avatar removes it and
 * then tells the OnRemoveListener. The view hides itself while the list is empty, and the done
 * button puts the list in the result Intent and finishes the Activity.
 */
package com.raldebex.android.modules.message.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.util.DeviceUtil;
import com.raldebex.android.util.ImageLoaderUtil;

import java.util.ArrayList;

public class HorizontalAddContactsView extends LinearLayout {

    /**
     * Extra key under which the done button stores the selected contacts list in the result
     * Intent.
     */
    public static final String INTENT_KEY_CONTACTS_LIST = "contacts_list";

    private Context _context;
    private LinearLayout _llContacts;
    private Button _doneButton;
    /**
     * Kept in the same order as the avatar views in _llContacts, because entries and views are
     * added and removed together.
     */
    private ArrayList<UserInfo> _dataList = new ArrayList<>();
    private OnRemoveListener listener;
    private HorizontalScrollView horizontalScrollView;

    public HorizontalAddContactsView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalAddContactsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public ArrayList<UserInfo> getDataList() {
        return _dataList;
    }

    public void addContactsList(ArrayList<UserInfo> dataList) {
        // Copies the given list, so later changes to the caller's list do not reach this view; all
        // avatars are then rebuilt from the copy.
        _dataList = new ArrayList<UserInfo>(dataList);

        _llContacts.removeAllViews();
        for (int i = 0; i < _dataList.size(); i++) {
            UserInfo friend = _dataList.get(i);
            if (getVisibility() == View.GONE) {
                setVisibility(View.VISIBLE);
            }
            ImageView imageView = new ImageView(_context);
            imageView.setTag(friend);
            imageView.setPadding(DeviceUtil.dip2px(getContext(), 5), 0, 0, 0);
            // A newly created ImageView has no layout params yet, so this check always yields a 50
            // by 50 dp square.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(DeviceUtil.dip2px(getContext(), 50), DeviceUtil.dip2px(getContext(), 50));
            }
            imageView.setLayoutParams(layoutParams);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfo friend = (UserInfo) v.getTag();
                    removeContacts(friend);
                    if (listener != null) {
                        listener.onRemove(friend);
                    }
                }
            });

            ImageLoaderUtil.loadRosterPersonLogoByAvatarId(imageView, friend.getAvatar());
            _llContacts.addView(imageView);
        }
        // An empty input hides the strip; otherwise the strip scrolls smoothly to x offset 800.
        if (_dataList.size() == 0) {
            setVisibility(View.GONE);
        } else {
            horizontalScrollView.smoothScrollTo(800, 0);
        }
    }

    public void showDoneButton() {
        _doneButton.setVisibility(VISIBLE);
    }

    public void hideDoneButton() {
        _doneButton.setVisibility(GONE);
    }

    public Button getDonwButton() {
        return _doneButton;
    }

    private void init(Context context) {
        _context = context;
        View rooView = LayoutInflater.from(_context).inflate(R.layout.view_horizontal_add_contacts, null);
        _llContacts = (LinearLayout) rooView.findViewById(R.id.ll_cotacts);
        horizontalScrollView = (HorizontalScrollView)rooView.findViewById(R.id.horizontal);
        _doneButton = (Button) rooView.findViewById(R.id.btn_done);
        // The context must be an Activity, because the done handler casts it to set RESULT_OK with
        // the list and then finish.
        _doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(INTENT_KEY_CONTACTS_LIST, _dataList);
                ((Activity) _context).setResult(Activity.RESULT_OK, intent);
                ((Activity) _context).finish();
            }
        });
        // Starts hidden until the first avatar is added.
        setVisibility(View.GONE);
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rooView, p);
    }

    /**
     * Does not check for duplicates: adding the same friend twice gives two avatars and two list
     * entries, and each removeContacts call drops one.
     */
    public void addContacts(UserInfo friend) {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        ImageView imageView = new ImageView(_context);
        imageView.setTag(friend);
        imageView.setPadding(DeviceUtil.dip2px(getContext(), 5), 0, 0, 0);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(DeviceUtil.dip2px(getContext(), 50), DeviceUtil.dip2px(getContext(), 50));
        }
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo friend = (UserInfo) v.getTag();
                removeContacts(friend);
                if (listener != null) {
                    listener.onRemove(friend);
                }
            }
        });
        ImageLoaderUtil.loadRosterPersonLogoByAvatarId(imageView, friend.getAvatar());
        _llContacts.addView(imageView);
        _dataList.add(friend);
        // Jumps to the offset without animation, unlike addContactsList.
        horizontalScrollView.scrollTo(800, 0);
    }

    public void removeContacts(UserInfo friend) {
        final int subViewsCount = _llContacts.getChildCount(); // 接着我们知道一共多少个子View了，就开循环吧
        for (int i = 0; i < subViewsCount; i++) {
            View view = _llContacts.getChildAt(i); // 依次获得子View
            Object object = view.getTag();
            if (object != null && object instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) object;
                // Only the first matching avatar is removed. If none matches, nothing is removed,
                // but the view still hides when the list is already empty.
                if (userInfo.equals(friend)) {
                    _llContacts.removeView(view);
                    _dataList.remove(friend);
                    break;
                }
            }
        }
        if (_dataList.size() == 0) {
            setVisibility(View.GONE);
        }
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        this.listener = listener;
    }

    /**
     * Called after the avatar and its list entry are removed, with the friend that was tapped.
     */
    public interface OnRemoveListener {
        void onRemove(UserInfo friend);
    }
}
