/*
 * Offers four ways to attach content to a chat: album, camera, location and contact card. Each
 * button starts an activity for a result, then hides the panel and calls manulHide;
 * onActivityResult dispatches on the request code to a callback that builds a ChatMessage and
 * passes it to the matching listener method. The camera writes to the fixed file take_photo.jpg,
 * which cameraCallback compresses into a new file and deletes. Because cameraCallback also runs in
 * onActivityCreated, a photo still at that path when the fragment is set up is delivered too.
 */
package com.raldebex.android.modules.common.emoji_input;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.common.album.AlbumSelectedImageCache;
import com.raldebex.android.modules.common.album.ImageBucketActivity;
import com.raldebex.android.modules.location.RequestLocationActivity;
import com.raldebex.android.modules.message.controllers.CreateSingleChatActivity;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.ImageUtil;

import common.android.lib.util.Print;
import common.android.lib.util.SDCardUtil;

import java.io.File;

/**
 * 发送文件选择器
 */
public class SendMediaFragment extends Fragment implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Distinct codes 0 to 3 let onActivityResult tell the four launched activities apart.
     */
    private final int REQUEST_CODE_CAMERA = 0;
    private final int REQUEST_CODE_SYSTEM_ALBUM = 1;
    private final int REQUEST_CODE_CONTACTS = 2;
    private static int REQUEST_LOACATION = 3;

    /**
     * Saved to and read back from the instance-state bundle under the two keys below.
     */
    private String mCurrentPhotoPath = null;
    private Uri mCapturedImageURI = null;

    private static final String CAPTURED_PHOTO_PATH_KEY = "mCurrentPhotoPath";
    private static final String CAPTURED_PHOTO_URI_KEY = "mCapturedImageURI";

    private SendMediaFragmentListener _listener;

    public void setListener(SendMediaFragmentListener listener) {
        _listener = listener;
    }

    /** 选择器的回调 */
    public interface SendMediaFragmentListener {
        void manulHide();
        void clickedAlbum(ChatMessage message);
        void clickedCamera(ChatMessage message);
        void clickedRecommend(ChatMessage message);
        void clickedLocation(ChatMessage message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same instance, listener included, survives configuration changes.
        setRetainInstance(true);
        Print.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_send_media, container, false);
        initViews(mView);
        Print.d(TAG, "onCreateView");
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Print.d(TAG, "onActivityCreated");
        // Restores the saved fields before cameraCallback looks for a pending photo.
        onRestoreInstanceState(savedInstanceState);
        cameraCallback();// 恢复 相机返回
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Print.e(TAG, "------------onDestroyView---------------");
    }

    private void initViews(View rootView){
        rootView.findViewById(R.id.btn_album).setOnClickListener(this);
        rootView.findViewById(R.id.btn_camera).setOnClickListener(this);
        rootView.findViewById(R.id.btn_location).setOnClickListener(this);
        rootView.findViewById(R.id.btn_recommend).setOnClickListener(this);
    }

    public void hide() {
        // Requires an attached activity; commitAllowingStateLoss lets hiding happen even after the
        // activity has saved its state, while show's commit throws in that case.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.hide(this);
        ft.commitAllowingStateLoss();
    }

    public void show() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.show(this);
        ft.commit();
    }

    /** 打开相机 */
    private void openCamera() {
        String takePhotoPath = SDCardUtil.RKH_GALLERY_PATH + "take_photo.jpg";
        // Removes any earlier capture so that cameraCallback does not take a leftover file for the
        // new photo.
        if (new File(takePhotoPath).exists()) {
            new File(takePhotoPath).delete();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(new File(takePhotoPath));
        // EXTRA_OUTPUT asks the camera app to write the full image to this file, which is why
        // cameraCallback reads the path instead of the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
    /** 打开地址选择 */
    private void openLocation(){
        Intent intent = new Intent(getContext(), RequestLocationActivity.class);
        startActivityForResult(intent, REQUEST_LOACATION);
    }

    /** 打开相册 */
    private void openSystemAlbum() {
        // Clears the shared selection before the picker opens; 9 is passed under the count extra.
        AlbumSelectedImageCache.selectedImageList.clear();
        Intent intent = new Intent(getActivity(), ImageBucketActivity.class);
        intent.putExtra("count", 9);
        startActivityForResult(intent, REQUEST_CODE_SYSTEM_ALBUM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_album:
                openSystemAlbum();
                break;
            case R.id.btn_camera:
                openCamera();
                break;
            case R.id.btn_location:
                openLocation();
                break;
            case R.id.btn_recommend:
                startActivityForResult(new Intent(getActivity(), CreateSingleChatActivity.class),
                        REQUEST_CODE_CONTACTS);
                break;
        }
        // Runs for every click, including ids not listed above, so the panel always closes and the
        // listener is told.
        hide();
        if (_listener != null) {
            _listener.manulHide();
        }
    }
    
    /**
     * 相册图片的回调
     */
    private void systemAlbumCallback(){
        for (int i = 0; i < AlbumSelectedImageCache.selectedImagePathList.size(); i++) {

            String path = AlbumSelectedImageCache.selectedImagePathList.get(i);
            // Each pick gets its own file, named by the current time plus the loop index so picks
            // compressed in the same millisecond still differ, e.g. <millis>_0.jpg and
            // <millis>_1.jpg.
            String dstPath = SDCardUtil.RKH_GALLERY_PATH + System.currentTimeMillis() + "_" + i + ".jpg";
            ImageUtil.compressBitmap(getActivity(), path, dstPath, 80, 120);

            ChatMessage message = new ChatMessage();
            message.setFilePath(dstPath);
            if (_listener != null) {
                _listener.clickedAlbum(message);
            }
        }
        // Emptied after delivery so the next album result starts with no old paths.
        AlbumSelectedImageCache.selectedImagePathList.clear();
    }

    /**
     * 相机图片的回调
     */
    private void cameraCallback() {
        String takePhotoPath = SDCardUtil.RKH_GALLERY_PATH + "take_photo.jpg";
        File cameraImage = new File(takePhotoPath);

        // An empty file means no photo was written, so nothing is sent.
        if (cameraImage != null && cameraImage.exists() && cameraImage.length() > 0) {
            ChatMessage message = new ChatMessage();

            String dstPath = SDCardUtil.RKH_GALLERY_PATH + System.currentTimeMillis() + ".jpg";
            ImageUtil.compressBitmap(getActivity(), takePhotoPath, dstPath, 80, 120);

            message.setFilePath(dstPath);

            // Deleting the source delivers each photo once, even though this method also runs from
            // onActivityCreated.
            new File(takePhotoPath).delete();

            if (_listener != null) {
                _listener.clickedCamera(message);
            }
        }
    }

    /**
     * 名片推荐的回调
     */
    private void contactsCallback(Intent data) {
        // There is no result-code check here, and a missing Intent ends the callback; the contacts
        // extra must hold a UserInfo.
        if (data == null)
            return;

        UserInfo userInfo = (UserInfo) data.getSerializableExtra("contacts");

        ChatMessage message = ChatMessage.createSendMessage();
        message.setMessageType(ChatMessage.ChatMessageType.CARD);
        message.setRecommendAvatar(userInfo.getAvatar());
        message.setRecommendUid(userInfo.getId());
        message.setRecommednNickName(userInfo.getName());

        if (_listener != null) {
            _listener.clickedRecommend(message);
        }
    }

    private void onLocationResult(Intent intent) {
        // Without a listener the message is not built at all; missing coordinates default to 0.
        if (intent == null || _listener == null)
            return ;
        ChatMessage message = ChatMessage.createSendMessage();
        message.setFilePath(intent.getStringExtra("path"));
        message.setLongitude(intent.getDoubleExtra("longitude", 0));
        message.setLatitude(intent.getDoubleExtra("latitude",0));
        message.setAddress(intent.getStringExtra("address"));
        message.setLocationTitle(intent.getStringExtra("title"));
        message.setMessageType(ChatMessage.ChatMessageType.LOCATION);
        _listener.clickedLocation(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album and camera results are used only on RESULT_OK, while contact and location results
        // depend only on data being non-null.
        if (requestCode == REQUEST_CODE_SYSTEM_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                systemAlbumCallback();
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                cameraCallback();
            }
        } else if (requestCode == REQUEST_CODE_CONTACTS) {
            contactsCallback(data);
        } else if (requestCode == REQUEST_LOACATION) {
            onLocationResult(data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only non-null values are stored; the Uri is saved as a string and parsed back in
        // onRestoreInstanceState.
        if (null != mCurrentPhotoPath) {
            savedInstanceState.putString(CAPTURED_PHOTO_PATH_KEY, mCurrentPhotoPath);
        }

        if (null != mCapturedImageURI) {
            savedInstanceState.putString(CAPTURED_PHOTO_URI_KEY, mCapturedImageURI.toString());
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CAPTURED_PHOTO_PATH_KEY)) {
                mCurrentPhotoPath = savedInstanceState.getString(CAPTURED_PHOTO_PATH_KEY);
            }
            if (savedInstanceState.containsKey(CAPTURED_PHOTO_URI_KEY)) {
                mCapturedImageURI = Uri.parse(savedInstanceState.getString(CAPTURED_PHOTO_URI_KEY));
            }
        }
    }
}
