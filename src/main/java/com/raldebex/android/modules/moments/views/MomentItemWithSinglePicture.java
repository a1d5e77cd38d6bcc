/*
 * Decorates another moment row with one picture thumbnail. The wrapped MomentItem provides the
 * view and is filled first on each bind. This class then takes the moment's first attachment,
 * stores it as the image view's tag and, unless the list is scrolling, loads a small preview into
 * it. Clicking the picture reads that tag back and opens a ShowImageFragment over the moments
 * fragment.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldebex.android.R;
import com.raldebex.android.modules.message.controllers.ShowImageFragment;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;
import com.raldebex.android.modules.moments.models.Attachment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.Moment;
import com.raldebex.android.util.FragmentManagerUtil;

public class MomentItemWithSinglePicture implements MomentItem, View.OnClickListener
{
    private String             TAG           = getClass().getSimpleName();

    private boolean _isShow;
    private Context _context;
    private MomentItem _momentItem;
    private MomentsFragment _momentsFragment;

    private BaseMoment         _baseMoment;
    private int                _position;

    private ClickStyleImageView _ivSinglePicture;

    public MomentItemWithSinglePicture(MomentsFragment momentsFragment, MomentItem momentItem, boolean isShow)
    {
        _isShow = isShow;
        _context = momentsFragment.getContext();
        _momentsFragment = momentsFragment;

        _momentItem = momentItem;
        _ivSinglePicture = ((ClickStyleImageView) momentItem.getItemView().findViewById(R.id.iv_single_picture));

        // Only a shown picture gets this class as its click listener; a hidden one gets none.
        if (isShow)
        {
            _ivSinglePicture.setVisibility(View.VISIBLE);
            _ivSinglePicture.setOnClickListener(this);
        }
        else
        {
            _ivSinglePicture.setVisibility(View.GONE);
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

        Moment moment = (Moment) baseMoment;
        if (_isShow)
        {
            // Assumes at least one attachment; an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            Attachment attachment = moment.getAttachmentList().get(0);
            // onClick reads this tag, so it must be set before any click can reach the view.
            _ivSinglePicture.setTag(attachment);

            String attachmentId = attachment.getAttachmentId();
            // No load starts while the adapter reports scrolling, so rows that pass by during a
            // scroll start no downloads. The preview is requested with width 80.
            if (!adapter.isScrolling())
            {
                ImageLoader.getInstance().displayImage("http://app.example/index.php/api/act/download?id=" + attachmentId + "&width=80", _ivSinglePicture);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_single_picture:
            {
                Attachment attachment = (Attachment) view.getTag();
                ShowImageFragment fragment = new ShowImageFragment();
                Bundle bundle = new Bundle();
                // The attachment id must be a decimal integer string; otherwise Integer.parseInt
                // throws NumberFormatException.
                bundle.putInt("id", Integer.parseInt(attachment.getAttachmentId()));
                bundle.putString("path", attachment.getFilePath());
                fragment.setArguments(bundle);
                // The new fragment goes into the fl_content container through FragmentManagerUtil,
                // with the moments fragment passed alongside it.
                FragmentManagerUtil.add(_momentsFragment.getFragmentManager(), R.id.fl_content, _momentsFragment, fragment);
                break;
            }
        }
    }
}
