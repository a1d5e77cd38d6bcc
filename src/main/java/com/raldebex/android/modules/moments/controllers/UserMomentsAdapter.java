/*
 * Supplies the rows of a user's moment list from a shared list of BaseMoment and tracks the list's
 * scroll state. Each moment becomes one of two view types. A moment whose types include TOP gets a
 * top item. Any other moment gets a base UserMomentItem wrapped in text, single-picture and
 * multi-picture decorators, each told whether the moment has that content. The decorated holder is
 * cached by moment id in an LruCache exposed through getContentViews. As scroll listener, it flags
 * scrolling during touch scrolls and flings and redraws all rows when scrolling stops.
 */
package com.raldebex.android.modules.moments.controllers;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.Moment;
import com.raldebex.android.modules.moments.views.MomentItem;
import com.raldebex.android.modules.moments.views.TopUserMomentItem;
import com.raldebex.android.modules.moments.views.UserMomentItem;
import com.raldebex.android.modules.moments.views.UserMomentItemWithMultiPicture;
import com.raldebex.android.modules.moments.views.UserMomentItemWithSinglePicture;
import com.raldebex.android.modules.moments.views.UserMomentItemWithText;

import java.util.List;

public class UserMomentsAdapter extends BaseMomentAdapter implements AbsListView.OnScrollListener {
    /**
     * The LruCache has no size override, so this caps it at 20 holders, evicting the least
     * recently used first.
     */
    private static final int CACHE_SIZE = 20;


    public static final String TAG = UserMomentsAdapter.class.getSimpleName();
    private static final int ITEM_STYLE_MOMENT = 0;
    private static final int ITEM_STYLE_TOP = 1;
    private static final int TOTAL_ITEM_STYLE = 2;
    private Context _context;
    private UserMomentsFragment _userMomentsFragment;
    /**
     * The list is held by reference, so removals made here also change the caller's list.
     */
    private List<BaseMoment> _momentList;
    private final LruCache<String,MomentItem> _contentViews = new LruCache<String, MomentItem>(CACHE_SIZE);

    public List<BaseMoment> getMomentList() {
        return _momentList;
    }

    public UserMomentsAdapter(UserMomentsFragment userMomentsFragment, List<BaseMoment> momentList) {
        this._userMomentsFragment = userMomentsFragment;
        this._context = _userMomentsFragment.getActivity();
        this._momentList = momentList;
    }

    @Override
    public LruCache<String, MomentItem> getContentViews() {
        return _contentViews;
    }

    @Override
    public void removeItem(BaseMoment moment) {
        // A null moment is ignored; otherwise the first equal entry is removed and the list
        // redrawn.
        if (moment != null ) {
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
        // Ids are positions, so they shift after a removal.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TOTAL_ITEM_STYLE;
    }

    @Override
    public int getItemViewType(int position) {
        BaseMoment baseMoment = _momentList.get(position);
        // A null entry keeps -1, which matches neither style.
        int itemStyle = -1;
        if (baseMoment!= null) {
            List<BaseMoment.UserMomentType> userMomentTypes = baseMoment.getUserMomentTypes();
            if (userMomentTypes.contains(BaseMoment.UserMomentType.TOP)) {
                itemStyle = ITEM_STYLE_TOP;
            } else  {
                itemStyle = ITEM_STYLE_MOMENT;
            }
        }
        return itemStyle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MomentItem holder = null;
        BaseMoment moment = _momentList.get(position);
        int itemViewType = getItemViewType(position);

        List<BaseMoment.UserMomentType> userMomentTypes = moment.getUserMomentTypes();
        switch (itemViewType) {
            case ITEM_STYLE_MOMENT:
                // Non-top entries are cast to Moment, so they must be Moment instances.
                final String momentId = ((Moment)moment).getId();
                if (convertView == null) {
                    holder = new UserMomentItem(_userMomentsFragment);
                    convertView = holder.getItemView();
                    convertView.setTag(holder);
                } else {
                    // A recycled row of this type carries the base UserMomentItem as its tag, so
                    // the decorators below are rebuilt around it on every call.
                    holder = (UserMomentItem) convertView.getTag();
                }

                // Wrap the base item with the text and picture decorators
                holder = new UserMomentItemWithText(_userMomentsFragment, holder, userMomentTypes.contains(BaseMoment.UserMomentType.TEXT));
                holder = new UserMomentItemWithSinglePicture(_userMomentsFragment, holder, userMomentTypes.contains(BaseMoment.UserMomentType.SINGLE_PICTURE));
                holder = new UserMomentItemWithMultiPicture(_userMomentsFragment, holder, userMomentTypes.contains(BaseMoment.UserMomentType.MULTI_PICTURE));
                // The outermost decorator is cached under the moment id; redrawing the same moment
                // replaces its entry.
                _contentViews.put(momentId, holder);
                break;

            case ITEM_STYLE_TOP:
                // Top rows always get a new holder and view; convertView is not reused.
                holder = new TopUserMomentItem(_userMomentsFragment);
                convertView = holder.getItemView();
                break;

            default:
                break;
        }

        if (convertView == null) {
            convertView = holder.getItemView();
        }
        // Content is set through the outermost holder, the last decorator built for moment rows.
        holder.setItemContent(moment, this, position);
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

    private boolean m_isScrolling = false;
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Going idle clears the flag and redraws all rows. Touch scrolling and flinging set the
        // flag, and isScrolling reports it.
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
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
