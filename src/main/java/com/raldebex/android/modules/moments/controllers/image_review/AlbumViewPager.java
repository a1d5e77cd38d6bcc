package com.raldebex.android.modules.moments.controllers.image_review;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A ViewPager of zoomable images, one page per image URL. A long press on a page is reported to
 * the listener set by setOnLongPressListener.
 */
public class AlbumViewPager extends ViewPager implements MatrixImageView.OnLongPressListener {
    private MatrixImageView.OnLongPressListener _onLongPressListener;

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLongPressListener(MatrixImageView.OnLongPressListener onLongPressListener) {
        this._onLongPressListener = onLongPressListener;
    }

    @Override
    public void onLongPress() {
        if (_onLongPressListener != null) {
            _onLongPressListener.onLongPress();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A pinch on a zoomed page can leave ViewPager with a stale pointer index.
            return false;
        }
    }

    public class ViewPagerAdapter extends PagerAdapter {
        private final List<String> _imageUrls;

        public ViewPagerAdapter(List<String> imageUrls) {
            this._imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return _imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MatrixImageView imageView = new MatrixImageView(container.getContext(), AlbumViewPager.this);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(_imageUrls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
