/*
 * Composes one message (text, voice, image, location or recommendation) and sends it to every
 * friend uid passed in the "friends" argument. onCreate loads the UserInfo rows for those uids so
 * the header can show a count and the joined names. Each send path builds a ChatMessage with a
 * fixed chat id, conversation type 3 and the uid list as a JSON array string, then passes it to
 * the HTTP kit and keeps the returned request id. The fragment registers as a UI HTTP listener,
 * and when the reply with that id arrives it closes the progress dialog and either saves the
 * message and leaves the screen or shows a toast. The emoji and media panels are separate
 * fragments, created on first use through a delayed handler.
 */
package com.raldebex.android.modules.message.controllers;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.emoji_input.EmojiFragment;
import com.raldebex.android.modules.common.emoji_input.SendMediaFragment;
import com.raldebex.android.modules.common.emoji_input.SmiliesEditText;
import com.raldebex.android.modules.common.emoji_input.record.AudioRecordButton;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.common.views.ResizeLayout;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.models.ChatConv;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.Print;
import common.android.lib.util.ProgressDialogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Serves as the click listener for the input bar, as the resize listener for both ResizeLayouts,
 * as the listener for the emoji and media panels, and as the HTTP result listener for its own send
 * requests.
 */
public class SendMassMessageFragment extends BaseFragment implements View.OnClickListener, ResizeLayout.OnResizeListener, EmojiFragment.EmojiFragmentListener, SendMediaFragment.SendMediaFragmentListener, HttpUICallbackListener {

    private NavigationBar navigationBar;

    private TextView title;

    private TextView content;

    private RKHBaseActivity _activity;
    private ResizeLayout _rootResizeLayout;

    private EmojiFragment _emojiFragment;
    private SendMediaFragment _sendMediaFragment;


    private SmiliesEditText _editText;
    private Button _sendButton;
    private ImageButton _emojiButton;
    private ImageButton _addButton;
    /**
     * Message codes for _showFragmentHandler: 0 opens the emoji panel and 1 opens the media panel.
     */
    private final int WHAT_SHOW_EMOJI = 0;
    private final int WHAT_SHOW_MEDIA = 1;
    private ImageButton _voiceAndKeyboardButton;
    private AudioRecordButton _audioRecordButton;

    /**
     * Toggle state for the voice, emoji and media modes. onClick clears the other flags whenever
     * it flips one, so at most one of the three is true after any click.
     */
    private boolean _voiceAndKeyboardTag = false;
    private boolean _emojiButtonTag = false;
    private boolean _sendMediaButtonTag = false;

    private final String TAG = this.getClass().getSimpleName();

    /**
     * The message most recently handed to sendMessage. callBackUIListener marks and saves this
     * object on success, so a second send before the reply arrives replaces it.
     */
    private ChatMessage message;

    private ArrayList<String> uids;

    private List<UserInfo> userInfos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so uids, message and requestId survive
        // and this method is not run again.
        setRetainInstance(true);
        uids = getArguments().getStringArrayList("friends");
        Dao<UserInfo, String> dao = DatabaseHelper.getHelper().getUserInfoDao();
        try {
            // Fetches only rows whose uid_ column matches one of the uids. A uid with no local
            // UserInfo row adds nothing, so the count shown in the title can be lower than
            // uids.size().
            userInfos = dao.queryBuilder().where().in("uid_", uids).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the uid list in argument order, for example ["u1","u2"]. Every send path stores its
     * string form with setJsonArrayMassUids.
     */
    private JSONArray getMassJsonArray() {
        JSONArray jsonArray = new JSONArray();
        for (String u : uids) {
            jsonArray.put(u);
        }
        return jsonArray;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // navigationBar is assigned in initViews during onCreateView, which runs before this
        // method, so the title can be set here.
        setNavagationTitle();
        // Paired with the unregister call in onDestroyView, so replies are only delivered while
        // the view exists.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
        title = get(R.id.title);
        content = get(R.id.content);
        if (waitting != null) {
            waitting = ProgressDialogUtil.showRequestDialog(getContext());
        }
        title.setText("你将发消息给" + userInfos.size() + "朋友");
        // Joins the names with "、". The isFirst flag suppresses the separator before the first
        // name, so three users give "A、B、C".
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        for (UserInfo uinfo : userInfos) {
            if (isFirst) {
                isFirst = false;
            } else {
                builder.append("、");
            }
            builder.append(uinfo.getName());
        }
        content.setText(builder.toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Print.e(TAG, "------------onDestroyView---------------");
        if (waitting != null) {
            waitting.dismiss();
        }
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Cancel request.
        GlobalApplication.getHttpKit().cancelOperation(requestId);
    }

    private void setNavagationTitle() {
        navigationBar.setTitle("群发消息");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _activity = (RKHBaseActivity) getActivity();
        // Inflates with attachToRoot false. The layout's root must be a ResizeLayout because
        // initViews casts it to one.
        View rootView = inflater.inflate(R.layout.send_mass_message, container, false);
        initViews(rootView);
        return rootView;
    }

    private Dao<ChatMessage, String> getMessageDao() {
        return DatabaseHelper.getHelper().getDao(ChatMessage.class);
    }

    private Dao<UserInfo, String> getUserInfoDao() {
        return DatabaseHelper.getHelper().getDao(UserInfo.class);
    }

    private Dao<ChatConv, String> getChatConvDao() {
        return DatabaseHelper.getHelper().getDao(ChatConv.class);
    }

    @SuppressWarnings("ConstantConditions")
    private void initViews(View rootView) {

        _rootResizeLayout = (ResizeLayout) rootView;
        _rootResizeLayout.setOnResizeListener(this);
        ResizeLayout emojiEditTextResizeLayout = (ResizeLayout) rootView.findViewById(R.id.root_emoji_edittext);
        emojiEditTextResizeLayout.setOnResizeListener(this);
        navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
        _sendButton = (Button) rootView.findViewById(R.id.btn_send);
        _emojiButton = (ImageButton) rootView.findViewById(R.id.btn_choose_face);
        _addButton = (ImageButton) rootView.findViewById(R.id.btn_add);
        _editText = (SmiliesEditText) rootView.findViewById(R.id.et_comment);
        _voiceAndKeyboardButton = (ImageButton) rootView.findViewById(R.id.btn_voice_keyboard);
        _audioRecordButton = (AudioRecordButton) rootView.findViewById(R.id.btn_record);
        // A recording shorter than one second is dropped without sending. Otherwise a VOICE
        // message is sent with the duration truncated to whole seconds, so 2.7 becomes 2.
        _audioRecordButton.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, String filePath) {
                // 如果大小小于1秒 返回
                if (seconds < 1) {
                    return;
                }
                waitting = ProgressDialogUtil.showRequestDialog(getContext());
                message = ChatMessage.createSendMessage();

                message.setMessageType(ChatMessage.ChatMessageType.VOICE);


                // Every send path in this class uses this same chat id together with conversation
                // type 3.
                message.setChatId("a1b2c3d4e5f6g7h8j9");

                message.setConvType(3);
                message.setFilePath(filePath);
                message.setDuration((int) seconds);
                message.setJsonArrayMassUids(getMassJsonArray().toString());
                requestId = GlobalApplication.getHttpKit().sendMessage(message);
            }
        });

        _sendButton.setOnClickListener(this);
        _emojiButton.setOnClickListener(this);
        _addButton.setOnClickListener(this);
        _editText.setOnClickListener(this);
        _voiceAndKeyboardButton.setOnClickListener(this);
        _editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the text from the field rather than from s. An empty field shows the add
                // button, and any text swaps it for the send button in the same slot.
                String inputStr = _editText.getText().toString();
                if (TextUtils.isEmpty(inputStr)) {
                    _sendButton.setVisibility(View.INVISIBLE);
                    _addButton.setVisibility(View.VISIBLE);
                } else {
                    _addButton.setVisibility(View.INVISIBLE);
                    _sendButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 语音或键盘输入切换
            case R.id.btn_voice_keyboard:
                _sendMediaButtonTag = false;
                _emojiButtonTag = false;
                // Flips voice mode. When it turns on, both panels and the keyboard are hidden and
                // the record button appears. When it turns off, the record button goes and the
                // keyboard returns.
                _voiceAndKeyboardTag = !_voiceAndKeyboardTag;
                if (_voiceAndKeyboardTag) {

                    if (_emojiFragment != null && !_emojiFragment.isHidden()) {
                        _emojiFragment.hide();
                    }
                    if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
                        _sendMediaFragment.hide();
                    }
                    FragmentManagerUtil.hidenSoftInput(_activity);
                    _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
                    _audioRecordButton.setVisibility(View.VISIBLE);
                } else {
                    _audioRecordButton.setVisibility(View.GONE);
                    FragmentManagerUtil.showSoftInput(_activity);

                }

                break;
            // 点击文本输入框
            case R.id.et_comment:
                // Tapping the field always returns to keyboard input: the emoji and media toggles
                // are reset and any open panel is hidden. The voice flag is left as it is.
                _emojiButtonTag = false;
                _sendMediaButtonTag = false;
                _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
                if (_emojiFragment != null && !_emojiFragment.isHidden()) {
                    _emojiFragment.hide();
                }
                if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
                    _sendMediaFragment.hide();
                }
                FragmentManagerUtil.showSoftInput(_activity);
                break;
            // 点击显示表情按钮
            case R.id.btn_choose_face:
                _voiceAndKeyboardTag = false;
                _sendMediaButtonTag = false;
                _emojiButtonTag = !_emojiButtonTag;
                if (_emojiButtonTag) {
                    _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_pressed);
                    FragmentManagerUtil.hidenSoftInput(_activity);
                    // The panel is opened 150 ms later, after the soft keyboard has been asked to
                    // hide, rather than in the same step.
                    _showFragmentHandler.sendEmptyMessageDelayed(WHAT_SHOW_EMOJI, 150);
                } else {
                    _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
                    FragmentManagerUtil.showSoftInput(_activity);
                    if (_emojiFragment != null) {
                        _emojiFragment.hide();
                    }
                }
                break;
            // 点击发送按钮
            case R.id.btn_send:
                // If the field's content is empty, nothing is sent and no dialog is shown.
                String content = EditUtil.getContent(_editText);
                if (!TextUtils.isEmpty(content)) {
                    waitting = ProgressDialogUtil.showRequestDialog(getContext());
                    message = ChatMessage.createSendMessage();
                    message.setContent(content);
                    message.setMessageType(ChatMessage.ChatMessageType.TEXT);
                    message.setChatId("a1b2c3d4e5f6g7h8j9");

                    message.setConvType(3);
                    message.setJsonArrayMassUids(getMassJsonArray().toString());
                    requestId = GlobalApplication.getHttpKit().sendMessage(message);
                }
                break;
            // 点击添加图片
            case R.id.btn_add:
                // Opening the media panel always hides the record button and clears the emoji and
                // voice modes before it flips its own toggle.
                _audioRecordButton.setVisibility(View.GONE);
                _emojiButtonTag = false;
                _voiceAndKeyboardTag = false;
                _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
                _sendMediaButtonTag = !_sendMediaButtonTag;
                if (_sendMediaButtonTag) {
                    FragmentManagerUtil.hidenSoftInput(_activity);
                    _showFragmentHandler.sendEmptyMessageDelayed(WHAT_SHOW_MEDIA, 150);
                } else {
                    FragmentManagerUtil.showSoftInput(_activity);
                    if (_sendMediaFragment != null) {
                        _sendMediaFragment.hide();
                    }
                }
                break;
        }
    }

    @Override
    public void onClickDelete() {
        // Sends the field a delete key-down event, so the emoji panel's delete button removes text
        // the same way the hardware delete key would.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        _editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    @Override
    public void onClickEmoji(String emoji) {
        // A null or empty emoji string is ignored.
        if (!TextUtils.isEmpty(emoji))
            _editText.insertIcon(emoji);
    }


    @Override
    public void onResize() {
        Print.i(TAG, "onResize");
    }

    @Override
    public void clickedLocation(final ChatMessage message) {
        if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
            _sendMediaFragment.hide();
        }
        message.setChatId("a1b2c3d4e5f6g7h8j9");

        message.setConvType(3);
        this.message = message;
        waitting = ProgressDialogUtil.showRequestDialog(getContext());
        this.message.setJsonArrayMassUids(getMassJsonArray().toString());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the image size into outWidth and
        // outHeight and allocates no bitmap. If the file cannot be decoded, both values are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(message.getFilePath(), options);
        message.setImageWidth(options.outWidth);
        message.setImageHeight(options.outHeight);
        requestId = GlobalApplication.getHttpKit().sendMessage(this.message);
    }

    @Override
    public void clickedAlbum(ChatMessage message) {
        if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
            _sendMediaFragment.hide();
        }
        String filePath = message.getFilePath();
        // Only paths that ImageUtil.isBitmap accepts are sent. Any other path produces a toast and
        // no request.
        if (ImageUtil.isBitmap(filePath)) {
            waitting = ProgressDialogUtil.showRequestDialog(getContext());
            // A fresh outgoing message is built, copying only the file path from the panel's
            // message.
            ChatMessage chatMessage = ChatMessage.createSendMessage();
            chatMessage.setFilePath(message.getFilePath());
            chatMessage.setMessageType(ChatMessage.ChatMessageType.IMAGE);
            chatMessage.setChatId("a1b2c3d4e5f6g7h8j9");

            chatMessage.setConvType(3);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(message.getFilePath(), options);
            chatMessage.setImageWidth(options.outWidth);
            chatMessage.setImageHeight(options.outHeight);
            this.message = chatMessage;
            this.message.setJsonArrayMassUids(getMassJsonArray().toString());
            requestId = GlobalApplication.getHttpKit().sendMessage(this.message);
        } else {
            ToastUtil.makeText(getContext(), "资源不合法.");
        }
    }

    @Override
    public void clickedCamera(ChatMessage message) {
        if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
            _sendMediaFragment.hide();
        }
        String filePath = message.getFilePath();
        // Follows the same steps as clickedAlbum for a photo from the camera: validate the path,
        // read the image bounds, then send a new IMAGE message.
        if (ImageUtil.isBitmap(filePath)) {
            waitting = ProgressDialogUtil.showRequestDialog(getContext());
            ChatMessage chatMessage = ChatMessage.createSendMessage();
            chatMessage.setFilePath(message.getFilePath());
            chatMessage.setMessageType(ChatMessage.ChatMessageType.IMAGE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(message.getFilePath(), options);
            chatMessage.setImageWidth(options.outWidth);
            chatMessage.setImageHeight(options.outHeight);

            chatMessage.setChatId("a1b2c3d4e5f6g7h8j9");

            chatMessage.setConvType(3);
            this.message = chatMessage;

            this.message.setJsonArrayMassUids(getMassJsonArray().toString());
            requestId = GlobalApplication.getHttpKit().sendMessage(this.message);
        } else {
            ToastUtil.makeText(getContext(), "资源不合法.");
        }
    }

    @Override
    public void clickedRecommend(ChatMessage message) {
        if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
            _sendMediaFragment.hide();
        }
        // The recommendation message arrives already built. Only the chat id, the conversation
        // type and the uid list are added before it is sent.
        waitting = ProgressDialogUtil.showRequestDialog(getContext());
        message.setChatId("a1b2c3d4e5f6g7h8j9");
        message.setConvType(3);
        this.message = message;
        this.message.setJsonArrayMassUids(getMassJsonArray().toString());
        requestId = GlobalApplication.getHttpKit().sendMessage(this.message);
    }

    @Override
    public void manulHide() {
        // Called when the media panel hides itself. Clearing the toggle means the next add click
        // opens the panel again instead of closing it.
        _sendMediaButtonTag = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
                    _sendMediaButtonTag = false;
                    _sendMediaFragment.hide();
                } else if (_emojiFragment != null && !_emojiFragment.isHidden()) {
                    _emojiButtonTag = false;
                    _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
                    _emojiFragment.hide();
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }


    /**
     * Creates each panel on first use and adds it into fl_chat_message_fragment, and afterwards
     * only shows it. Either way it hides the other panel, so at most one is visible.
     */
    private final Handler _showFragmentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_EMOJI:
                    if (_emojiFragment == null) {
                        _emojiFragment = new EmojiFragment();
                        _emojiFragment.setListener(SendMassMessageFragment.this);
                        FragmentManagerUtil.addNoAnimation(getFragmentManager(), R.id.fl_chat_message_fragment, null, _emojiFragment, true);
                    } else {
                        _emojiFragment.show();
                    }

                    if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
                        _sendMediaFragment.hide();
                    }
                    break;
                case WHAT_SHOW_MEDIA:
                    if (_sendMediaFragment == null) {
                        _sendMediaFragment = new SendMediaFragment();
                        _sendMediaFragment.setListener(SendMassMessageFragment.this);
                        FragmentManagerUtil.addNoAnimation(getFragmentManager(), R.id.fl_chat_message_fragment, null, _sendMediaFragment, true);
                    } else {
                        _sendMediaFragment.show();
                    }

                    if (_emojiFragment != null && !_emojiFragment.isHidden()) {
                        _emojiFragment.hide();
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

    /**
     * The progress dialog for the request in flight. It is shown when a send starts and set to
     * null once its reply is handled.
     */
    private ProgressDialog waitting;

    @Override
    public void callBackUIListener(Response response) {
        // The HTTP listener registry is shared, so replies to requests this fragment did not make
        // are ignored.
        if (response.getRequestId().equals(requestId)) {
            if (waitting != null)
                waitting.dismiss();
            waitting = null;
            if (response.getResultCode() == 0) {
                // Result code 0 means success. The message is given send status 2 and saved
                // through ChatMessageManager before the fragment pops itself off the back stack.
                message.setSendStatus(2);
                ChatMessageManager.getInstance().saveChatMessage(message);
                getFragmentManager().popBackStack();
            } else {
                ToastUtil.makeText(getContext(), response);
            }
        }
    }

    /**
     * Id of the latest sendMessage call. Each send overwrites it, so only the newest request's
     * reply is handled and onDestroy cancels only that one.
     */
    private String requestId;
}
