/*
 * Adds a single-picture thumbnail to another MomentItem by finding the picture view inside that
 * item's root view. Visibility is fixed from isShow in the constructor. setItemContent lets the
 * wrapped item fill itself first; then, when shown, it tags the image with the first attachment
 * and loads its thumbnail.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldebex.android.R;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.controllers.UserMomentsFragment;
import com.raldebex.android.modules.moments.models.Attachment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.Moment;

public class UserMomentItemWithSinglePicture implements MomentItem {

    private Context _context;

    private UserMomentsFragment _userMomentsFragment;
    private boolean _isShow;
    private BaseMoment _baseMoment;
    private MomentItem _momentItem;

    private ClickStyleImageView _ivSinglePicture;

    private int _position;

    private String TAG = getClass().getSimpleName();

    public UserMomentItemWithSinglePicture(UserMomentsFragment userMomentsFragment, MomentItem momentItem, boolean isShow
                                     ) {
        this._isShow = isShow;
        this._context = userMomentsFragment.getContext();
        this._userMomentsFragment = userMomentsFragment;
        this._momentItem = momentItem;
        // The wrapped item's view must contain iv_single_picture as a ClickStyleImageView, or this
        // cast fails.
        _ivSinglePicture = (ClickStyleImageView) _momentItem.getItemView().findViewById(R.id.iv_single_picture);

        if (isShow){
            _ivSinglePicture.setVisibility(View.VISIBLE);
        }else {
            _ivSinglePicture.setVisibility(View.GONE);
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

        Moment moment = (Moment) baseMoment;
        if (_isShow){
            // Needs a non-null attachment list with at least one entry; only the first is shown.
            Attachment attachment = moment.getAttachmentList().get(0);
            _ivSinglePicture.setTag(attachment);
            String attachmentId = attachment.getAttachmentId();
            // While the adapter scrolls no request is made, so a reused view can keep the previous
            // moment's picture until the next bind.
            if (!adapter.isScrolling()) {
                ImageLoader.getInstance().displayImage("http://moments.example/index.php/api/act/download?id=" + attachmentId + "&width=80", _ivSinglePicture);
            }
        }

    }
}
