package com.raldebex.android.modules.common.album;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.raldebex.android.R;

/**
 * Shows the chosen album's images through ImageGridAdapter and saves the choices back into the
 * host ImageBucketActivity. Back stores the adapter's path set under the album's identifier and
 * pops the fragment. Finish stores it too, appends every selected path to AlbumSelectedImageCache,
 * and ends the activity with RESULT_OK. The finish label adds a snapshot of earlier selections to
 * the adapter's running count.
 */
public class ImageGridFragment extends Fragment {
    private ImageBucketActivity _activity;
    private ImageGridAdapter _adapter;
    private Button _finishButton;
    /**
     * Snapshot of the activity's total at view creation; it is not refreshed while this grid is
     * open.
     */
    private int selectedImageCount;

    /**
     * Created on the thread that builds the fragment, so the adapter's message is handled there;
     * what 0 shows the limit toast.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getActivity(), "最多选择" + _activity.getMaxSelectCount() + "张图片", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_grid, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        _activity = (ImageBucketActivity) getActivity();

        AlbumHelper helper = new AlbumHelper();
        helper.init(getActivity());

        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("xxx", _activity.getSelectedAlum().bucketName + " count:" + _adapter._selectedImagePathSet.size());
                // Stores the adapter's own set object, replacing any set saved for this album on
                // an earlier visit.
                _activity.getEveryAlbumSelectedImagesMap().put(_activity.getSelectedAlum().bucketId, _adapter._selectedImagePathSet);
                getFragmentManager().popBackStack();
            }
        });
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _activity.finish();
            }
        });
        GridView gridView = (GridView) rootView.findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        _adapter = new ImageGridAdapter(getActivity(), _activity.getSelectedAlum(), mHandler);
        gridView.setAdapter(_adapter);
        _adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            @Override
            public void onListen(int count) {
                // Example: 3 earlier selections plus count 2 shows 完成(5); a negative count lowers
                // the figure.
                _finishButton.setText("完成(" + (selectedImageCount + count) + ")");
            }

        });

        // Assigned after the callback is set; that works because the callback runs only on taps,
        // after this method returns.
        _finishButton = (Button) rootView.findViewById(R.id.btn_finish);
        selectedImageCount = _activity.getSelectedImageCount();
        if (selectedImageCount > 0) {
            _finishButton.setText("完成(" + selectedImageCount + ")");
        } else {
            _finishButton.setText("完成");
        }
        _finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must come before the next line so the sum includes this album's current choices.
                _activity.getEveryAlbumSelectedImagesMap().put(_activity.getSelectedAlum().bucketId, _adapter._selectedImagePathSet);
                // addAll appends, so anything already in the static list is kept and paths may
                // repeat.
                AlbumSelectedImageCache.selectedImagePathList.addAll(_activity.getSelectedAllImagePathList());

                _activity.setResult(Activity.RESULT_OK);
                _activity.finish();
            }
        });

    }
}
