package com.raldebex.android.modules.moments.controllers;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.album.AlbumSelectedImageCache;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;

/**
 * Previews the pictures picked for a new moment, starting at the one given by the int extra "ID"
 * (an index into AlbumSelectedImageCache.selectedImageList). "删除" removes the shown picture from
 * the selection; "返回" and "完成" go back to the publish screen.
 */
public class PhotoActivity extends RKHBaseActivity {
    private ViewPager _viewPager;

    private final PagerAdapter _adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return AlbumSelectedImageCache.selectedImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoActivity.this);
            imageView.setImageBitmap(AlbumSelectedImageCache.selectedImageList.get(position));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        _viewPager = (ViewPager) findViewById(R.id.viewpager);
        _viewPager.setAdapter(_adapter);
        _viewPager.setCurrentItem(getIntent().getIntExtra("ID", 0));
        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.photo_bt_exit).setOnClickListener(finishListener);
        findViewById(R.id.photo_bt_enter).setOnClickListener(finishListener);
        findViewById(R.id.photo_bt_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = _viewPager.getCurrentItem();
                if (position < AlbumSelectedImageCache.selectedImageList.size()) {
                    // Bitmap i belongs to path i, and max counts the decoded paths.
                    AlbumSelectedImageCache.selectedImageList.remove(position);
                    AlbumSelectedImageCache.selectedImagePathList.remove(position);
                    AlbumSelectedImageCache.max--;
                    _adapter.notifyDataSetChanged();
                }
                if (AlbumSelectedImageCache.selectedImageList.isEmpty()) {
                    finish();
                }
            }
        });
    }
}
