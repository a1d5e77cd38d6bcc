/*
 * Abstract adapter contract for moment feeds: subclasses expose an LRU cache of built item views
 * keyed by moment ID, report scroll state, and remove a moment.
 */
package com.raldebex.android.modules.moments.controllers;

import android.support.v4.util.LruCache;
import android.widget.BaseAdapter;

import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.views.MomentItem;

public abstract class BaseMomentAdapter extends BaseAdapter {

    /**
     * 缓存的条目内容，以动态ID为key
     */
    public abstract LruCache<String, MomentItem> getContentViews();

    public abstract boolean isScrolling();

    public abstract void removeItem(BaseMoment moment);
}
