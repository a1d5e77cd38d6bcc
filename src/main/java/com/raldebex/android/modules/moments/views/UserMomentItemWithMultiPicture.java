/*
 * Adds a first-picture thumbnail and a picture count to another MomentItem's view, reusing that
 * item's root view instead of inflating its own. The constructor finds the two views there and
 * sets their visibility once from isShow. setItemContent first lets the wrapped item fill itself,
 * then fills the thumbnail and the count. Position and moment are also recorded here, so
 * getPosition and getBaseMoment answer for the wrapper.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldebex.android.R;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.controllers.UserMomentsFragment;
import com.raldebex.android.modules.moments.models.Attachment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.Moment;

import java.util.List;

public class UserMomentItemWithMultiPicture implements MomentItem {

    private Context _context;

    private UserMomentsFragment _userMomentsFragment;
    private boolean _isShow;
    private BaseMoment _baseMoment;
    private MomentItem _momentItem;

    private TextView _tvImageCount;
    private ImageView _ivImage;

    private List<Attachment> _pictureAttachList;

    private AttachMultiPictureAdapter _attachMultiPictureAdapter;

    private int _position;

    private String TAG = UserMomentItemWithMultiPicture.class.getSimpleName();


    public UserMomentItemWithMultiPicture(UserMomentsFragment userMomentsFragment, MomentItem momentItem, boolean isShow
                                     ) {
        this._isShow = isShow;
        this._context = userMomentsFragment.getContext();
        this._userMomentsFragment = userMomentsFragment;
        this._momentItem = momentItem;

        _tvImageCount = (TextView) _momentItem.getItemView().findViewById(R.id.tv_image_count);
        _ivImage = (ImageView) _momentItem.getItemView().findViewById(R.id.iv_single_picture);

        // When hidden, only the count is set to GONE; the image view keeps the visibility it
        // already had.
        if (_isShow){
            _tvImageCount.setVisibility(View.VISIBLE);
            _ivImage.setVisibility(View.VISIBLE);
        }else {
            _tvImageCount.setVisibility(View.GONE);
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

        Moment moment = (Moment)baseMoment;
        // The flag from construction decides this; a wrapper built with isShow false never changes
        // these views again.
        if (_isShow){
            List<Attachment> attachList = moment.getAttachmentList();
            // A null list skips both views; a non-null list must hold at least one attachment,
            // since the first is read with no size check.
            if (attachList != null){
                Attachment attachment = attachList.get(0);
                _ivImage.setTag(attachment);
                String attachmentId = attachment.getAttachmentId();
                // The thumbnail is requested by attachment id with width 80, and not at all while
                // the adapter scrolls.
                if (!adapter.isScrolling()) {
                    ImageLoader.getInstance().displayImage("http://moments.example/index.php/api/act/download?id=" + attachmentId + "&width=80", _ivImage);
                }
                // Counts every entry in the attachment list; for example, 3 entries give 共3张.
                _tvImageCount.setText("共"+attachList.size()+"张");
            }
        }

    }
}
