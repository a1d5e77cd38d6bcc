package com.raldebex.android.modules.common.album;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.raldebex.android.R;

/**
 * Full-screen popup to take a photo or pick one from the albums. It shows itself as soon as it
 * is constructed; the host gets the choice through AlbumPopupWindowInterface.
 */
public class AlbumPopupWindow extends PopupWindow implements View.OnClickListener {

    private AlbumPopupWindowInterface _albumPopupWindowInterface;

    public AlbumPopupWindow(Context context, View parent) {
        View view = View.inflate(context, R.layout.item_popupwindows, null);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
        view.findViewById(R.id.ll_popup).startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));

        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        this.update();

        view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
        view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
        view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
    }

    public void setAlbumPopupWindowInterfaceListener(AlbumPopupWindowInterface albumPopupWindowInterface) {
        _albumPopupWindowInterface = albumPopupWindowInterface;
    }

    @Override
    public void onClick(View v) {
        // Cancel only closes the popup.
        if (_albumPopupWindowInterface != null) {
            if (v.getId() == R.id.item_popupwindows_camera) {
                _albumPopupWindowInterface.onClickCamera();
            } else if (v.getId() == R.id.item_popupwindows_Photo) {
                _albumPopupWindowInterface.onClickAlbum();
            }
        }
        this.dismiss();
    }

    public interface AlbumPopupWindowInterface {
        void onClickCamera();

        void onClickAlbum();
    }
}
