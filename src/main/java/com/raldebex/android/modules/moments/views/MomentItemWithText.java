/*
 * Decorates another moment row with the moment's text. The wrapped MomentItem supplies the view
 * and is bound first; when shown, the text view receives Moment.getText on each bind. A long press
 * on the text opens a two-item dialog whose first item copies the text currently on screen to the
 * clipboard through SystemIntent.
 */
package com.raldebex.android.modules.moments.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.Moment;

import common.android.lib.util.SystemIntent;

public class MomentItemWithText implements MomentItem
{
    /**
     * Set once in the constructor. When false, the text view is GONE and never receives text.
     */
    private boolean _isShow = false;
    private Context _context;
    private MomentsFragment _momentsFragment;

    private BaseMoment _baseMoment;
    private MomentItem _momentItem;
    private TextView   _tvText;
    private int        _position;

    public MomentItemWithText(MomentsFragment momentsFragment, MomentItem momentItem, boolean isShow)
    {
        _isShow = isShow;
        _momentsFragment = momentsFragment;
        _context = momentsFragment.getContext();

        _momentItem = momentItem;
        _tvText = (TextView) momentItem.getItemView().findViewById(R.id.tv_text);

        if (isShow)
        {
            _tvText.setVisibility(View.VISIBLE);
        }
        else
        {
            _tvText.setVisibility(View.GONE);
        }

        // The listener is installed even when the view is hidden. A GONE view takes no touches, so
        // it only acts on shown text.
        _tvText.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                // Item index 0 is copy and index 1 is cancel; this order must match the switch
                // below.
                builder.setItems(new String[] { _context.getResources().getString(R.string.STR_COPY), _context.getResources().getString(R.string.STR_CANCEL) }, new DialogInterface
                        .OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            // Cancel, index 1, has no case and just reaches the dismiss call.
                            case 0:
                                // Reads the view's text at tap time, so it copies what the latest
                                // bind set.
                                copy(_tvText.getText().toString());
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // Returning false leaves the long click unconsumed by this listener.
                return false;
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
            _tvText.setText(moment.getText());
        }
    }

    private void copy(String content)
    {
        SystemIntent.copyClipboard(content);
    }
}
