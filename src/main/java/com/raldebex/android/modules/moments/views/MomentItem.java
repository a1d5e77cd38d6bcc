/*
 * Contract for a moments list row: it is bound with setItemContent (a moment, its adapter and a
 * position), then read back through its view, moment and position getters.
 */
package com.raldebex.android.modules.moments.views;

import android.view.View;

import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.models.BaseMoment;

public interface MomentItem{
    int getPosition();

    View getItemView();

    BaseMoment getBaseMoment();

    void setItemContent(BaseMoment baseMoment, BaseMomentAdapter baseMomentAdapter, int position);
}
