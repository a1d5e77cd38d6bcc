/*
 * Collects a new user's profile after registration (avatar, name, gender, social identity,
 * employer, post and focus areas) and submits it in two server requests. The avatar comes from the
 * camera or the album. It is downscaled and copied by FileUtils, then offered to the system crop
 * activity, whose output overwrites that copy at photoPathUri. Text fields are edited in
 * CustomDialog, and list choices come back from IssueAreasSelectFragment through getData together
 * with its static checkedTags. The done button validates the fields and uploads the avatar; only
 * when that response yields an image id is the full profile sent, and both responses arrive in
 * callBackUIListener matched against requestId, which each request overwrites.
 */
package com.raldebex.android.modules.common.personal_info.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.config.CommonConfig;
import com.raldebex.android.entity.Common;
import com.raldebex.android.entity.User;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.album.AlbumPopupWindow;
import com.raldebex.android.modules.common.album.AlbumSelectedImageCache;
import com.raldebex.android.modules.common.album.FileUtils;
import com.raldebex.android.modules.common.album.ImageBucketActivity;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.login_register.views.SexPopupWindow;
import com.raldebex.android.modules.mine.AddCardActivity;
import com.raldebex.android.modules.setting.PersonalInformationActivity;
import com.raldebex.android.modules.setting.PersonalInformationFragment;
import com.raldebex.android.modules.setting.personalinfo_controllers.IssueAreasSelectFragment;
import com.raldebex.android.modules.setting.view.CityDialog;
import com.raldebex.android.modules.setting.view.CustomDialog;
import com.raldebex.android.util.DateTimePickDialogUtil;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.JpushUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.util.SDCardUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息与注册页面
 */
public class PersonInfoActivity extends RKHBaseActivity implements
        View.OnClickListener,AlbumPopupWindow.AlbumPopupWindowInterface,SexPopupWindow.SexPopupWindowInterface,
        HttpUICallbackListener,IssueAreasSelectFragment.DataCallback {

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so the three
     * values must stay distinct.
     */
    private static final int OPEN_CAMERA = 0;
    private static final int OPEN_ALBUM = 1;
    private static final int REQUESTCODE_CUTTING = 2;

    private NavigationBar navigationbar;
    /**
     * Absolute path of the camera output file chosen in photo(). It is kept in onSaveInstanceState
     * because this activity may be recreated while the camera app runs.
     */
    private String path;
    /**
     * Path of the downscaled copy written by FileUtils.saveBitmap; this is the file uploaded, and
     * ModifyUser refuses to submit while it is empty.
     */
    private String photoPath;
    /**
     * URI of photoPath; the crop activity writes its result here and setPicToView reads it back.
     */
    private Uri photoPathUri;
    /**
     * Last downscaled bitmap, shown directly when cropping cannot start or the cropped file cannot
     * be opened.
     */
    private Bitmap bitmap = null;

    private String[][] cities;
    private String[] countries;

    // 用户信息的声明
    private String Social_Identity_id = "";
    private String province;// 省
    private String province_city;
    private String NickName = "";// 用户名
    private String Gender = "";// 性别
    /**
     * Together with Social_Identity_id: an id of "0" marks an identity typed by hand, and
     * PutUserDate sends this label only in that case.
     */
    private String Social_identity_label = "";// 社会身份
    private String Employer = "";// 雇主
    private String Post = "";// 职务
    private String Issue_Areas = "";// 关注领域
    /**
     * Focus-area ids as strings, copied from checkedTags in getData and sent as they are by
     * PutUserDate; empty until an area is picked.
     */
    private String[] Issue_Areas_sum = {};// 关注领域

    private String _NickName;// 用户名
    private String _Gender;// 性别
    private String _Issue_Areas;// 关注领域
    private String _Employer;// 雇主
    private String _Post;// 职务
    private String _social_identity_label;// 社会身份

    /**
     * Here only the social identity id is used: it is read when the selector opens and set from
     * checkedTags, or to 0 for a typed identity.
     */
    UserInfo.Profile profile;
    /**
     * Holds the chosen focus-area ids as integers so the selector can reopen with them checked;
     * the server's reply is parsed into a separate UserInfo.
     */
    private UserInfo userinfo;

    /**
     * Anchor view for the avatar and gender popups, taken in onCreate once the content view
     * exists.
     */
    private View _rootView;
    /**
     * Id of the latest request given to HttpKit; responses carrying another id are ignored, and
     * onDestroy cancels this one.
     */
    private String requestId;
    private int _currentEditTextViewId;

    public static String SOCIALIDENTITY = "SOCIALIDENTITY";
    public static String FOCUSAREAS = "FOCUSAREAS";

    static int province_newValue;
    static int province_oldValue;

    private ImageView Custom_Image_Login_Icon;
    private RelativeLayout
            Linerlayout_Loginname, Linerlayout_Gender,
            Linerlayout_Social_Identity,
            Linerlayout_Employer, Linerlayout_Post,
            Linerlayout_Issue_Areas;
    
    private EditText
            Edit_Loginname,
            Edit_Employer, Edit_Post,
            Edit_Social_Identity;
    private TextView Edit_Gender, Edit_Issue_Areas;

    // 关注领域的集合
    private List<Integer> Focusareas_list =
            new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
        setContentView(R.layout.activity_regsiter_peronalmation);
        // Restores the camera file path so that a result delivered after recreation can still find
        // the photo.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        // Registered before any request is sent so no response is missed; onDestroy unregisters
        // it.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
        initViews();
        _rootView = findViewById(android.R.id.content).getRootView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last request sent, then stops receiving responses for this activity.
        GlobalApplication.getHttpKit().cancelOperation(requestId);
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    private void initViews() {
        navigationbar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationbar.setTitle("个人资料");


                // The done button is built in code: 8dp left and 10dp right padding via dip2px, 5
                // raw pixels top and bottom. It starts ModifyUser; the real image id only arrives
                // later from the upload response.
                TextView addButton = new TextView(PersonInfoActivity.this);
                addButton.setPadding(DensityUtil.dip2px(PersonInfoActivity.this,8), 5, DensityUtil.dip2px(PersonInfoActivity.this,10), 5);
                addButton.setText("完成");
                addButton.setTextColor(getResources().getColor(R.color.them_color));
                addButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ModifyUser("");
                    }
                });
                navigationbar.addRightView(addButton);

        Custom_Image_Login_Icon = (ImageView)findViewById(R.id.Custom_Image_Login_Icon);
        Custom_Image_Login_Icon.setOnClickListener(this);

        Edit_Loginname = (EditText)findViewById(R.id.Edit_Loginname);
        Edit_Gender = (TextView)findViewById(R.id.Edit_Gender);
        Edit_Social_Identity = (EditText)findViewById(R.id.Edit_Social_Identity);
        Edit_Employer = (EditText)findViewById(R.id.Edit_Employer);
        Edit_Post = (EditText)findViewById(R.id.Edit_Post);
        Edit_Issue_Areas = (TextView) findViewById(R.id.Edit_Issue_Areas);



        Linerlayout_Loginname = (RelativeLayout)findViewById(R.id.Linerlayout_Loginname);
        Linerlayout_Gender = (RelativeLayout)findViewById(R.id.Linerlayout_Gender);
        Linerlayout_Social_Identity = (RelativeLayout)findViewById(R.id.Linerlayout_Social_Identity);
        Linerlayout_Employer = (RelativeLayout)findViewById(R.id.Linerlayout_Employer);
        Linerlayout_Post = (RelativeLayout)findViewById(R.id.Linerlayout_Post);
        Linerlayout_Issue_Areas = (RelativeLayout)findViewById(R.id.Linerlayout_Issue_Areas);


        // Each row and the field inside it share a listener, and onClick maps both ids to the same
        // editor, so a tap anywhere on a row opens it.
        Linerlayout_Loginname.setOnClickListener(this);
        Linerlayout_Gender.setOnClickListener(this);
        Linerlayout_Social_Identity.setOnClickListener(this);
        Linerlayout_Employer.setOnClickListener(this);
        Linerlayout_Post.setOnClickListener(this);
        Linerlayout_Issue_Areas.setOnClickListener(this);
        Edit_Issue_Areas.setOnClickListener(this);
        Edit_Social_Identity.setOnClickListener(this);
        Edit_Loginname.setOnClickListener(this);
        Edit_Employer.setOnClickListener(this);
        Edit_Post.setOnClickListener(this);


        userinfo = new UserInfo();
        profile = new UserInfo.Profile();

        List<Common> commons = DateTimePickDialogUtil.Parse_Common(
                CommonConfig.getInstance().getString("key.common.confg", null), 0);

        if (Focusareas_list !=null && Focusareas_list.size()>0){
            for (int i=0;i<Focusareas_list.size();i++){
                for (int j=0;j<commons.size();j++){
                    if (Focusareas_list.get(i) == Integer.parseInt(commons.get(j).getId())){
                        if (i>0){
                            _Issue_Areas += ","+commons.get(j).getName();
                        }else {
                            _Issue_Areas = commons.get(j).getName();
                        }

                    }

                }
            }
        }

    }
    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the screen; repeats from a held key are ignored,
        // and the event is consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        _currentEditTextViewId = v.getId();

        IssueAreasSelectFragment issueareasselectfragment = new IssueAreasSelectFragment();

        Bundle bundle = new Bundle();
        // Name, employer and post open a text dialog limited to 15, 30 and 30 characters. Gender
        // opens SexPopupWindow, whose choice returns through onClickItem. The avatar opens
        // AlbumPopupWindow, whose buttons call onClickCamera or onClickAlbum.
        switch (v.getId()) {
            case R.id.Custom_Image_Login_Icon:// 上传头像
                AlbumPopupWindow popupWindow = new AlbumPopupWindow(this, _rootView);
                popupWindow.setAlbumPopupWindowInterfaceListener(this);

                break;

            case R.id.Linerlayout_Loginname:// 用户名
                getDialog("姓名", Edit_Loginname, 15);
                break;

            case R.id.Edit_Loginname:// 用户名
                getDialog("姓名", Edit_Loginname, 15);
                break;

            case R.id.Linerlayout_Gender:// 性别
                SexPopupWindow sexPopupWindow = new SexPopupWindow(this, _rootView);
                sexPopupWindow.setSexPopupWindowInterfaceListener(this);
                break;

            case R.id.Linerlayout_Social_Identity:
            case R.id.Edit_Social_Identity:// 社会身份
                // VIEWID tells getData which field the result belongs to. Social_Identity_id is
                // reset from profile so the text dialog can later tell whether the current label
                // was typed by hand.
                bundle.putString("title","社会身份");
                bundle.putInt(PersonalInformationActivity.SOCIALIDENTITY, profile.getSocialIdentity());
                bundle.putInt("VIEWID",R.id.Edit_Social_Identity);
                Social_Identity_id = profile.getSocialIdentity()+"";

                issueareasselectfragment.setArguments(bundle);
                issueareasselectfragment.show(getSupportFragmentManager(), "dialog_fragment");
                break;

            case R.id.Linerlayout_Employer:// 雇主
                getDialog("工作单位", Edit_Employer, 30);
                break;

            case R.id.Edit_Employer:// 雇主
                getDialog("工作单位", Edit_Employer, 30);
                break;

            case R.id.Linerlayout_Post:// 职务
                getDialog("职务", Edit_Post, 30);
                break;

            case R.id.Edit_Post:// 职务
                getDialog("职务", Edit_Post, 30);
                break;

            case R.id.Linerlayout_Issue_Areas:
            case R.id.Edit_Issue_Areas:// 关注领域
                bundle.putString("title","关注领域");
                // Passes the ids stored by the last getData call so the selector opens with them
                // checked.
                bundle.putIntegerArrayList(PersonalInformationFragment.FOCUSAREAS, (ArrayList<Integer>)userinfo.getFocusareas());
                bundle.putInt("VIEWID",R.id.Edit_Issue_Areas);
                issueareasselectfragment.setArguments(bundle);
                issueareasselectfragment.show(getSupportFragmentManager(), "loginDialog");

                break;
        }

    }

    /**
     * 输入框编辑对话框
     */
    public void getDialog(String title, final EditText _edittext, int maxlength) {
        // The builder enforces maxlength on the typed text.
        CustomDialog.Builder builder = new CustomDialog.Builder(this, maxlength);
        builder.setTitle(title);
        String str = EditUtil.getContent(_edittext);
        // Existing text is offered for editing. Under a social-identity title it is offered only
        // when the id is "0", so a label picked from the list is not prefilled as free text.
        if (!TextUtils.isEmpty(EditUtil.getContent(_edittext))) {
            if (title.contains("社会身份")){
                if ("0".equals(Social_Identity_id)){
                   str = EditUtil.getContent(_edittext);
                }else{
                    str = "";
                }

            }

            builder.setMessage(str);
        }



        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming a social-identity entry marks it as hand-typed (id "0" in both
                // places), so PutUserDate keeps the label.
                if (title.contains("社会身份")){
                    Social_Identity_id = "0";
                    profile.setSocialIdentity(0);

                }
                dialog.dismiss();
                // The field receives whatever the builder holds after editing, even if it is
                // empty.
                _edittext.setText(builder.getMessage());
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    // dialog

    public void getDialog(String title, final TextView textview, int maxlength) {
        // Variant for plain TextViews. It has no length limit and prefills only when
        // Social_Identity_id is "0", whatever the title.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(title);
        if (!TextUtils.isEmpty(EditUtil.getContent(textview))) {
            if ("0".equals(Social_Identity_id)){
                builder.setMessage(EditUtil.getContent(textview));
            }

        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                textview.setText(builder.getMessage());
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }




    // 拍照
    public void photo() {

        // 实例化intent,指向摄像头

        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        // The picture folder is MyPicture under external storage when an SD card is present,
        // otherwise under the system root; missing parent folders are created too.
        StringBuffer sDir = new StringBuffer();
        if (SDCardUtil.hasSDcard()) {// SD卡根目录
            sDir.append(Environment.getExternalStorageDirectory()
                    + "/MyPicture/");
        } else {// 系统根目录
            String dataPath = Environment.getRootDirectory().getPath();
            sDir.append(dataPath + "/MyPicture/");
        }
        File fileDir = new File(sDir.toString());
        if (!fileDir.exists()) {
            fileDir.mkdirs();// 新建多层文件目录
        }
        // The file is named by the current milliseconds plus ".jpg". Its path is stored before
        // launching so onActivityResult can locate the photo.
        File file = new File(fileDir, String.valueOf(System.currentTimeMillis())
                + ".jpg");
        path = file.getPath();

        Uri imageUri = Uri.fromFile(file);
        // 不指定输出路径时，拍照返回的只是经过压缩的预览图，并不是原图

        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(openCameraIntent, OPEN_CAMERA);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, album or crop leaves the avatar chosen before.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Camera and album results lead into the crop request; the crop result only refreshes the
        // displayed avatar.
        switch (requestCode) {
            // This reads the file whose path photo() stored before launching the camera.
            case OPEN_CAMERA:// 拍照
                try {
                    bitmap = AlbumSelectedImageCache.revitionImageSize(path);
                    // The base name becomes the copy's name; for example
                    // "/sdcard/MyPicture/123.jpg" gives "123".
                    String fileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                    photoPath = FileUtils.saveBitmap(bitmap, fileName);
                    // A copy that could not be saved is handled like an unreadable photo below.
                    if (photoPath == null) {
                        throw new IOException("cannot save " + fileName);
                    }
                    // Must be set before startPhotoZoom, which uses it as the crop output target.
                    photoPathUri = Uri.fromFile(new File(photoPath));
                    // If the crop activity cannot be launched, the uncropped circle is shown, and
                    // photoPath stays set so the profile can still be submitted.
                    try {
                        startPhotoZoom(Uri.fromFile(new File(photoPath)));
                    }catch (Exception e){
                        Custom_Image_Login_Icon.setImageDrawable(new CircleBitmapDisplayer.CircleDrawable(bitmap,null,0.0F));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    photoPath = null;
                    photoPathUri = null;
                }
                break;
            case OPEN_ALBUM://相册选择
                // The album screen returns its choice through the static AlbumSelectedImageCache
                // list rather than the result intent. Only the first path is used, and an empty
                // list leaves the avatar as it was.
                if (AlbumSelectedImageCache.selectedImagePathList.size() > 0) {
                    String path = AlbumSelectedImageCache.selectedImagePathList.get(0);
                    try {
                        bitmap = AlbumSelectedImageCache.revitionImageSize(path);
                        String fileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                        photoPath = FileUtils.saveBitmap(bitmap, fileName);
                        photoPathUri = Uri.fromFile(new File(photoPath));
                        // The cache is cleared only after the copy was saved, so the next album
                        // visit starts with no selection.
                        AlbumSelectedImageCache.clear();
                        try {
                            startPhotoZoom(Uri.fromFile(new File(photoPath)));
                        }catch (Exception e){
                            Custom_Image_Login_Icon.setImageDrawable(new CircleBitmapDisplayer.CircleDrawable(bitmap,null,0.0F));
                        }

                    } catch (Exception e) {
                        photoPath = null;
                        photoPathUri = null;
                        e.printStackTrace();
                    }
                }
                break;
            case REQUESTCODE_CUTTING:
                // The intent itself is not read; setPicToView loads the cropped file from
                // photoPathUri.
                if (data != null) {
                    setPicToView(data);
                }
                break;
        }
    }


    /**
     * 显示裁剪后的头像
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        Bitmap bitmap ;
        try {
             // Decodes the file the crop activity wrote; the stream is closed in finally even if
             // decoding throws.
             InputStream in = getContentResolver().openInputStream(photoPathUri);
             try {
                 bitmap = BitmapFactory.decodeStream(in);
             } finally {
                 try {
                     in.close();
                 } catch (IOException ignored) {
                 }
             }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap = this.bitmap;
        }
        // Wraps the bitmap in a circular drawable with no border.
        Custom_Image_Login_Icon.setImageDrawable(new CircleBitmapDisplayer.CircleDrawable(bitmap,null,0.0F));

    }

    /**
     * 裁剪
     */
    public void startPhotoZoom(Uri uri) {
        // Requests a square 1:1 crop scaled to 300 by 300 pixels and written over photoPathUri.
        // The uploaded file is therefore the cropped one whenever cropping succeeds.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("scale", true);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("output", photoPathUri);


        //刷新系统相册、启动扫描文件

        Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index the saved copy so it shows up in the gallery.
        intentBc.setData(photoPathUri);
        this.sendBroadcast(intentBc);


        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }


    @Override
    public void onClickCamera() {
        // 拍照
        photo();
    }

    @Override
    public void onClickAlbum() {
        // 相册
        Intent intent = new Intent(this,
                ImageBucketActivity.class);
        // The chosen image comes back through AlbumSelectedImageCache, read in onActivityResult
        // under OPEN_ALBUM.
        startActivityForResult(intent, OPEN_ALBUM);
    }

    @Override
    public void onClickItem(int index, String title) {
        // Stores the chosen label text; ModifyUser turns it into the gender code.
        Edit_Gender.setText(title);
    }




    /**
     * 选择故乡的对话框
     */
    public void getDialogCity(final TextView textview) {

        // City picker; on confirm, the builder's current message is written into the given view.
        CityDialog.Builder builder = new CityDialog.Builder(this,R.style.Dialog);
        builder.setTitle("请选择故乡");


        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                textview.setText(builder.getMessage());
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    @Override
    public void callBackUIListener(Response response) {
        switch (response.getType()) {
            case HttpUiMessage.TYPE_GET_STATE__MODIFYUSER:// 更新用户信息
                // Responses belonging to another or superseded request are ignored. This matters
                // because PutUserDate replaces requestId after the upload.
                if (response.getRequestId().equals(requestId)) {
                    hideProgressDialog();
                    // A result code of 0 means success; any other code is shown through ToastUtil.
                    if (response.getResultCode() == 0) {

                        try {
                            // Saves the returned profile and copies the entered name into the
                            // stored User as its nickname.
                            JSONObject json_obj = new JSONObject(response.getJsonValue()).getJSONObject("re_result");
                            UserInfo userinfo = UserInfo.parse(json_obj);

                            UserManager.getInstance().saveUserInfo(userinfo);
                            User user = UserManager.getInstance().getUser();
                            user.setNickName(EditUtil.getContent(Edit_Loginname));
                            UserManager.getInstance().saveUser(user);

                            // On success, opens AddCardActivity marked as coming from registration
                            // and closes this screen. Push registration then starts for the user's
                            // uid, and SYSTEM_START_WORK is posted on the login/register topic.
                            startActivity(new Intent(this,
                                    AddCardActivity.class).putExtra(DateTimePickDialogUtil.ADDCARDFROM,"REGISTER"));
                            finish();

                            // 启动JPush
                            JpushUtil.startPush(user.getUid());


                            Message msg = Message.obtain();
                            msg.what = EventType.SYSTEM_START_WORK;
                            EventCenter.postNoUi("__LOGIN_REGISTER_TOPIC__", msg);

                        }catch (Exception e){
                            // A parse or save failure is only logged.
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.makeText(this, response);
                    }

                }
                break;
            case HttpUiMessage.TYPE_UPLOAD_AVATAR:// 上传头像，返回图片的id
                // On a successful upload, the returned image id starts the profile request in
                // PutUserDate, which sets a new requestId.
                if (response.getRequestId().equals(requestId)) {
                    hideProgressDialog();
                    System.out.println("id---> " + response.getResultCode());
                    if (response.getResultCode() == 0) {
                        try {
                            JSONObject json = new JSONObject(response
                                    .getJsonValue());
                            String id = json.getJSONObject("re_result").getString("id");
                            PutUserDate(id);
                        } catch (JSONException e) {
                            // A missing "re_result" or "id" in the reply shows the parse error and
                            // sends no profile.
                            e.printStackTrace();
                            hideProgressDialog();
                            ToastUtil.makeText(this, e.toString());
                        }

                    } else {
                        hideProgressDialog();
                        ToastUtil.makeText(this, response);
                    }

                }
                break;
        }
    }

    public void ModifyUser(String imageId) {
        // Reads the displayed texts rather than the values kept by getData, so what the user sees
        // is what gets checked and sent.
        NickName = EditUtil.getContent(Edit_Loginname);
        Gender = EditUtil.getContent(Edit_Gender);
        Social_identity_label = EditUtil.getContent(Edit_Social_Identity);
        Employer = EditUtil.getContent(Edit_Employer);
        Post = EditUtil.getContent(Edit_Post);
        Issue_Areas = EditUtil.getContent(Edit_Issue_Areas);

        // The two gender labels become "1" and "0"; any other text passes unchanged.
        if ("男".equals(Gender)) {
            Gender = "1";
        } else if ("女".equals(Gender)) {
            Gender = "0";
        }
        // 选取图片
        if (TextUtils.isEmpty(photoPath)) {
            ToastUtil.makeText(this, "请选择用户头像");
        } // 判斷用戶輸入的信息是否全部填寫
        else if (TextUtils.isEmpty(NickName)) {
            ToastUtil.makeText(this, "用户姓名不能为空");
        } else if (TextUtils.isEmpty(Gender)) {
            ToastUtil.makeText(this, "请选择性别");
        } else if (TextUtils.isEmpty(Social_identity_label)) {
            ToastUtil.makeText(this, "请选择社会身份");

        } else if (TextUtils.isEmpty(Issue_Areas)) {
            ToastUtil.makeText(this, "请选择关注领域");

        } else {
            showProgressDialog("请稍后...");
            // Only the avatar is uploaded here; the profile goes out after callBackUIListener
            // receives the image id.
            requestId = GlobalApplication.getHttpKit().uploadAvtar(photoPath);
        }

    }

    // 用个人信息的数据上传一份完整的数据
    private void PutUserDate(String imageId) {
        // Only a hand-typed identity (id "0") sends its label; a listed identity is sent by id
        // alone.
        if (!"0".equals(Social_Identity_id)){
            Social_identity_label = "";
        }
        // Fields this screen does not collect are passed as empty strings or null; focus areas go
        // as the id array from getData.
        requestId = GlobalApplication.getHttpKit().SellStateModifyUser(imageId,NickName,"","",Gender,"",Social_Identity_id,"",Social_identity_label,Employer,Post,"","","","","",Issue_Areas_sum,null,null,null);

    }




    @Override
    public void getData(Set<String> data,int viewid) {
        // viewid is the VIEWID put in the bundle by onClick, so each result is routed back to its
        // field.
        switch (viewid) {

            case R.id.Edit_Social_Identity:// 社会身份

                // The label becomes the last element of the set; for a single choice this is the
                // only one.
                for (String item : data) {
                    Social_identity_label = item;
                }
                // A label containing "其他" asks for free text of up to 6 characters. That dialog's
                // title contains "社会身份", so confirming it sets the id to "0".
                if (Social_identity_label.contains("其他")){
                    getDialog("请手动输入社会身份",Edit_Social_Identity,6);
                }else {
                    Edit_Social_Identity.setText(Social_identity_label);
                    int id = 0;
                    // The id comes from the last element of checkedTags and must parse as an
                    // integer; if checkedTags is empty, the previous id stays.
                    if (IssueAreasSelectFragment.checkedTags != null && IssueAreasSelectFragment.checkedTags.size() > 0) {
                        for (String item : IssueAreasSelectFragment.checkedTags){
                            Social_Identity_id = item;
                            id =Integer.parseInt(Social_Identity_id);
                        }
                        profile.setSocialIdentity(id);

                    }
                }




                break;

            case R.id.Edit_Issue_Areas:// 关注领域

                // Joins the chosen names with commas; for example, a set of "A" and "B" gives
                // "A,B". An empty set leaves the previous Issue_Areas text.
                int i = 0;
                for (String item : data) {
                    if (i>0){
                        Issue_Areas += ","+item;
                    }else{
                        Issue_Areas = item;
                    }
                    i++;
                    
                }
                Edit_Issue_Areas.setText(Issue_Areas);
                // Copies the checked ids into the string array sent by PutUserDate and into the
                // integer list used to reopen the selector. If nothing is checked, the earlier ids
                // are kept.
                if (IssueAreasSelectFragment.checkedTags != null && IssueAreasSelectFragment.checkedTags.size() > 0) {
                    Issue_Areas_sum = new String[IssueAreasSelectFragment.checkedTags.size()];

                    IssueAreasSelectFragment.checkedTags.toArray(Issue_Areas_sum);

                    int j =0;
                    List<Integer> ls = new ArrayList<Integer>();
                    for (String item : IssueAreasSelectFragment.checkedTags){
                        ls.add(Integer.parseInt(item));
                        j++;
                    }
                    userinfo.setFocusareas(ls);
                }
                break;

        }
    }
}
