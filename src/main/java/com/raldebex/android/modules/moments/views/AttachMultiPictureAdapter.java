/*
 * Feeds a list of picture attachments: getView inflates and recycles one image cell per
 * Attachment, tags the image with its attachment, and starts a thumbnail load unless the moment
 * adapter set through setBaseAdapter reports that it is scrolling. Taps on a cell come back
 * through onClick, which reads the tagged attachment and hands it to the listener given at
 * construction.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldebex.android.R;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.models.Attachment;

import java.util.List;

public class AttachMultiPictureAdapter extends BaseAdapter implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    /**
     * Backs getCount, getItem and getView directly, so changes to this list reach the screen on
     * the adapter's next refresh.
     */
    private List<Attachment> _pictureList;
    private Context _context;
    private AttachMultiPictureAdapterLitener _attachMultiPictureAdapterLitener;
    /**
     * Optional; while it is null, images are loaded on every getView call.
     */
    private BaseMomentAdapter _baseMomentAdapter;

    public AttachMultiPictureAdapter(Context context, List<Attachment> pictureList, AttachMultiPictureAdapterLitener attachMultiPictureAdapterLitener){
        this._context = context;
        this._pictureList = pictureList;
        this._attachMultiPictureAdapterLitener = attachMultiPictureAdapterLitener;
    }

    public void setBaseAdapter(BaseMomentAdapter baseMomentAdapter) {
        this._baseMomentAdapter = baseMomentAdapter;
    }

    @Override
    public int getCount() {
        return _pictureList.size();
    }

    @Override
    public Object getItem(int position) {
        return _pictureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same picture only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in its tag, so findViewById runs once per
        // inflated view.
        Holder holder = null;
        if(convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_moments_main_sub_multi_picture_item, parent, false);
            holder.ivPicture = (ClickStyleImageView) convertView.findViewById(R.id.iv_picture);
            convertView.setTag(holder);
        }else{
            holder =(Holder) convertView.getTag();
        }
        Attachment picture = _pictureList.get(position);
        // The attachment is stored on the image itself because onClick receives only the clicked
        // view.
        holder.ivPicture.setTag(picture);
        holder.ivPicture.setOnClickListener(this);
        // While the moment list is scrolling, no load is started for this row; a null moment
        // adapter counts as not scrolling.
        if(_baseMomentAdapter == null || !_baseMomentAdapter.isScrolling()){
            String attachmentId = picture.getAttachmentId();
            // Asks the shared image loader for the attachment by its id with a width parameter of
            // 80.
            ImageLoader.getInstance().displayImage("http://app.example/index.php/api/act/download?id=" + attachmentId + "&width="+80, holder.ivPicture);
        }
        return convertView;
    }


    private static class Holder {
        private ClickStyleImageView ivPicture;
    }

    @Override
    public void onClick(View v) {
        // Only the image cell id is handled, and a null listener turns the tap into a no-op.
        switch (v.getId()){
            case R.id.iv_picture:
                Attachment attachment = (Attachment)(v.getTag());
                if(_attachMultiPictureAdapterLitener != null) {
                    _attachMultiPictureAdapterLitener.onClickImage(attachment);
                }
                break;
        }
    }

    public interface AttachMultiPictureAdapterLitener {
        void onClickImage(Attachment attachment);
    }
}
