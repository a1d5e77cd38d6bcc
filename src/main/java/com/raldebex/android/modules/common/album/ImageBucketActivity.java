package com.raldebex.android.modules.common.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.raldebex.android.R;
import com.raldebex.android.util.FragmentManagerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hosts the photo picker: it lists albums in a grid, and tapping one records that album and shows
 * ImageGridFragment in the fragment container. The activity owns the state the fragment and its
 * adapter share: the selection limit, the chosen album, and a map from album identifier to the set
 * of selected image paths. Totals are summed over that map, so they include only albums whose
 * selections were saved back into it. The cancel button finishes without setting a result.
 */
public class ImageBucketActivity extends FragmentActivity {
    public static Bitmap bimap;
    private int _maxSelectCount = 1;
    private ImageBucket _selectedAlum;
    /**
     * Keyed by ImageBucket.bucketId; each value is the path set the grid fragment stored when
     * leaving that album.
     */
    private Map<String, Set<String>> _everyAlbumSelectedImagesMap = new HashMap<>();

    public Map<String, Set<String>> getEveryAlbumSelectedImagesMap() {
        return _everyAlbumSelectedImagesMap;
    }

    public int getMaxSelectCount() {
        return _maxSelectCount;
    }

    /**
     * Concatenates every album's set in HashMap iteration order, which is unspecified; an empty
     * map gives an empty list.
     */
    public List<String> getSelectedAllImagePathList() {
        List<String> selectedAllImagePathList = new ArrayList<>();
        Collection<Set<String>> collection = _everyAlbumSelectedImagesMap.values();
        Iterator<Set<String>> iterator = collection.iterator();
        while (iterator.hasNext()) {
            Set<String> value = iterator.next();
            selectedAllImagePathList.addAll(value);
        }

        return selectedAllImagePathList;
    }

    public ImageBucket getSelectedAlum() {
        return _selectedAlum;
    }

    /**
     * Sums the set sizes, so an empty map gives 0; with sets of 2 and 3 paths the result is 5.
     */
    public int getSelectedImageCount() {
        int selectedImageCount = 0;

        Collection<Set<String>> collection = _everyAlbumSelectedImagesMap.values();
        Iterator<Set<String>> iterator = collection.iterator();
        while (iterator.hasNext()) {
            Set<String> value = iterator.next();
            selectedImageCount += value.size();
        }

        return selectedImageCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_image_bucket);

        initViews();
    }

    private void initViews() {
        if (getIntent() != null) {
            // Missing extra, or no intent, keeps a limit of 1.
            _maxSelectCount = getIntent().getIntExtra("count", 1);
        }

        AlbumHelper helper = new AlbumHelper();
        helper.init(getApplicationContext());
        final List<ImageBucket> dataList = helper.getImagesBucketList(false);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        ImageBucketAdapter adapter = new ImageBucketAdapter(this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Must run before the fragment is created, since the fragment reads
                // getSelectedAlum while building its views.
                _selectedAlum = dataList.get(position);
                FragmentManagerUtil.replace(getSupportFragmentManager(), R.id.fl_fragment_container, new ImageGridFragment(), true);
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
