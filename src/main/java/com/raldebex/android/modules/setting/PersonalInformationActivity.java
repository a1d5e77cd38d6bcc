/*
 * Shows the signed-in user's profile in an editable form and sends the changed profile to the
 * server. initViews copies the stored UserInfo into the views. Each tap in onClick opens an
 * editor, such as a text dialog, a popup, a date or city picker, or IssueAreasSelectFragment, and
 * that editor writes its result back into a view. getData receives the fragment's picks, keyed by
 * view id. The Done button runs ModifyUser, which reads every view and validates it, then either
 * uploads a new avatar first, whose returned id feeds PutUserDate, or calls PutUserDate directly.
 * callBackUIListener handles only responses whose id matches requestId.
 */
package com.raldebex.android.modules.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.raldebex.android.modules.setting.personalinfo_controllers.IssueAreasSelectFragment;
import com.raldebex.android.modules.setting.view.CityDialog;
import com.raldebex.android.modules.setting.view.CustomDialog;
import com.raldebex.android.util.DateTimePickDialogUtil;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.util.SDCardUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

// 会员信息（设置、修改会员个人信息）
public class PersonalInformationActivity extends RKHBaseActivity implements
		View.OnClickListener, SexPopupWindow.SexPopupWindowInterface, HttpUICallbackListener,
		AlbumPopupWindow.AlbumPopupWindowInterface, IssueAreasSelectFragment.DataCallback {

	private NavigationBar navigationbar;
	private RelativeLayout Linerlayout_Loginname;
	private RelativeLayout Linerlayout_Gender;
	private RelativeLayout Linerlayout_Date_Birth;
	private RelativeLayout Linerlayout_Social_Identity;
	private RelativeLayout Linerlayout_Employer;
	private RelativeLayout Linerlayout_Post;
	private RelativeLayout Linerlayout_Other_Titles;
	private RelativeLayout Linerlayout_Issue_Areas;
	private RelativeLayout Linerlayout_Graduated_School;
	private RelativeLayout Linerlayout_Native_Land;
	private RelativeLayout Linerlayout_Email;
	private ImageView Custom_Image_Login_Icon;
	private EditText Edit_Loginname;
	private TextView Edit_Gender;
	private TextView Edit_Date_Birth;
	private EditText Edit_Social_Identity;
	private EditText Edit_Employer;
	private EditText Edit_Post;
	private EditText Edit_Other_Titles;
	private TextView Edit_Issue_Areas;
	private EditText Edit_Graduated_School;
	private TextView Edit_Native_Land;
	private EditText Edit_Email;

	/**
	 * Focus-area entries parsed from cached config, used in initViews to turn saved numeric ids
	 * into display names.
	 */
	private List<Common> commons;
	/**
	 * File and Uri of the resized avatar copy. A non-empty photoPath makes ModifyUser upload the
	 * avatar before saving the profile. Failed image handling resets both to null.
	 */
	private Uri photoPathUri;
	private String photoPath;
	/**
	 * Last resized avatar bitmap, shown directly when cropping cannot start or the cropped file
	 * cannot be opened.
	 */
	private Bitmap bitmap = null;
	/**
	 * Id of the most recent request. Both the upload and the modify request store their id here,
	 * so callBackUIListener only reacts to the newest one.
	 */
	private String requestId;
	/**
	 * Social identity id as text. "0" marks a label the user typed by hand; for any other id,
	 * PutUserDate sends an empty label.
	 */
	private String Social_Identity_id = "";
	private boolean Social_identity_tag = false;
	/**
	 * Working copies read from the views by ModifyUser. They must be filled before PutUserDate
	 * runs, which may happen later in the upload callback.
	 */
	private String NickName = "";
	private String Gender = "";
	private String Date_Birth = "";
	private String Social_identity_label = "";
	private String Employer = "";
	private String Post = "";
	private String Other_Titles = "";
	private String Issue_Areas = "";
	private String Graduated_School = "";
	private String Native_Land = "";
	private String Email = "";
	/**
	 * Focus-area ids sent by PutUserDate. They are filled only when the focus-area picker returns
	 * checked tags; until then this empty array is sent.
	 */
	private String[] Issue_Areas_sum = {};
	// 初始数据
	private String _NickName = "";
	private String _Gender = "";
	private String _Date_Birth = "";
	private String _social_identity_label = "";
	private String _Employer = "";
	private String _Post = "";
	private String _Other_Titles = "";
	private String _Issue_Areas = "";
	private String _Graduated_School = "";
	private String _Native_Land = "";
	private String _Email = "";
	private List<Integer> Focusareas_list = new ArrayList<Integer>();
	private int _currentEditTextViewId;

	/**
	 * Bundle key under which the current social identity id is handed to the picker fragment.
	 */
	public static String SOCIALIDENTITY = "SOCIALIDENTITY";
	public static String FOCUSAREAS = "FOCUSAREAS";

	// 认证会员标记
	private boolean islock = false;

	/**
	 * Profile object of userinfo. Dialogs and picks write the chosen social identity id back into
	 * it, so the next picker opens on the latest choice.
	 */
	UserInfo.Profile profile;
	private UserInfo userinfo;
	
	/**
	 * Root view that the avatar and gender popups anchor to. It is set right after initViews,
	 * before any tap can reach onClick.
	 */
	private View _rootView;
	
	/**
	 * Request codes for onActivityResult. startPhotoZoom passes the literal 2, which matches
	 * REQUESTCODE_CUTTING.
	 */
	private static final int OPEN_CAMERA = 0; // 调用相机
	private static final int OPEN_ALBUM = 1; // 选择相册
	private static final int REQUESTCODE_CUTTING = 2; // 裁剪结果

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
		setContentView(R.layout.activity_personal_information);
		// If the activity is recreated while the camera or crop screen is open, the saved paths
		// let onActivityResult find the image files again. The Uri is rebuilt from photoPath.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
			photoPath = savedInstanceState.getString("photoPath");
			if (photoPath != null) {
				photoPathUri = Uri.fromFile(new File(photoPath));
			}
		}
		// Registers for HTTP results delivered to the UI. onDestroy removes the registration.
		HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
		initViews();
		_rootView = this.findViewById(android.R.id.content).getRootView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
		outState.putString("photoPath", photoPath);
	}

	@Override
	public void onDestroy() {
    	super.onDestroy();
    	// Cancels the request whose id was stored last, then stops listening for results.
    	GlobalApplication.getHttpKit().cancelOperation(requestId);
    	HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
	}

	// 初始化各组件
	private void initViews() {
		commons = new ArrayList<Common>();
		navigationbar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationbar.setTitle("个人资料");
		// The Done button is built in code and added to the navigation bar. It starts the whole
		// validate-and-submit path.
		TextView doneButton = new TextView(this);
		doneButton.setPadding(DensityUtil.dip2px(this, 8), 5,
				DensityUtil.dip2px(this, 10), 5);
		doneButton.setText("完成");
		doneButton.setTextColor(getResources().getColor(R.color.them_color));
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModifyUser("");
			}
		});
		navigationbar.addRightView(doneButton);
		Custom_Image_Login_Icon = (ImageView) findViewById(R.id.Custom_Image_Login_Icon);
		Custom_Image_Login_Icon.setOnClickListener(this);
		Edit_Loginname = (EditText) findViewById(R.id.Edit_Loginname);
		Edit_Gender = (TextView) findViewById(R.id.Edit_Gender);
		Edit_Date_Birth = (TextView) findViewById(R.id.Edit_Date_Birth);
		Edit_Social_Identity = (EditText) findViewById(R.id.Edit_Social_Identity);
		Edit_Employer = (EditText) findViewById(R.id.Edit_Employer);
		Edit_Post = (EditText) findViewById(R.id.Edit_Post);
		Edit_Other_Titles = (EditText) findViewById(R.id.Edit_Other_Titles);
		Edit_Issue_Areas = (TextView) findViewById(R.id.Edit_Issue_Areas);
		Edit_Graduated_School = (EditText) findViewById(R.id.Edit_Graduated_School);
		Edit_Native_Land = (TextView) findViewById(R.id.Edit_Native_Land);
		Edit_Email = (EditText) findViewById(R.id.Edit_Email);
		// 获取RelativeLayout对象
		Linerlayout_Loginname = (RelativeLayout) findViewById(R.id.Linerlayout_Loginname);
		Linerlayout_Gender = (RelativeLayout) findViewById(R.id.Linerlayout_Gender);
		Linerlayout_Date_Birth = (RelativeLayout) findViewById(R.id.Linerlayout_Date_Birth);
		Linerlayout_Social_Identity = (RelativeLayout) findViewById(R.id.Linerlayout_Social_Identity);
		Linerlayout_Employer = (RelativeLayout) findViewById(R.id.Linerlayout_Employer);
		Linerlayout_Post = (RelativeLayout) findViewById(R.id.Linerlayout_Post);
		Linerlayout_Other_Titles = (RelativeLayout) findViewById(R.id.Linerlayout_Other_Titles);
		Linerlayout_Issue_Areas = (RelativeLayout) findViewById(R.id.Linerlayout_Issue_Areas);
		Linerlayout_Graduated_School = (RelativeLayout) findViewById(R.id.Linerlayout_Graduated_School);
		Linerlayout_Native_Land = (RelativeLayout) findViewById(R.id.Linerlayout_Native_Land);
		Linerlayout_Email = (RelativeLayout) findViewById(R.id.Linerlayout_Email);
		// 对RelativeLayout及EditText进行onClick监听
		Linerlayout_Loginname.setOnClickListener(this);
		Linerlayout_Gender.setOnClickListener(this);
		Linerlayout_Date_Birth.setOnClickListener(this);
		Linerlayout_Social_Identity.setOnClickListener(this);
		Linerlayout_Employer.setOnClickListener(this);
		Linerlayout_Post.setOnClickListener(this);
		Linerlayout_Other_Titles.setOnClickListener(this);
		Linerlayout_Issue_Areas.setOnClickListener(this);
		Linerlayout_Graduated_School.setOnClickListener(this);
		Linerlayout_Native_Land.setOnClickListener(this);
		Linerlayout_Email.setOnClickListener(this);
		// Both the row and the field inside it get this listener, so a tap on either opens the
		// same editor.
		Edit_Issue_Areas.setOnClickListener(this);
		Edit_Social_Identity.setOnClickListener(this);
		Edit_Other_Titles.setOnClickListener(this);
		Edit_Loginname.setOnClickListener(this);
		Edit_Employer.setOnClickListener(this);
		Edit_Post.setOnClickListener(this);
		Edit_Graduated_School.setOnClickListener(this);
		Edit_Email.setOnClickListener(this);
		// 默认数据
		userinfo = UserManager.getInstance().getUserInfo();
		// Marks a verified member when the modified value is non-empty and not the literal text
		// "null". For example, "" or "null" leave every field editable. When set, name, gender and
		// birth date are locked.
		if (userinfo.getModified() != null
				&& userinfo.getModified().length() > 0
				&& !"null".equalsIgnoreCase(userinfo.getModified())) {
			islock = true;
		}
		profile = userinfo.getProfile();
		// The field is saved as the nickname, so it shows the nickname.
		_NickName = userinfo.getNickName();
		Edit_Loginname.setText(_NickName);
		// Gender code 0 shows the female label and code 1 the male label. Any other code leaves
		// the field and _Gender empty.
		switch (profile.getGender()) {
		case 0:
			_Gender = "0";
			Edit_Gender.setText("女");
			break;
		case 1:
			_Gender = "1";
			Edit_Gender.setText("男");
			break;
		default:
			break;
		}
		ImageLoaderUtil.loadRosterPersonLogoByAvatarId(Custom_Image_Login_Icon, userinfo.getAvatar());
		// A non-positive birthday timestamp counts as unset and shows as an empty field.
		if (profile.getBirthday() > 0) {
			_Date_Birth = DateTimePickDialogUtil.ConvertTheTimestampTime(profile.getBirthday());
		} else {
			_Date_Birth = "";
		}
		Edit_Date_Birth.setText(_Date_Birth);
		_social_identity_label = profile.getSocialIdentityLabel();
		Edit_Social_Identity.setText(_social_identity_label);
		// Concatenation turns the numeric id into text; for example, 3 becomes "3".
		Social_Identity_id = profile.getSocialIdentity() + "";
		_Employer = profile.getCompany();
		Edit_Employer.setText(_Employer);
		_Post = profile.getPosition();
		Edit_Post.setText(_Post);
		_Other_Titles = profile.getOtherHeader();
		Edit_Other_Titles.setText(_Other_Titles);
		Focusareas_list = userinfo.getFocusareas();
		commons = DateTimePickDialogUtil.Parse_Common(CommonConfig.getInstance().getString("key.common.confg", null), 0);
		// For each saved id, in order, this scans commons and appends the matching name, separated
		// by commas. For example, ids [2,5] with entries 2→A and 5→B give "A,B". Ids with no entry
		// are skipped. A non-numeric entry id makes parseInt throw.
		if (commons != null && Focusareas_list != null
				&& Focusareas_list.size() > 0) {
			for (int i = 0; i < Focusareas_list.size(); i++) {
				for (int j = 0; j < commons.size(); j++) {
					if (Focusareas_list.get(i) == Integer.parseInt(commons
							.get(j).getId())) {
						if (_Issue_Areas.length() > 0)
							_Issue_Areas += ("," + commons.get(j).getName());
						else
							_Issue_Areas = commons.get(j).getName();

					}
				}
			}
		}
		Edit_Issue_Areas.setText(_Issue_Areas);
		_Graduated_School = profile.getSchool();
		Edit_Graduated_School.setText(_Graduated_School);
		_Native_Land = profile.getHomeTown();
		Edit_Native_Land.setText(_Native_Land);
		_Email = profile.getEmail();
		Edit_Email.setText(_Email);
		// The date row forwards its taps here with performClick, so the lock check lives in one
		// place. The picker writes the chosen date straight into Edit_Date_Birth.
		Edit_Date_Birth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (islock) {
					showToastMessage("认证荟员不可更改此信息");
				} else {
					// The picker starts from the date shown, which may be an unsaved pick.
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
							PersonalInformationActivity.this, EditUtil.getContent(Edit_Date_Birth),
							Edit_Date_Birth);
					dateTimePicKDialog.showDateTimePicker();
				}
			}
		});
	}

	// 返回键关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page without submitting, so any unsaved edits are dropped. Repeated key
		// events go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 各组件点击事件
	@Override
	public void onClick(View v) {
		// A fresh fragment and bundle are built on every tap, even when the case taken does not
		// use them.
		_currentEditTextViewId = v.getId();
		IssueAreasSelectFragment issueAreasFragment = new IssueAreasSelectFragment();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// The avatar popup calls back onClickCamera or onClickAlbum.
		case R.id.Custom_Image_Login_Icon:
			AlbumPopupWindow intent_selection = new AlbumPopupWindow(this,_rootView);
			intent_selection.setAlbumPopupWindowInterfaceListener(this);
			break;
		case R.id.Linerlayout_Loginname:
			if (islock) {
				showToastMessage("认证荟员不可更改此信息");
			} else {
				getDialog("姓名", Edit_Loginname, 15);
			}
			break;
		case R.id.Edit_Loginname:
			if (islock) {
				showToastMessage("认证荟员不可更改此信息");
			} else {
				getDialog("姓名", Edit_Loginname, 15);
			}
			break;
		// The gender popup reports the chosen label through onClickItem.
		case R.id.Linerlayout_Gender:
			if (islock) {
				showToastMessage("认证荟员不可更改此信息");
			} else {
				SexPopupWindow sexPopupWindow = new SexPopupWindow(this,_rootView);
				sexPopupWindow.setSexPopupWindowInterfaceListener(this);
			}
			break;
		case R.id.Linerlayout_Date_Birth:
			Edit_Date_Birth.performClick();
			break;
		case R.id.Linerlayout_Social_Identity:
		case R.id.Linerlayout_Issue_Areas:
			// The pickers answer by the field's id, so the row passes its tap on to its field.
			(v.getId() == R.id.Linerlayout_Issue_Areas ? Edit_Issue_Areas : Edit_Social_Identity).performClick();
			break;
		// Passes the current id from profile and this view's id as VIEWID. The fragment returns
		// that id to getData, which uses it to choose which field to fill. The local id is also
		// reset to the profile's value.
		case R.id.Edit_Social_Identity:
			bundle.putString("title", "社会身份");
			bundle.putInt(SOCIALIDENTITY, profile.getSocialIdentity());
			bundle.putInt("VIEWID", v.getId());
			Social_Identity_id = profile.getSocialIdentity() + "";
			issueAreasFragment.setArguments(bundle);
			issueAreasFragment.show(getSupportFragmentManager(), "dialog_fragment");
			break;
		// Employer, position, other titles, school, hometown and email stay editable even for
		// verified members.
		case R.id.Linerlayout_Employer:
			getDialog("工作单位", Edit_Employer, 30);
			break;
		case R.id.Edit_Employer:
			getDialog("工作单位", Edit_Employer, 30);
			break;
		case R.id.Linerlayout_Post:
			getDialog("职务", Edit_Post, 30);
			break;
		case R.id.Edit_Post:
			getDialog("职务", Edit_Post, 30);
			break;
		case R.id.Linerlayout_Other_Titles:
			getDialog("其他头衔", Edit_Other_Titles, 150);
			break;
		case R.id.Edit_Other_Titles:
			getDialog("其他头衔", Edit_Other_Titles, 150);
			break;
		// Passes the user's current focus-area ids so the picker opens with them checked.
		case R.id.Edit_Issue_Areas:
			bundle.putString("title", "关注领域");
			bundle.putIntegerArrayList(PersonalInformationFragment.FOCUSAREAS,(ArrayList<Integer>) userinfo.getFocusareas());
			bundle.putInt("VIEWID", v.getId());
			issueAreasFragment.setArguments(bundle);
			issueAreasFragment.show(getSupportFragmentManager(), "loginDialog");
			break;
		case R.id.Linerlayout_Graduated_School:
			getDialog("毕业院校", Edit_Graduated_School, 30);
			break;
		case R.id.Edit_Graduated_School:
			getDialog("毕业院校", Edit_Graduated_School, 30);
			break;
		case R.id.Linerlayout_Native_Land:
			getDialogCity(Edit_Native_Land);
			break;
		case R.id.Edit_Native_Land:
			getDialogCity(Edit_Native_Land);
			break;
		case R.id.Linerlayout_Email:
			getDialog("邮箱", Edit_Email, 30);
			break;
		case R.id.Edit_Email:
			getDialog("邮箱", Edit_Email, 30);
			break;
		}
	}

	/**
	 * 验证邮箱的合法性
	 */
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	// 对输入弹出框及赋值操作
	public void getDialog(final String title, final EditText _edittext, int maxlength) {
		// maxlength is given to the builder, which limits what the dialog accepts.
		final CustomDialog.Builder builder = new CustomDialog.Builder(this, maxlength);
		builder.setTitle(title);
		String content = EditUtil.getContent(_edittext);
		if (!TextUtils.isEmpty(EditUtil.getContent(_edittext))) {
			// For social-identity titles, including the manual-entry title used by getData, the
			// current text is prefilled only for a hand-typed label (id "0"). A preset label opens
			// an empty box.
			if (title.contains("社会身份")) {
				if ("0".equals(Social_Identity_id)) {
					content = EditUtil.getContent(_edittext);
				} else {
					content = "";
				}
			}
			builder.setMessage(content);
		}

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Confirming a social-identity dialog turns the value into a hand-typed one, both
				// here and in profile, so PutUserDate sends the label.
				if (title.contains("社会身份")) {
					Social_Identity_id = "0";
					profile.setSocialIdentity(0);
				}
				if (title.contains("邮箱")) {
					//邮箱格式的判断
					if (!isEmail(builder.getMessage())&&!TextUtils.isEmpty(builder.getMessage())) {
						showToastMessage("邮箱格式不正确");
					} else {
						dialog.dismiss();
						_edittext.setText(builder.getMessage());
					}
				} else {
					dialog.dismiss();
					_edittext.setText(builder.getMessage());
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	// 对输入弹出框及赋值操作
	public void getDialog(String title, final TextView textview, int maxlength) {
		// In this TextView variant, maxlength is not passed to the builder. The current text is
		// prefilled only while Social_Identity_id is "0", whatever the title.
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(title);
		if (!TextUtils.isEmpty(EditUtil.getContent(textview))
				&& "0".equals(Social_Identity_id)) {
			builder.setMessage(EditUtil.getContent(textview));
		}

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				textview.setText(builder.getMessage());
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	// 对地址选择弹出框及赋值操作
	public void getDialogCity(final TextView textview) {
		// The city dialog opens with no prefill. Confirming replaces the field with the builder's
		// message.
		final CityDialog.Builder builder = new CityDialog.Builder(this,
				R.style.Dialog);
		builder.setTitle("请选择故乡");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				textview.setText(builder.getMessage());
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	// 调用系统相机并返回图片
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction("android.media.action.IMAGE_CAPTURE");
		StringBuffer sDir = new StringBuffer();
		// Uses external storage when present, otherwise the system root path, then adds
		// "/MyPicture/". The file is named by the current milliseconds, such as 1234567890123.jpg.
		if (SDCardUtil.hasSDcard()) {
			sDir.append(Environment.getExternalStorageDirectory() + "/MyPicture/");
		} else {
			String dataPath = Environment.getRootDirectory().getPath();
			sDir.append(dataPath + "/MyPicture/");
		}
		File fileDir = new File(sDir.toString());
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File file = new File(fileDir, String.valueOf(System
				.currentTimeMillis()) + ".jpg");
		// The camera writes to the file given in EXTRA_OUTPUT, so the path is kept in a field for
		// onActivityResult to read.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, OPEN_CAMERA);
	}
	
	/**
	 * Camera output path, saved and restored across recreation together with photoPath.
	 */
	private String path;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, album or crop leaves the avatar chosen before.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			// The photo is shrunk and saved again under the same base name. For example,
			// ".../MyPicture/123.jpg" gives "123". A failure anywhere clears photoPath, so
			// ModifyUser will not upload a half-made avatar.
			case OPEN_CAMERA:
				try {
					bitmap=AlbumSelectedImageCache.revitionImageSize(path);
					String fileName =path.substring( path.lastIndexOf("/")+1,path.lastIndexOf("."));
					photoPath = FileUtils.saveBitmap(bitmap, fileName);		// 保存图片路径
					photoPathUri = Uri.fromFile(new File(photoPath));
					try {
						startPhotoZoom(photoPathUri);
					} catch (Exception e) {
						// 无法裁剪时直接显示图片
						Custom_Image_Login_Icon.setImageDrawable(new CircleBitmapDisplayer.CircleDrawable(bitmap,
								null, 0));
					}
				} catch (Exception e) {
					e.printStackTrace();
					photoPath = null;
					photoPathUri = null;
				}
				break;
			case OPEN_ALBUM:
				// 相册选择图片
				if(AlbumSelectedImageCache.selectedImagePathList.size() >0){
					String path = AlbumSelectedImageCache.selectedImagePathList.get(0);// 选中的图片路径
					try {
						bitmap = AlbumSelectedImageCache.revitionImageSize(path);// 从路径中获取 降低采样使用
						String fileName = path.substring(path.lastIndexOf("/")+1,path.lastIndexOf("."));// 得到文件名
						photoPath = FileUtils.saveBitmap(bitmap, fileName);		// 保存图片路径
						photoPathUri = Uri.fromFile(new File(photoPath));
						AlbumSelectedImageCache.clear();
						try {
							startPhotoZoom(photoPathUri);
						} catch (Exception e) {
							// 无法裁剪时直接显示图片
							Custom_Image_Login_Icon.setImageDrawable(new CircleBitmapDisplayer.CircleDrawable(bitmap,
									null, 0));
						}
					} catch (Exception e) {
						photoPath = null;
						photoPathUri = null;
						e.printStackTrace();
					}
				}
				break;
			case REQUESTCODE_CUTTING:
				// When the crop screen returns no data, nothing is displayed, but photoPath stays
				// set, so the avatar is still uploaded.
				if (data != null) {
					setPicToView(data);
				}
				break;
		}
	}
	
	/**
	 * The crop output is read from photoPathUri, where startPhotoZoom told the crop screen to
	 * write it. If that file cannot be opened, the field bitmap (this.bitmap, not the local) is
	 * shown instead.
	 */
	private void setPicToView(Intent picdata) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(photoPathUri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap=this.bitmap;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Custom_Image_Login_Icon.setImageDrawable(new CircleBitmapDisplayer.CircleDrawable(bitmap,
				null, 0));
	}
	// 裁剪头像
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 300×300, written over the same file. If no app handles
		// this action, startActivityForResult throws, and the callers catch that and show the
		// uncropped image instead.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("scale", true);
		// 设置宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoPathUri);
		// Asks the media scanner to index the saved file before the crop screen opens it.
		Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intentBc.setData(photoPathUri);
		this.sendBroadcast(intentBc);
		startActivityForResult(intent, 2);
	}
	@Override
	public void onClickCamera() {
		photo();
	}
	@Override
	public void onClickAlbum() {
		Intent intent = new Intent(this,ImageBucketActivity.class);
		startActivityForResult(intent, OPEN_ALBUM);
	}
	/**
	 * Only the label is stored here. ModifyUser maps the male label to "1" and anything else to
	 * "0".
	 */
	@Override
	public void onClickItem(int index, String title) {
		Edit_Gender.setText(title);
	}
	// 网络请求
	@Override
	public void callBackUIListener(Response response) {
		// Responses with any other request id are ignored. After a successful upload, PutUserDate
		// replaces requestId, so the following modify response matches.
		switch (response.getType()) {
		case HttpUiMessage.TYPE_GET_STATE__MODIFYUSER:
			if (response.getRequestId().equals(requestId)) {
				hideProgressDialog();
				// On success, the returned user is saved and the page closes. If the JSON cannot
				// be parsed, the success message has already shown and the page stays open.
				if (response.getResultCode() == 0) {
					try {
						showToastMessage("修改成功");
						JSONObject json_obj = new JSONObject(response
								.getJsonValue()).getJSONObject("re_result");
						userinfo = UserInfo.parse(json_obj);
						UserManager.getInstance().saveUserInfo(userinfo);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.makeText(PersonalInformationActivity.this, response);
				}
			}
			break;
		case HttpUiMessage.TYPE_UPLOAD_AVATAR:
			if (response.getRequestId().equals(requestId)) {
				hideProgressDialog();
				if (response.getResultCode() == 0) {
					try {
						JSONObject json_result;
						json_result = new JSONObject(response.getJsonValue())
								.getJSONObject("re_result");
						// The uploaded image id becomes the avatar id sent with the profile.
						String id = json_result.getString("id");
						PutUserDate(id);
					} catch (JSONException e) {
						e.printStackTrace();
						hideProgressDialog();
						ToastUtil.makeText(PersonalInformationActivity.this, e.toString());
					}
				} else {
					hideProgressDialog();
					ToastUtil.makeText(PersonalInformationActivity.this, response);
				}
			}
			break;
		}
	}

	// 验证修改的数据并提交
	public void ModifyUser(String imageId) {
		NickName = EditUtil.getContent(Edit_Loginname);
		Gender = EditUtil.getContent(Edit_Gender);
		Date_Birth = EditUtil.getContent(Edit_Date_Birth);
		Social_identity_label = EditUtil.getContent(Edit_Social_Identity);
		Employer = EditUtil.getContent(Edit_Employer);
		Post = EditUtil.getContent(Edit_Post);
		Other_Titles = EditUtil.getContent(Edit_Other_Titles);
		Issue_Areas = EditUtil.getContent(Edit_Issue_Areas);
		Graduated_School = EditUtil.getContent(Edit_Graduated_School);
		Native_Land = EditUtil.getContent(Edit_Native_Land);
		Email = EditUtil.getContent(Edit_Email);
		// An empty gender also maps to "0".
		if ("男".equals(Gender)) {
			Gender = "1";
		} else {
			Gender = "0";
		}
		// 验证改变数据
		if (TextUtils.isEmpty(NickName)) {
			ToastUtil.makeText(PersonalInformationActivity.this, "用户姓名不能为空");						
		} else if (TextUtils.isEmpty(Social_identity_label)) {
			ToastUtil.makeText(PersonalInformationActivity.this, "请选择社会身份");
		} else if (TextUtils.isEmpty(Issue_Areas)) {
			ToastUtil.makeText(PersonalInformationActivity.this, "请选择关注领域");		
		} else {
			showProgressDialog("请稍后...");
			// With a new avatar, the profile is saved only later, from the upload callback.
			// Without one, it is saved now with an empty image id.
			if (!TextUtils.isEmpty(photoPath)) {
				requestId = GlobalApplication.getHttpKit().uploadAvtar(photoPath);
			} else {
				PutUserDate("");
			}			
		}

	}
	
	public void PutUserDate(String imageId) {
		// A label is sent only for a hand-typed identity. For example, id "3" sends an empty
		// label, and the server uses the id alone.
		if (!"0".equals(Social_Identity_id)) {
			Social_identity_label = "";
		}
		// 发起修改数据请求
		requestId = GlobalApplication.getHttpKit().SellStateModifyUser(imageId,
				NickName, "", "", Gender, Date_Birth, Social_Identity_id, "",
				Social_identity_label, Employer, Post, Other_Titles,
				Graduated_School, Native_Land, Email, "", Issue_Areas_sum,
				null,  null, null);
	}
	
	@Override
	public void getData(Set<String> data, int viewid) {
		switch (viewid) {
		case R.id.Edit_Social_Identity:
			Social_identity_tag=false;
			if(!TextUtils.isEmpty(EditUtil.getContent(Edit_Social_Identity)))	{
				Social_identity_tag=true;
			}
			// The loop keeps the last item in the set's order. With an empty set, the previous
			// label stays.
			for (String item : data) {
				Social_identity_label = item;
			}
			// A pick whose label contains "其他" opens a free-text dialog limited to 6 characters.
			// Confirming that dialog sets the id to "0".
			if (Social_identity_label.contains("其他")) {
				// 其他
				getDialog("请手动输入社会身份", Edit_Social_Identity, 6);
			} else {
				Edit_Social_Identity.setText(Social_identity_label);
				if (IssueAreasSelectFragment.checkedTags != null 
						&& IssueAreasSelectFragment.checkedTags.size()>0) {
					int id = 0;
					// The id is taken from the fragment's static checkedTags. When there are
					// several tags, the last one iterated wins.
					for (String item : IssueAreasSelectFragment.checkedTags) {
						Social_Identity_id = item;
						id = Integer.parseInt(Social_Identity_id);
					}
					profile.setSocialIdentity(id);
				}				
			}
			break;
		case R.id.Edit_Issue_Areas:
			int i = 0;
			// Joins the picked names with commas. The first item replaces the old text, so an
			// empty set leaves the previous value.
			for (String item : data) {
				if (i > 0)
					Issue_Areas += ("," + item);
				else
					Issue_Areas = item;
				i++;
			}
			Edit_Issue_Areas.setText(Issue_Areas);
			if(IssueAreasSelectFragment.checkedTags!=null&&IssueAreasSelectFragment.checkedTags.size()>0)	{
				int j=0;
				// The checked tags are copied into the array sent by PutUserDate. They are also
				// parsed to integers for userinfo, so the next picker opens with them checked.
				Issue_Areas_sum = new String[IssueAreasSelectFragment.checkedTags.size()];
				IssueAreasSelectFragment.checkedTags.toArray(Issue_Areas_sum);
				List<Integer> ls = new ArrayList<Integer>();
				for(String item:IssueAreasSelectFragment.checkedTags)	{
					ls.add(Integer.parseInt(item));
					j++;
				}
				userinfo.setFocusareas(ls);
			}
			break;
		}
	}
}
