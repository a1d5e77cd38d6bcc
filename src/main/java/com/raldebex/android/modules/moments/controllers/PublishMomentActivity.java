/*
 * Lets the user compose and send a moment made of text, up to nine pictures, a location, a
 * visibility setting and mentioned friends. Picture state lives in the static
 * AlbumSelectedImageCache: camera and album results add file paths to selectedImagePathList, and
 * GridAdapter.loading then turns each new path into a bitmap in selectedImageList on a background
 * thread. The same thread saves a copy of each picture through FileUtils, and the grid shows one
 * cell per bitmap plus an add cell. Sending builds attachments that point at those saved copies
 * and hands the draft to MomentsHelper. The result comes back through callBackUIListener, which
 * works only while the listener registered in onCreate is still registered, up to onDestroy.
 */
package com.raldebex.android.modules.moments.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.MomentManager;
import com.raldebex.android.modules.common.album.AlbumPopupWindow;
import com.raldebex.android.modules.common.album.AlbumSelectedImageCache;
import com.raldebex.android.modules.common.album.FileUtils;
import com.raldebex.android.modules.common.album.ImageBucketActivity;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.location.RequestLocationActivity;
import com.raldebex.android.modules.message.controllers.CreateMultiChatActivity;
import com.raldebex.android.modules.moments.MomentsHelper;
import com.raldebex.android.modules.moments.models.Attachment;
import com.raldebex.android.modules.moments.models.Mention;
import com.raldebex.android.modules.moments.models.Moment;
import com.raldebex.android.util.FragmentManagerUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.util.Print;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Receives camera and album choices from AlbumPopupWindow, and HTTP results from
 * HttpCallbackManager.
 */
public class PublishMomentActivity extends RKHBaseActivity implements AlbumPopupWindow.AlbumPopupWindowInterface, HttpUICallbackListener {

	private final String TAG = PublishMomentActivity.class.getSimpleName();

	/**
	 * These codes and REQUEST_CODE_TAKE_PICTURE (0) must stay distinct, because onActivityResult
	 * routes each result by its code alone.
	 */
	private final int REQUEST_CODE_LOCATION  = 1;
	private final int REQUEST_CODE_MENTION = 2;
	private final int REQUEST_CODE_EYEABLE_TYPE = 3;

	private EditText _etText;
	private TextView _tvSend;
	private TextView _tvLocation;
	private TextView _tvEyeableType;
	private TextView _tvMetion;
	private ImageView _ivLocation;
	private ImageView _ivMention;
	private ImageView _ivEye;

	private GridView _noScrollgridview;
	private GridAdapter _adapter;

	/**
	 * Holds the file the camera was asked to write to; it is saved and restored across recreation
	 * so onActivityResult can still add it after the camera returns.
	 */
	private String path = "";
	/**
	 * Blocks repeated taps on send; it is cleared only when sending fails, because on success the
	 * screen finishes.
	 */
	private boolean _isSending = false;


	/**
	 * The draft being built; its id is stamped on every attachment and mention so they refer to
	 * the same moment.
	 */
	private Moment _moment;
	/**
	 * Stays null until the first mention result, and is passed back to the picker as its
	 * preselection.
	 */
	private ArrayList<UserInfo> _metionInfoList;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_publish_moment);
		// The bundle is non-null only when the activity is recreated, so a fresh screen keeps the
		// empty path.
		if (bundle != null) {
			path = bundle.getString("path", "");
		}
		HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
	}
  
	public void init() {

		_moment = new Moment();
		// A client-side random id lets attachments and mentions reference the moment before
		// anything is sent.
		_moment.setId(UUID.randomUUID().toString());

		findViewById(R.id.navigation_tite_bar_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		_noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		_noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		_adapter = new GridAdapter(this);
		_noScrollgridview.setAdapter(_adapter);
		_noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// getCount adds one cell after the pictures, so the position equal to the bitmap
				// count is the add cell. For example, with two pictures positions 0 and 1 open the
				// photo view and position 2 opens the popup.
				if (position == AlbumSelectedImageCache.selectedImageList.size()) {
					FragmentManagerUtil.hidenSoftInput(PublishMomentActivity.this);
					new AlbumPopupWindow(PublishMomentActivity.this, _noScrollgridview)
						.setAlbumPopupWindowInterfaceListener(PublishMomentActivity.this);
				} else {
					Intent intent = new Intent(PublishMomentActivity.this,
							PhotoActivity.class);
					// The position doubles as the index into selectedImageList.
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		_etText = (EditText) findViewById(R.id.et_text);
		_tvSend = (TextView) findViewById(R.id.activity_selectimg_send);
		_tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!_isSending) {
					// Nothing is sent when there is neither a chosen path nor any text.
					if (AlbumSelectedImageCache.selectedImagePathList.size() == 0
							&& TextUtils.isEmpty(_etText.getText().toString())) {
						showToastMessage("请输入内容或者选择图片");
					} else {
						List<Attachment> attachmentList = new ArrayList<>();
						for (int i = 0; i < AlbumSelectedImageCache.selectedImagePathList.size(); i++) {
							Attachment attachment = new Attachment();
							// The attachment file name is the path's base name. For example,
							// "/x/y/pic.png" gives start 3 and end 10, so "pic" and
							// FileUtils.SDPATH + "pic.jpg". That is the same base name the loading
							// thread passes to FileUtils.saveBitmap.
							int start = AlbumSelectedImageCache.selectedImagePathList.get(i).lastIndexOf("/") + 1;
							int end = AlbumSelectedImageCache.selectedImagePathList.get(i).lastIndexOf(".");
							String path = AlbumSelectedImageCache.selectedImagePathList.get(i);
							String Str;
							// A path with no dot after its last slash gives start >= end and
							// yields no attachment.
							if (path.length() > 0 && start < end) {
								Str = path.substring(start, end);
								attachment.setFilePath(FileUtils.SDPATH + Str + ".jpg");
								attachment.setMomentId(_moment.getId());
								attachmentList.add(attachment);
							}
						}
						_moment.setAttachmentList(attachmentList);
						_moment.setText(_etText.getText().toString());
						showProgressDialog("发送中...");
						// Set before the request goes out, so a tap during sending is ignored
						// until the callback resets it.
						_isSending = true;
						MomentsHelper.sendMoment(_moment);
					}
				}
			}
		});

		_tvLocation = (TextView) findViewById(R.id.tv_location);
		_tvEyeableType = (TextView) findViewById(R.id.tv_eyeable_type);
		_tvMetion = (TextView) findViewById(R.id.tv_mention_friends);

		findViewById(R.id.ll_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(PublishMomentActivity.this, RequestLocationActivity.class),REQUEST_CODE_LOCATION);
			}
		});

		findViewById(R.id.ll_eyeable_type).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PublishMomentActivity.this, SelectEyeableTypeActivity.class);
				intent.putExtra("moment", _moment);
				startActivityForResult(intent, REQUEST_CODE_EYEABLE_TYPE);
			}
		});

		findViewById(R.id.ll_mention).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PublishMomentActivity.this, CreateMultiChatActivity.class);
				intent.putExtra("select_list", _metionInfoList);
				// Caps how many friends the picker allows to be mentioned.
				intent.putExtra("max_num", 10);
				startActivityForResult(intent, REQUEST_CODE_MENTION);
			}
		});

		_ivLocation = (ImageView) findViewById(R.id.iv_location);
		_ivMention  = (ImageView) findViewById(R.id.iv_mention);
		_ivEye      = (ImageView) findViewById(R.id.iv_eye);
	}

	@Override
	public void onClickCamera() {
		photo();
	}

	@Override
	public void onClickAlbum() {
		Intent intent = new Intent(this, ImageBucketActivity.class);
		// The album may add only the remaining slots. For example, three pictures already chosen
		// leave a count of 6.
		intent.putExtra("count", 9 - AlbumSelectedImageCache.selectedImageList.size());
		startActivity(intent);
	}

	@Override
	public void callBackUIListener(Response response) {
		// Only type 10031 (the moment itself) is acted on; the uploads before it keep the dialog.
		if (response.getType() == HttpUiMessage.TYPE_SEND_MOMENT) {
			hideProgressDialog();
			// A result code of 0 is success. Temporary copies and the shared cache are cleared
			// before finishing, so the next publish screen starts empty, and the moment is stored
			// locally.
			if (response.getResultCode() == 0) {
				Print.e(TAG ,"send moment response : "+response.getJsonValue());
				FileUtils.deleteDir();
				AlbumSelectedImageCache.clear();
				showToastMessage("发送成功");
				MomentManager.getInstance().createOrUpdateMoment(_moment);
				setResult(RESULT_OK);
				finish();
			} else {
				_isSending = false;
				showToastMessage(response.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen calls loading, which decodes any paths the camera or album
		// added while the screen was away.
		_adapter.loading();
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		/**
		 * The no-argument Handler binds to the thread that builds the adapter, which is the UI
		 * thread in init. Messages from the loading thread therefore resize and refresh the grid
		 * on the UI thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						dynamicSetGridViewHeight(_noScrollgridview);
						_adapter.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// One extra cell for the add button.
			return (AlbumSelectedImageCache.selectedImageList.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_publish_moment_grid, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setVisibility(View.VISIBLE);

			if (position == AlbumSelectedImageCache.selectedImageList.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				// hide the "add" cell once nine pictures are selected
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(AlbumSelectedImageCache.selectedImageList.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * GridView列高动态设置
		 *
		 * @param gridView
		 *            需要设置的GridView
		 */
		@SuppressWarnings("deprecation")
		private void dynamicSetGridViewHeight(GridView gridView) {
			// Sums the height of the first cell of each row of three columns, then adds 20. For
			// example, five cells measure positions 0 and 3, which gives two rows.
			ListAdapter listAdapter = gridView.getAdapter();
			if (listAdapter == null) {
				return;
			} else {
				int totalHeight = 0;
				int col = 3;
				for (int i = 0; i < listAdapter.getCount(); i += col) {
					View listItem = listAdapter.getView(i, null, gridView);
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}

				ViewGroup.LayoutParams params = gridView.getLayoutParams();
				params.height = totalHeight + 20;
				// The cast requires the grid's parent to give it margin-capable layout params.
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
				marginParams.setMargins(10, 10, 10, 10);
				gridView.setLayoutParams(params);
			}
		}

		/**
		 * Processes the paths from index max up to the end of selectedImagePathList on a new
		 * thread. Locking on the cache class keeps two calls from working on the same index at
		 * once. After each decoded picture a message refreshes the grid, so pictures appear one by
		 * one, and a final message is sent when nothing is left.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					synchronized (AlbumSelectedImageCache.class) {
					while (true) {
						if (AlbumSelectedImageCache.max == AlbumSelectedImageCache.selectedImagePathList.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								// max counts the paths already turned into bitmaps, so it is
								// always the index of the next unprocessed path.
								String path = AlbumSelectedImageCache.selectedImagePathList.get(AlbumSelectedImageCache.max);
								System.out.println(path);
								Bitmap bm = AlbumSelectedImageCache.revitionImageSize(path);
								int start = path.lastIndexOf("/") + 1;
								int end = path.lastIndexOf(".");
								if (start < end) {
									String newStr = path.substring(start, end);
									// The attachment is later read from this copy, so a failed save
									// drops the picture like an unreadable one.
									if (FileUtils.saveBitmap(bm, "" + newStr) == null) {
										throw new IOException("cannot save " + path);
									}
								}
								AlbumSelectedImageCache.selectedImageList.add(bm);
								AlbumSelectedImageCache.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
								// The failed path is removed without advancing max, so the next
								// path shifts into index max and the loop continues with it.
								AlbumSelectedImageCache.selectedImagePathList.remove(AlbumSelectedImageCache.max);
							}
						}
					}
					}
				}
			}).start();
		}
	}

	private static final int REQUEST_CODE_TAKE_PICTURE = 0;

	/**
	 * Picks a MyPicture folder on external storage when it is mounted, otherwise under the system
	 * root directory. It then names the file after the current time in milliseconds and asks the
	 * camera, through EXTRA_OUTPUT, to write the picture there.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		StringBuffer sDir = new StringBuffer();

		if (hasSDcard()) {
			sDir.append(Environment.getExternalStorageDirectory() + "/MyPicture/");
		} else {
			String dataPath = Environment.getRootDirectory().getPath();
			sDir.append(dataPath + "/MyPicture/");
		}
		File fileDir = new File(sDir.toString());
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File file = new File(fileDir, System.currentTimeMillis() + ".jpg");
		// Recorded before the camera starts, because the camera result gives no path back and only
		// this field tells onActivityResult which file to add.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
	}

	public static boolean hasSDcard() {
		String status = Environment.getExternalStorageState();
		// Reports true only for the fully mounted state; any other storage state counts as absent.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}


	private void onLocationResult(Intent data){
		// data is null when the location screen returns without a choice, and then nothing
		// changes. Missing coordinates default to 0.
		if (data != null) {
			double longitude = data.getDoubleExtra("longitude", 0);    //获取经度
			double latitude = data.getDoubleExtra("latitude", 0);       //获取纬度
			String address = data.getStringExtra("title");

			_moment.setLongitude(longitude);
			_moment.setLatitude(latitude);
			_moment.setAddress(address);
			_tvLocation.setText(address);
			_ivLocation.setImageResource(R.drawable.icon_location_selected);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_TAKE_PICTURE:
				// The captured path is queued only on RESULT_OK and while fewer than nine paths
				// are chosen. Decoding happens later in onResume's loading call, which runs after
				// this result.
				if (AlbumSelectedImageCache.selectedImagePathList.size() < 9 && resultCode == RESULT_OK) {
					AlbumSelectedImageCache.selectedImagePathList.add(path);
				}
				break;
			case REQUEST_CODE_LOCATION:
				onLocationResult(data);
				break;
			case REQUEST_CODE_MENTION:
				if(data != null){
					String displayMentionName = "";
					List<Mention> mentionList = new ArrayList<>();
					// Names are joined with commas and no trailing comma. For example, friends A
					// and B give "A,B". Mention times are in seconds.
					ArrayList<UserInfo> friendArrayList = (ArrayList<UserInfo>)data.getSerializableExtra("contacts_list");
					_metionInfoList = friendArrayList;
					for(int i=0;i<friendArrayList.size();i++){
						UserInfo friend = friendArrayList.get(i);
						Mention mention = new Mention();
						mention.setCreateTime(System.currentTimeMillis()/1000);
						mention.setMentionUserId(friend.getId());
						mention.setName(friend.getName());
						mention.setMomentId(_moment.getId());
						mentionList.add(mention);
						displayMentionName += mention.getName();
						if(i<friendArrayList.size()-1){
							displayMentionName += ",";
						}
					}
					_moment.setMentionList(mentionList);
					_tvMetion.setText(displayMentionName);
					_ivMention.setImageResource(R.drawable.icon_mention_selected);
				}
				break;
			case REQUEST_CODE_EYEABLE_TYPE:
				if(data != null) {
					// The returned object becomes the draft as a whole and is not merged, so
					// whatever it holds replaces everything set here before.
					_moment = (Moment) data.getSerializableExtra("moment");
					String displayPremission = data.getStringExtra("display_premission");
					_tvEyeableType.setText(displayPremission);
					_ivEye.setImageResource(R.drawable.icon_eye_selected);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// With no fragments on the back stack, leaving discards the draft and deletes the
		// temporary copies. It also clears the static cache, which would otherwise carry pictures
		// into the next visit.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			FragmentManagerUtil.hidenSoftInput(this);
			FileUtils.deleteDir();
			AlbumSelectedImageCache.clear();
			finish();
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}
}
