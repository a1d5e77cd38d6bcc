/*
 * Binds a voice-message row: it sizes the bar from the message duration, shows an unplayed
 * indicator for direction-1 messages, and wires a tap to play and a long-press to delete. A tap
 * calls playVoice. For direction 1, playVoice may start or wait for an attachment download through
 * the global HTTP kit instead of playing. Otherwise it checks the local file and toggles playback
 * through the static MediaManager while a frame animation runs. Changes to the message's treated
 * flag and receive status are saved through the ChatMessageManager DAO. setItemContent must run
 * before any listener fires, because the listeners and playVoice read _chatMessage and _postion.
 */
package com.raldebex.android.modules.message.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.modules.common.emoji_input.record.MediaManager;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.controllers.ChatMessageAdapter;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.BaseHttpKit;
import common.android.lib.util.Print;

import java.io.File;
import java.sql.SQLException;

public class ChatMessageVoiceItem implements ChatMessageItem {
    private String tag = getClass().getSimpleName();
    /**
     * Widest bar in pixels, half the screen width, reached at 60 seconds or more.
     */
    private int _maxItemWith;
    /**
     * Narrowest bar in pixels, 13 percent of the screen width; shorter clips are raised to this
     * width.
     */
    private int _minItemWith;
    private ChatMessage _chatMessage;
    private View _rootView;
    private TextView _secondsTextView;
    private View _lengthView;
    private Context _context;
    private ChatMessageAdapter _adapter;
    /**
     * Adapter index of the bound row, used by the delete action to remove the entry from the
     * adapter's list.
     */
    private int _postion;
    /**
     * Looked up in playVoice and reused by the play-end callbacks to reset the animation to a
     * still frame.
     */
    private View _animationView;

    public ChatMessageVoiceItem(Context context, View rootView, ChatMessageAdapter adapter) {
        _adapter = adapter;
        _context = context;
        _rootView = rootView;
        _secondsTextView = (TextView) _rootView.findViewById(R.id.recorder_time);
        _lengthView = _rootView.findViewById(R.id.recorder_length);
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);
        // Example: on a screen 1080 pixels wide, _maxItemWith is 540 and _minItemWith is (int)
        // 140.4 = 140.
        _maxItemWith = (int) (outMetrics.widthPixels * 0.5f);
        _minItemWith = (int) (outMetrics.widthPixels * 0.13f);
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public View getItemView() {
        return _rootView;
    }

    @Override
    public void setItemContent(final ChatMessage chatMessage, int postion) {
        _postion = postion;
        _chatMessage = chatMessage;
        // Shows the duration followed by a double-quote mark, so 12 becomes 12".
        _secondsTextView.setText(Math.round(_chatMessage.getDuration()) + "\"");
        ViewGroup.LayoutParams layoutParams = _lengthView.getLayoutParams();
        int maxLength;
        // Durations are capped at 60, so every clip longer than a minute gets the widest bar.
        if (_chatMessage.getDuration() <= 60) {
            maxLength = _chatMessage.getDuration();
        } else {
            maxLength = 60;
        }
        // Integer division runs first. With _maxItemWith 540 the step is 540 / 60 = 9 pixels per
        // second, so 30 s gives 270 and 90 s is capped to 60 and gives 540. A 10 s clip gives 90,
        // which the next line raises to the 140 minimum.
        int recorderLength = _maxItemWith / 60 * maxLength;
        recorderLength = Math.max(recorderLength, _minItemWith);
        layoutParams.width = recorderLength;
        _lengthView.setLayoutParams(layoutParams);
        // A tap first handles an untreated direction-1 message: it marks the message treated,
        // hides its voice_hot indicator and saves the flag, then plays. A failed save is only
        // printed, so the in-memory flag and the hidden indicator stay as set.
        _lengthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_chatMessage.getDirection() == 1 && !_chatMessage.isTreated()) {
                    _chatMessage.setIsTreated(true);
                    _rootView.findViewById(R.id.voice_hot).setVisibility(View.INVISIBLE);
                    try {
                        ChatMessageManager.getInstance().getChatMessageDao().update(_chatMessage);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                playVoice();
            }
        });
        // The voice_hot indicator is shown only for direction-1 messages not yet treated; for
        // other directions this code leaves its visibility unchanged.
        if (_chatMessage.getDirection() == 1) {
            if (!_chatMessage.isTreated()) {
                _rootView.findViewById(R.id.voice_hot).setVisibility(View.VISIBLE);
            } else {
                _rootView.findViewById(R.id.voice_hot).setVisibility(View.INVISIBLE);
            }
        }
        // A long-press opens a one-item list dialog whose index 0 is the delete action; returning
        // true consumes the long-press, so no click follows it.
        _lengthView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog dlg = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT)
                        .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        if (_chatMessage != null) {
                                            // The second argument to deleteChatMessage is true
                                            // only when this row is the last entry in the
                                            // adapter's list, for example row 4 of 5.
                                            if (_postion == _adapter.getDataList().size() - 1) {
                                                ChatMessageManager.getInstance().deleteChatMessage(_chatMessage, true);
                                            } else {
                                                ChatMessageManager.getInstance().deleteChatMessage(_chatMessage, false);
                                            }
                                            _adapter.getDataList().remove(_postion);
                                            // After the removal, if the entry just before it is a
                                            // time tip and no message of its group follows, that
                                            // tip is removed as well. This only
                                            // runs when more than one entry remains and the row
                                            // was not first.
                                            if (_adapter.getDataList().size() > 1 && _postion >= 1) {
                                                // Example: deleting row 1 from [TIP, VOICE, TIP,
                                                // TEXT] leaves [TIP, TIP, TEXT]. Index 0 and index 1
                                                // are both tips, so index 0 is dropped, leaving
                                                // [TIP, TEXT].
                                                ChatMessage tempMessage = _adapter.getDataList().get(_postion - 1);
                                                if (ChatMessage.ChatMessageType.TIME_TIP == tempMessage.getMessageType()
                                                        && (_postion >= _adapter.getDataList().size()
                                                        || ChatMessage.ChatMessageType.TIME_TIP == _adapter.getDataList().get(_postion).getMessageType())) {
                                                    _adapter.getDataList().remove(_postion - 1);
                                                }
                                            }
                                            // A full refresh is needed because one or two entries
                                            // may have left the list.
                                            _adapter.notifyDataSetChanged();
                                        }
                                        break;
                                }
                            }
                        }).create();
                dlg.show();
                return true;
            }
        });
    }

    @Override
    public ChatMessage getChatMessage() {
        return _chatMessage;
    }

    public void playVoice() {
        // For direction 1 the attachment must be downloaded before playback. Receive status 0 or 2
        // starts a download and returns, so that tap plays nothing.
        if (_chatMessage.getDirection() == 1) {
            if (_chatMessage.getReciveStatus() == 0 || 2 == _chatMessage.getReciveStatus()) {
                Print.d(tag, "开始下载……");
                // Status 1 is saved before the download starts. The update and the download share
                // one try block, so a failing update throws before the download call and only the
                // in-memory status changes.
                _chatMessage.setReciveStatus(1);
                try {
                    ChatMessageManager.getInstance().getChatMessageDao().update(_chatMessage);
                    GlobalApplication.getHttpKit().downloadMessageAttachment(_chatMessage);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return;
            } else if (1 == _chatMessage.getReciveStatus()) {
                // With status 1, the HTTP kit's status for this message id decides what happens.
                // Pending or running returns, SUCESS falls through to playback, and any other
                // status sets 1 again and restarts the download.
                BaseHttpKit.Status status = GlobalApplication.getHttpKit().query(_chatMessage.getId());
                switch (status) {
                    case PENDING:
                    case RUNNING:
                        Print.d(tag, "下载中，请稍后……");
                        return;
                    case SUCESS:

                        break;
                    default:
                        Print.d(tag, "开始下载……");
                        _chatMessage.setReciveStatus(1);
                        try {
                            ChatMessageManager.getInstance().getChatMessageDao().update(_chatMessage);
                            GlobalApplication.getHttpKit().downloadMessageAttachment(_chatMessage);
                            return;
                        } catch (SQLException e) {
                            e.printStackTrace();
                            return;
                        }
                }
            }
        }
        // Messages of other directions, and direction-1 messages with other receive statuses,
        // reach this point directly; playback needs a non-empty path to a file that exists.
        String filePath = _chatMessage.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.makeText(_context, "资源不合法.");
            return;
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                ToastUtil.makeText(_context, "资源不合法.");
                return;
            }
        }
        _animationView = _rootView.findViewById(R.id.id_recorder_anim);
        if (_chatMessage.getDirection() == 2) {
            _animationView.setBackgroundResource(R.drawable.mr);
        } else {
            _animationView.setBackgroundResource(R.drawable.ml);
        }
        // The background set just above is cast to AnimationDrawable and started before the
        // playing state is checked, so the stop branch replaces it with a still frame at once.
        AnimationDrawable animationDrawable = (AnimationDrawable) _animationView.getBackground();
        animationDrawable.start();
        // Tapping the clip that is already playing stops it, so a second tap works as a toggle.
        // Tapping while another clip plays stops that clip and starts this one.
        if (MediaManager.isPlaying()) {
            if (_chatMessage.getFilePath().equals(MediaManager.getPlayPath())) {
                MediaManager.stop();
                if (_chatMessage.getDirection() == 2) {
                    _animationView.setBackgroundResource(R.drawable.mrv3);
                } else {
                    _animationView.setBackgroundResource(R.drawable.mlv3);
                }
            } else {
                MediaManager.stop();
                MediaManager.playSound(_chatMessage.getFilePath(), new MediaManager.OnPlayEndListener() {
                    @Override
                    public void playEnd(String path) {
                        // setItemContent can rebind this item to another message before playback
                        // ends, so the still frame is set only when the finished path matches the
                        // message bound now.
                        if (path.equals(_chatMessage.getFilePath())) {
                            if (_chatMessage.getDirection() == 2) {
                                _animationView.setBackgroundResource(R.drawable.mrv3);
                            } else {
                                _animationView.setBackgroundResource(R.drawable.mlv3);
                            }
                        }
                    }

                });
            }
        } else {
            MediaManager.playSound(_chatMessage.getFilePath(), new MediaManager.OnPlayEndListener() {
                @Override
                public void playEnd(String path) {
                    if (path.equals(_chatMessage.getFilePath())) {
                        if (_chatMessage.getDirection() == 2) {
                            _animationView.setBackgroundResource(R.drawable.mrv3);
                        } else {
                            _animationView.setBackgroundResource(R.drawable.mlv3);
                        }
                    }
                }
            });
        }
    }
}
