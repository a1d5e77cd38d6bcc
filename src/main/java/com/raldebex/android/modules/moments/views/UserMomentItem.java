/*
 * Base timeline row for a user's own moments, showing a date header and shading text-only moments.
 * It inflates its layout once. On each setItemContent it reads the previous entry from the
 * UserMomentsAdapter to decide whether this row starts a new date.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.controllers.UserMomentsAdapter;
import com.raldebex.android.modules.moments.controllers.UserMomentsFragment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.Moment;
import com.raldebex.android.util.DateUtils;

public class UserMomentItem  implements MomentItem{
    private Context _context;
    private View _vRoot;

    private UserMomentsFragment _userMomentsFragment;

    private TextView _tvCreateTime;
    private LinearLayout _llChangeColor;
    private View _vLine;

    private BaseMoment _baseMoment;

    private int _position;

    public UserMomentItem(UserMomentsFragment userMomentsFragment) {
        this._context = userMomentsFragment.getContext();
        this._userMomentsFragment = userMomentsFragment;
        _vRoot = LayoutInflater.from(_context).inflate(R.layout.item_user_moment, null);
        _tvCreateTime = (TextView) _vRoot.findViewById(R.id.tv_time);
        _llChangeColor = (LinearLayout) _vRoot.findViewById(R.id.ll_change_color);
        _vLine = _vRoot.findViewById(R.id.v_line);
    }

    @Override
    public int getPosition() {
        return _position;
    }

    @Override
    public View getItemView() {
        return _vRoot;
    }

    @Override
    public BaseMoment getBaseMoment() {
        return null;
    }

    @Override
    public void setItemContent(BaseMoment baseMoment, BaseMomentAdapter adapter, int position) {
        this._position = position;
        this._baseMoment = baseMoment;
        Moment moment = (Moment) baseMoment;

        // The background is gray only when the moment's type set is exactly TEXT; text plus a
        // picture, or no types at all, gives white.
        if(moment.getUserMomentTypes().size() == 1 && moment.getUserMomentTypes().contains(BaseMoment.UserMomentType.TEXT)){
            _llChangeColor.setBackgroundColor(Color.parseColor("#eeeeee"));
        }else{
            _llChangeColor.setBackgroundColor(Color.WHITE);
        }

        String date = DateUtils.getUserMomentTimeLineDate(moment.getCreateTime());
        // The adapter must be a UserMomentsAdapter and the position at least 1, since the entry
        // before this one is read from its moment list.
        UserMomentsAdapter userMomentsAdapter = (UserMomentsAdapter)adapter;
        Moment lastMoment;
        BaseMoment lastBaseMoment = userMomentsAdapter.getMomentList().get(_position-1);
        // Example: if the entries at positions 2 and 3 give the same date string, row 3 hides its
        // date and makes the line invisible, which keeps its space. A different date, or a
        // previous entry that is not a Moment, shows both the date and the line.
        if ( lastBaseMoment instanceof Moment){
            lastMoment = (Moment)lastBaseMoment;
            String lastDate = DateUtils.getUserMomentTimeLineDate(lastMoment.getCreateTime());
            if (lastDate.equals(date)) {
                _tvCreateTime.setVisibility(View.GONE);
                _vLine.setVisibility(View.INVISIBLE);
            }else {
                _tvCreateTime.setText(date);
                _tvCreateTime.setVisibility(View.VISIBLE);
                _vLine.setVisibility(View.VISIBLE);
            }
            }else {
            _tvCreateTime.setText(date);
            _tvCreateTime.setVisibility(View.VISIBLE);
            _vLine.setVisibility(View.VISIBLE);
        }

    }
}
