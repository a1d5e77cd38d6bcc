/*
 * Shows a moment's text inside another MomentItem's view, found by id in that item's root view.
 * Visibility is set once from isShow. setItemContent delegates to the wrapped item first, then
 * sets the text only when shown.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.controllers.UserMomentsFragment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.Moment;

public class UserMomentItemWithText implements MomentItem {

    private Context _context;

    private UserMomentsFragment _userMomentsFragment;
    private boolean _isShow = false;
    private BaseMoment _baseMoment;
    private MomentItem _momentItem;

    private TextView _tvText;

    private int _position;

    public UserMomentItemWithText(UserMomentsFragment userMomentsFragment, MomentItem momentItem, boolean isShow
                                     ) {
        this._isShow = isShow;
        this._context = userMomentsFragment.getContext();
        this._momentItem = momentItem;

        // The wrapped item's layout must contain a tv_text TextView.
        _tvText = (TextView) _momentItem.getItemView().findViewById(R.id.tv_text);
        if (isShow){
            _tvText.setVisibility(View.VISIBLE);
        }else {
            _tvText.setVisibility(View.GONE);
        }

    }

    @Override
    public int getPosition() {
        return _position;
    }

    @Override
    public View getItemView() {
        return _momentItem.getItemView();
    }

    @Override
    public BaseMoment getBaseMoment() {
        return _baseMoment;
    }

    @Override
    public void setItemContent(BaseMoment baseMoment, BaseMomentAdapter adapter, int position) {
        this._position  = position;
        this._baseMoment = baseMoment;
        _momentItem.setItemContent(baseMoment, adapter, position);

        // The moment must be a Moment; a hidden wrapper leaves the text view untouched.
        Moment moment = (Moment) baseMoment;
        if (_isShow){
            _tvText.setText(moment.getText());
        }

    }
}
