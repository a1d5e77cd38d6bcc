package com.raldebex.android.modules.common.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows one album's images in a grid, loads thumbnails through BitmapCache and toggles selection
 * on tap. Selection lives in three places: each ImageItem's isSelected flag,
 * _selectedImagePathSet, which the fragment stores into the activity's map, and selectTotal, the
 * net number of selections made since this adapter was built. A tap compares the activity's summed
 * total plus selectTotal with the limit; at the limit only deselecting works, and a new selection
 * sends message 0 to the handler instead. Every change in selectTotal is reported through
 * TextCallback.
 */
public class ImageGridAdapter extends BaseAdapter {
    ImageBucket _selectedAlbum;
    List<ImageItem> _albumImageList;
    Set<String> _selectedImagePathSet;

    private Handler mHandler;
    private TextCallback textcallback = null;
    final String TAG = getClass().getSimpleName();
    BitmapCache cache;
    /**
     * Net count for this adapter only; it drops below zero when items selected on an earlier visit
     * are deselected.
     */
    private int selectTotal = 0;
    private Context _context;
    private int _maxSelectCount;

    /**
     * Applies the bitmap only when its first parameter equals the path stored as the view's tag,
     * so a recycled cell now showing another image does not get a late bitmap.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Log.e(TAG, "callback, bmp not match");
                }
            } else {
                Log.e(TAG, "callback, bmp null");
            }
        }
    };

    /**
     * Receives selectTotal after each toggle; the fragment adds it to its own snapshot of earlier
     * selections.
     */
    public interface TextCallback {
        void onListen(int count);
    }

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    /**
     * The context must be an ImageBucketActivity, or the cast throws ClassCastException, and
     * selectedAlbum.imageList must not be null.
     */
    public ImageGridAdapter(Context context, ImageBucket selectedAlbum, Handler mHandler) {
        _context = context;
        _maxSelectCount = ((ImageBucketActivity) context).getMaxSelectCount();
        _selectedAlbum = selectedAlbum;
        List<ImageItem> temp = selectedAlbum.imageList;
        _selectedImagePathSet = new HashSet<>();
        // Inserting each item at index 0 reverses the album order, e.g. [a, b, c] shows as [c, b,
        // a]. An empty album leaves the list null, so getCount returns 0. Items selected on an
        // earlier visit start in the set, whether or not they are scrolled into view.
        for (int i = 0; i < temp.size(); i++) {
            if (_albumImageList == null) {
                _albumImageList = new ArrayList<>();
            }
            _albumImageList.add(0, temp.get(i));
            if (temp.get(i).isSelected)
                _selectedImagePathSet.add(temp.get(i).imagePath);
        }

        cache = new BitmapCache();
        this.mHandler = mHandler;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (_albumImageList != null) {
            count = _albumImageList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a cell's child views in the cell's tag, so recycled cells skip findViewById.
     */
    class Holder {
        private ImageView imageView;
        private ImageView selectedMarkImageView;
        private TextView borderTextView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        final ImageItem item;
        final Holder holderRef;

        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(_context, R.layout.item_image_grid, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.selectedMarkImageView = (ImageView) convertView.findViewById(R.id.isselected);
            holder.borderTextView = (TextView) convertView.findViewById(R.id.item_image_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        item = _albumImageList.get(position);
        // Set before displayBmp so the image callback can compare against it.
        holder.imageView.setTag(item.imagePath);
        cache.displayBmp(holder.imageView, item.thumbnailPath, item.imagePath, callback);

        if (item.isSelected) {
            holder.selectedMarkImageView.setImageResource(R.drawable.xuanzhong);
            holder.borderTextView.setBackgroundResource(R.drawable.border_rect);
            // Adding an already present path leaves the set unchanged, so redrawing the cell has
            // no effect.
            _selectedImagePathSet.add(_albumImageList.get(position).imagePath);
        } else {
            holder.selectedMarkImageView.setImageResource(0);
            holder.borderTextView.setBackgroundColor(0x00000000);
        }
        holderRef = holder;
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read through position at click time; it is the same item that getView bound to
                // this cell.
                String path = _albumImageList.get(position).imagePath;

                // Example: limit 9, summed total 5, selectTotal 4 gives 9 >= 9, so only
                // deselection is allowed.
                if (((ImageBucketActivity) _context).getSelectedImageCount() + selectTotal >= _maxSelectCount) {
                    if (item.isSelected) {
                        item.isSelected = !item.isSelected;
                        holderRef.selectedMarkImageView.setImageResource(0);
                        holderRef.borderTextView.setBackgroundColor(0x00000000);
                        selectTotal--;
                        if (textcallback != null)
                            textcallback.onListen(selectTotal);
                        _selectedImagePathSet.remove(path);
                    } else {
                        // what 0 is the case the fragment's handler turns into a toast naming the
                        // limit.
                        Message message = Message.obtain(mHandler, 0);
                        message.sendToTarget();
                    }
                } else {
                    // Below the limit the tap flips the flag, and the branch below keeps the mark,
                    // counter and path set in step with it.
                    item.isSelected = !item.isSelected;
                    if (item.isSelected) {
                        holderRef.selectedMarkImageView.setImageResource(R.drawable.xuanzhong);
                        holderRef.borderTextView.setBackgroundResource(R.drawable.border_rect);
                        selectTotal++;
                        if (textcallback != null)
                            textcallback.onListen(selectTotal);
                        _selectedImagePathSet.add(path);
                    } else if (!item.isSelected) {
                        holderRef.selectedMarkImageView.setImageResource(0);
                        holderRef.borderTextView.setBackgroundColor(0x00000000);
                        selectTotal--;
                        if (textcallback != null)
                            textcallback.onListen(selectTotal);
                        _selectedImagePathSet.remove(path);
                    }
                }

            }
        });
        return convertView;
    }

}
