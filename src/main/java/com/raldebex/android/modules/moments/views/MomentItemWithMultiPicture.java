/*
 * Decorates another moment row with a grid of picture thumbnails. The wrapped MomentItem supplies
 * the row view and fills its own parts first. This class shows or hides the grid once, at
 * construction. On each setItemContent it sets the column count and feeds the moment's attachments
 * to a grid adapter. The attachment list is created once and shared with that adapter and the
 * click handler, so later binds change it in place rather than replacing it.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.raldebex.android.R;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;
import com.raldebex.android.modules.moments.controllers.image_review.ImageReviewActivity;
import com.raldebex.android.modules.moments.models.Attachment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.Moment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MomentItemWithMultiPicture implements MomentItem
{
    private String TAG                            = MomentItemWithMultiPicture.class.getSimpleName();

    /**
     * Fixed at construction. When false, the grid stays GONE and setItemContent only updates the
     * position, the moment and the wrapped item.
     */
    private boolean _isShow;
    private Context _context;
    private MomentsFragment _momentsFragment;

    private MomentItem _momentItem;
    private BaseMoment _baseMoment;
    private int _position;

    private List<Attachment> _pictureAttachList;
    private NoScrollGridView _gvMultiPicture;
    private AttachMultiPictureAdapter _attachMultiPictureAdapter;

    public MomentItemWithMultiPicture(MomentsFragment momentsFragment, MomentItem momentItem, boolean isShow)
    {
        _isShow = isShow;
        _context = momentsFragment.getContext();
        _momentsFragment = momentsFragment;
        _momentItem = momentItem;
        _gvMultiPicture = (NoScrollGridView) momentItem.getItemView().findViewById(R.id.iv_multi_picture);

        if (_isShow)
        {
            _gvMultiPicture.setVisibility(View.VISIBLE);
            // Two columns only when the grid already holds exactly four children; any other count
            // gives three. setItemContent sets the count again from the moment's pictures.
            if (_gvMultiPicture.getChildCount() == 4)
            {
                _gvMultiPicture.setNumColumns(2);
            }
            else
            {
                _gvMultiPicture.setNumColumns(3);
            }
        }
        else
        {
            _gvMultiPicture.setVisibility(View.GONE);
        }
    }

    @Override
    public int getPosition()
    {
        return _position;
    }

    @Override
    public View getItemView()
    {
        return _momentItem.getItemView();
    }

    @Override
    public BaseMoment getBaseMoment()
    {
        return _baseMoment;
    }

    @Override
    public void setItemContent(BaseMoment baseMoment, BaseMomentAdapter adapter, int position)
    {
        _position = position;
        _baseMoment = baseMoment;
        _momentItem.setItemContent(baseMoment, adapter, position);

        // The cast requires every moment bound here to be a Moment; any other BaseMoment subtype
        // throws ClassCastException.
        Moment moment = (Moment) baseMoment;
        if (_isShow)
        {
            // Four pictures give a 2x2 layout; any other count, for example 5 or 9, gives three
            // columns.
            _gvMultiPicture.setNumColumns(moment.getAttachmentList().size() == 4 ? 2 : 3);
            // The list and adapter are built on the first call only. Later calls refill the list
            // with the current moment's pictures and refresh the adapter.
            if (_pictureAttachList == null)
            {
                _pictureAttachList = new ArrayList<Attachment>();
                List<Attachment> attachList = moment.getAttachmentList();

                for (Attachment attach : attachList)
                {
                    _pictureAttachList.add(attach);
                }

                // Tapping a thumbnail opens ImageReviewActivity with the tapped attachment and the
                // whole list. The listener reads the field at tap time, so it sends whatever the
                // latest bind put there.
                _attachMultiPictureAdapter = new AttachMultiPictureAdapter(_context, _pictureAttachList, new AttachMultiPictureAdapter.AttachMultiPictureAdapterLitener() {
                    @Override
                    public void onClickImage(Attachment attachment) {
                        Intent intent = new Intent(_context, ImageReviewActivity.class);
                        intent.putExtra("attachment", attachment);
                        // The cast holds because the field is only ever assigned an ArrayList,
                        // which is Serializable.
                        intent.putExtra("attachment_list", (Serializable) _pictureAttachList);
                        _context.startActivity(intent);
                    }
                });

                // Only the adapter passed on this first bind is handed over; later binds with
                // another BaseMomentAdapter do not replace it.
                _attachMultiPictureAdapter.setBaseAdapter(adapter);
                _gvMultiPicture.setAdapter(_attachMultiPictureAdapter);
            }
            else
            {
                // Clearing and refilling the same list keeps the adapter and the click listener
                // pointing at current data, and notifyDataSetChanged then redraws the grid.
                _pictureAttachList.clear();
                _pictureAttachList.addAll(moment.getAttachmentList());
                _attachMultiPictureAdapter.notifyDataSetChanged();
            }
        }
    }
}
