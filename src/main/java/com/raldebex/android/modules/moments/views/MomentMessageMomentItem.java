/*
 * Builds a standalone list row that shows how many new messages are waiting. Unlike the picture
 * and text items, it wraps nothing: it inflates its own layout and fills a count text on each bind
 * from a NewMessageMoment. A tap on the row body is forwarded to a listener that the caller
 * registers.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.NewMessageMoment;

public class MomentMessageMomentItem implements MomentItem
{
    private Context _context;
    private MomentsFragment _momentsFragment;
    private int _position;

    private View _vRoot;
    TextView _tvNewMessageCount;

    private MomentMessageMomentItemListener _momentMessageMomentItemListener;

    public void setMomentMessageMomentItemListener(MomentMessageMomentItemListener momentMessageMomentItemListener)
    {
        _momentMessageMomentItemListener = momentMessageMomentItemListener;
    }

    public MomentMessageMomentItem(MomentsFragment momentsFragment)
    {
        _context = momentsFragment.getContext();
        _momentsFragment = momentsFragment;

        _vRoot = LayoutInflater.from(_context).inflate(R.layout.item_moment_message, null);

        _tvNewMessageCount = (TextView) _vRoot.findViewById(R.id.tv_new_message_count);
        LinearLayout llMomentMessage = (LinearLayout) _vRoot.findViewById(R.id.ll_moment_message);
        llMomentMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Requires setMomentMessageMomentItemListener to have been called before the first
                // tap on the row.
                _momentMessageMomentItemListener.onClickNewMessage();
            }
        });
    }

    @Override
    public int getPosition()
    {
        return _position;
    }

    @Override
    public View getItemView()
    {
        return _vRoot;
    }

    @Override
    public BaseMoment getBaseMoment() {
        // This row carries no moment, so callers always get null here.
        return null;
    }

    @Override
    public void setItemContent(BaseMoment baseMoment, BaseMomentAdapter adapter, int position)
    {
        _position = position;

        // Bound data must be a NewMessageMoment; any other BaseMoment throws ClassCastException.
        NewMessageMoment newMessageMoment = (NewMessageMoment) baseMoment;
        // The count is inserted between two fixed text pieces that form the message sentence.
        _tvNewMessageCount.setText("您有" + newMessageMoment.getCount() + "条新消息");
    }

    public interface MomentMessageMomentItemListener
    {
        /**
         * Called on each tap of the message row with no arguments, since the item holds no moment
         * to pass.
         */
        void onClickNewMessage();
    }
}
