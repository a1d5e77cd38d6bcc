/*
 * Full-screen image viewer. It opens on the attachment passed in the intent, lets the user swipe
 * through every attachment in the list, and offers to save the shown image on a long press. The
 * intent must carry "attachment_list" and "attachment"; the start page is the index of the list
 * entry whose attachment id matches. Since download addresses are built in list order, the pager's
 * current index picks both the page and the address to save.
 */
package com.raldebex.android.modules.moments.controllers.image_review;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.raldebex.android.R;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.moments.models.Attachment;
import com.raldebex.android.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageReviewActivity extends RKHBaseActivity {
    private AlbumViewPager                          _albumViewPager;
    private AlbumViewPager.ViewPagerAdapter         _adapter;
    private List<Attachment>                        _attachmentList;
    /**
     * Stays 0 when no id matches, so the pager then opens on the first image.
     */
    private int                                     _postion;
    /**
     * Read back by pager index when saving.
     */
    private List<String>                            _pathList = new ArrayList<String>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_review);
        initViews();
    }

    private void initViews() {
        if (getIntent() != null) {
            _attachmentList = (List<Attachment>) getIntent().getSerializableExtra("attachment_list");
            Attachment attachment = (Attachment) getIntent().getSerializableExtra("attachment");
            for (int i = 0; i < _attachmentList.size(); i++) {
                // equals is called on the passed attachment's id, so that id must not be null. The
                // first match wins, so if ids repeat, the earliest entry is chosen.
                if (attachment.getAttachmentId().equals(_attachmentList.get(i).getAttachmentId())) {
                    _postion = i;
                    break;
                }
            }
        }
        _albumViewPager = (AlbumViewPager) findViewById(R.id.viewpager);

        for (int i = 0; i < _attachmentList.size(); i++) {
            // One path per attachment, in the same order, so a pager index is also an attachment
            // index. No width is given, so the image comes at full size.
            String path = "http://api.example/app/index.php/api/act/download?id=" + _attachmentList.get(i).getAttachmentId();
            _pathList.add(path);
        }
        // Inner-class adapter bound to this pager instance and fed the address list.
        _adapter = _albumViewPager.new ViewPagerAdapter(_pathList);
        _albumViewPager.setAdapter(_adapter);
        // Set after the adapter, so the requested page already exists.
        _albumViewPager.setCurrentItem(_postion);

        _albumViewPager.setOnLongPressListener(new MatrixImageView.OnLongPressListener() {
            @Override
            public void onLongPress() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ImageReviewActivity.this);
                // The index passed as which matches this array: 0 is Save and 1 is Cancel. Only 0
                // does any work, and every choice closes the dialog.
                builder.setItems(new String[]{getResources().getString(R.string.STR_SAVE), getResources().getString(R.string.STR_CANCEL)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The page is read when Save is tapped, so the image shown at that
                                // moment is the one saved.
                                int currPosition = _albumViewPager.getCurrentItem();
                                String path = _pathList.get(currPosition);
                                // The image is loaded again asynchronously and saved in the
                                // callback. Only onLoadingComplete is overridden, so a failed load
                                // shows no message.
                                ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // Any exception from saving is caught and reported with
                                        // the failure toast instead of ending the activity.
                                        try {
                                            ImageUtil.saveImageToGallery(ImageReviewActivity.this, loadedImage);
                                            showToastMessage("图片保存成功");
                                        } catch (Exception e) {
                                            showToastMessage("图片保存失败");
                                        }
                                    }
                                });
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                // Touching outside the dialog closes it without choosing an item.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }
}
