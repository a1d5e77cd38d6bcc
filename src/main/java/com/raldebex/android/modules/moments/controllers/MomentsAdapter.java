/*
 * Feed adapter that draws each item in one of four row styles, chosen from the item's MomentType
 * flags: a regular moment, a new message banner, a single recommended friend, or several
 * recommended friends. A regular moment reuses the FriendMomentItem of a recycled row, wraps it in
 * text, single picture and multi picture layers, and caches the outermost wrapper under the moment
 * ID. The other styles build a new item for every row. The adapter also listens to list scrolling,
 * records whether the list is moving, and refreshes all rows when scrolling stops. It passes
 * itself to each item's setItemContent, which gives the item access to the cache, the scroll state
 * and removeItem.
 */
package com.raldebex.android.modules.moments.controllers;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.Moment;
import com.raldebex.android.modules.moments.views.CommendMultiFriendMomentItem;
import com.raldebex.android.modules.moments.views.CommendSingleFriendMomentItem;
import com.raldebex.android.modules.moments.views.FriendMomentItem;
import com.raldebex.android.modules.moments.views.MomentItem;
import com.raldebex.android.modules.moments.views.MomentItemWithMultiPicture;
import com.raldebex.android.modules.moments.views.MomentItemWithSinglePicture;
import com.raldebex.android.modules.moments.views.MomentItemWithText;
import com.raldebex.android.modules.moments.views.MomentMessageMomentItem;

import java.util.List;

/**
 * 动态列表适配器
 */
public class MomentsAdapter extends BaseMomentAdapter implements AbsListView.OnScrollListener {

    public static final String TAG = MomentsAdapter.class.getSimpleName();

    //样式
    private static final int ITEM_STYLE_MOMENT = 0;
    private static final int ITEM_STYLE_NEW_MESSAGE = 1;
    private static final int ITEM_STYLE_SINGLE_FRIEND = 2;
    private static final int ITEM_STYLE_MULTI_FRIEND = 3;
    /**
     * getViewTypeCount returns this, and Android needs every view type that getItemViewType
     * returns to be from 0 up to this count minus one, so a new style needs the next value and a
     * higher count.
     */
    private static final int TOTAL_ITEM_STYLE = 4;

    /**
     * 缓存的条目内容
     */
    private final LruCache<String, MomentItem> _contentViews = new LruCache<>(CACHE_SIZE);

    private MomentsFragment _momentsFragment;

    private Context _context;

    private List<BaseMoment> _momentList;


    /**
     * A compile-time constant, so it is already set when the cache field above uses it; with
     * LruCache's default size of one per entry, the cache keeps at most 20 items and evicts the
     * least recently used.
     */
    private static final int CACHE_SIZE = 20;

    /**
     * True during a touch scroll or a fling, false once the list is idle.
     */
    private boolean m_isScrolling = false;

    public MomentsAdapter(MomentsFragment momentsFragment, List<BaseMoment> momentList) {
        _momentsFragment = momentsFragment;
        // The context comes from the fragment's activity when the adapter is built, so the
        // fragment must already be attached.
        _context = _momentsFragment.getActivity();
        _momentList = momentList;
    }

    @Override
    public LruCache<String, MomentItem> getContentViews() {
        return _contentViews;
    }

    @Override
    public void removeItem(BaseMoment moment) {
        // A null moment is ignored; otherwise List.remove drops the first element equal to it and
        // the list redraws.
        if (moment != null) {
            _momentList.remove(moment);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return _momentList.size();
    }

    @Override
    public Object getItem(int position) {
        return _momentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so it is not stable when items are removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TOTAL_ITEM_STYLE;
    }

    /**
     * Flags are checked in priority order: NEW_MESSAGE wins over the two recommendation flags, and
     * any other mix falls back to a regular moment. For example, an item flagged [NEW_MESSAGE,
     * TEXT] gets style 1. A null item gets -1, the value Android reserves for view types it
     * ignores.
     */
    @Override
    public int getItemViewType(int position) {

        BaseMoment baseMoment = _momentList.get(position);

        int type = -1;
        if (baseMoment != null) {
            List<BaseMoment.MomentType> momentTypes = baseMoment.getMomentTypes();
            if (momentTypes.contains(BaseMoment.MomentType.NEW_MESSAGE)) {
                type = ITEM_STYLE_NEW_MESSAGE;
            } else if (momentTypes.contains(BaseMoment.MomentType.COMMEND_SINGLE_FRIEND)){
                type = ITEM_STYLE_SINGLE_FRIEND;
            } else if (momentTypes.contains(BaseMoment.MomentType.COMMEND_MULTI_FRIEND)){
                type = ITEM_STYLE_MULTI_FRIEND;
            } else {
                type = ITEM_STYLE_MOMENT;
            }
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseMoment baseMoment = _momentList.get(position);
        int type = getItemViewType(position);
        // These flags later tell each wrapper layer whether its content applies.
        List<BaseMoment.MomentType> momentTypes = baseMoment.getMomentTypes();

        MomentItem mainItem = null;

        switch(type) {
            case ITEM_STYLE_MOMENT:
                // Every item drawn as a regular moment is cast to Moment to get its ID, so any
                // item without the other three flags must be a Moment.
                String momentId = ((Moment)baseMoment).getId();
                // ListView recycles views only within the same view type, so a non-null
                // convertView here carries a FriendMomentItem in its tag.
                if (convertView == null) {
                    //动态主体
                    FriendMomentItem friendMomentItem = new FriendMomentItem(_momentsFragment);
                    friendMomentItem.setFriendMomentItemListener(_momentsFragment);
                    mainItem = friendMomentItem;
                    convertView = mainItem.getItemView();
                    convertView.setTag(mainItem);
                } else {
                    // For a new or a reused row alike, the base item gets a fresh chain of
                    // wrappers. Each wrapper is given a flag that says whether text, one picture
                    // or several pictures apply, and the outermost multi picture wrapper becomes
                    // mainItem and is stored in the cache, replacing any earlier entry for that
                    // ID.
                    mainItem = (FriendMomentItem) convertView.getTag();
                }
                //文本
                //加入原有消息
                MomentItem  momentItem1 = new MomentItemWithText(_momentsFragment, mainItem, momentTypes.contains(BaseMoment.MomentType.TEXT));
                //单图片
                MomentItem  momentItem2 = new MomentItemWithSinglePicture(_momentsFragment, momentItem1, momentTypes.contains(BaseMoment.MomentType.SINGLE_PICTURE));
                //多图片
                mainItem = new MomentItemWithMultiPicture(_momentsFragment, momentItem2, momentTypes.contains(BaseMoment.MomentType.MULTI_PICTURE));

                //加入缓存
                _contentViews.put(momentId, mainItem);
                break;
            // This style and the two after it ignore convertView, building a new item and view on
            // every call, and are not put in the cache.
            case ITEM_STYLE_NEW_MESSAGE:
                MomentMessageMomentItem momentMessageMomentItem = new MomentMessageMomentItem(_momentsFragment);
                momentMessageMomentItem.setMomentMessageMomentItemListener(_momentsFragment);
                mainItem = momentMessageMomentItem;
                convertView = mainItem.getItemView();
                break;
            case ITEM_STYLE_SINGLE_FRIEND:
                CommendSingleFriendMomentItem commendSingleFriendMomentItem = new CommendSingleFriendMomentItem(_momentsFragment);
                commendSingleFriendMomentItem.setCommendSingleFriendMomentItemListener(_momentsFragment);
                mainItem = commendSingleFriendMomentItem;
                convertView = mainItem.getItemView();
                break;
            case ITEM_STYLE_MULTI_FRIEND:
                CommendMultiFriendMomentItem commendMultiFriendMomentItem = new CommendMultiFriendMomentItem(_momentsFragment);
                commendMultiFriendMomentItem.setCommendMultiFriendMomentItemListener(_momentsFragment);
                mainItem = commendMultiFriendMomentItem;
                convertView = mainItem.getItemView();
                break;
        }
        if (convertView == null) {
            convertView = mainItem.getItemView();
        }

        // Binding runs for new and recycled rows alike; the item gets the data, this adapter and
        // its position.
        mainItem.setItemContent(baseMoment, this, position);

        return convertView;
    }

    @Override
    public boolean isScrolling() {
        return m_isScrolling;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Going idle clears the flag and redraws every visible row, so items bound during
        // scrolling are bound again with scrolling false; touch scrolling and flinging both set
        // the flag.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            m_isScrolling = false;
            notifyDataSetChanged();
        } else if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
            m_isScrolling = true;
        } else if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            m_isScrolling = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
