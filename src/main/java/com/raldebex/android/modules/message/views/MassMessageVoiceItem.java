/*
 * Shows a voice message as a bar whose width grows with its duration, and plays it on tap through
 * the shared MediaManager. The constructor reads the screen width once to fix the bar's maximum
 * and minimum widths. setItemContent sizes the bar and wires the tap to playVoice. playVoice
 * validates the file, then either stops the current playback or starts a new one. While a clip
 * plays, a frame animation runs on the row.
 */
package com.raldebex.android.modules.message.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.emoji_input.record.MediaManager;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.ToastUtil;

import java.io.File;

public class MassMessageVoiceItem implements ChatMessageItem {

    private View _rootView;
    private Context _context;
    private TextView _secondsTextView;
    private View _lengthView;
    private View _animationView;
    private ChatMessage _chatMessage;

    /**
     * Bar width in pixels for a 60-second or longer message.
     */
    private int _maxItemWith;
    /**
     * Floor so very short messages still get a tappable bar.
     */
    private int _minItemWith;

    public MassMessageVoiceItem(Context context, View rootView) {
        _context = context;
        _rootView = rootView;
        _secondsTextView = (TextView) _rootView.findViewById(R.id.recorder_time);
        _lengthView = _rootView.findViewById(R.id.recorder_length);

        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);

        // For example, a 1080-pixel-wide screen gives a maximum of 540 and a minimum of 140 (1080
        // × 0.13 = 140.4, truncated).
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
    public void setItemContent(ChatMessage chatMessage, int postion) {
        _chatMessage = chatMessage;
        // Shows the seconds followed by a " mark.
        _secondsTextView.setText(Math.round(_chatMessage.getDuration())+"\"");
        ViewGroup.LayoutParams lParams = _lengthView.getLayoutParams();
        // Durations above 60 seconds are capped, so the bar never exceeds the maximum width.
        int duration = _chatMessage.getDuration()<=60?_chatMessage.getDuration():60;
        // Integer division happens first. With a 540 maximum, 540 / 60 = 9 pixels per second, so
        // 20 seconds gives 180, while 10 seconds gives 90 and is raised to the 140 minimum.
        int width =  _maxItemWith / 60*duration;
        width = Math.max(width,_minItemWith);
        lParams.width = width;
        _lengthView.setLayoutParams(lParams);
        _lengthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice();
            }
        });
    }
    @Override
    public ChatMessage getChatMessage() {
        return _chatMessage;
    }

    /**
     * A missing path and a missing file each show a toast and play nothing.
     */
    public void playVoice(){

        String filePath = _chatMessage.getFilePath();
        if (TextUtils.isEmpty(filePath)){
            ToastUtil.makeText(_context,"资源不合法.");
        } else if (!new File(filePath).exists()){
            ToastUtil.makeText(_context,"资源丢失.");
        }else {
            // Tapping the clip that MediaManager is currently playing acts as a stop toggle and
            // resets the animation to the static drawable.
            if (_chatMessage.getFilePath().equals(MediaManager.getPlayPath())
                    && MediaManager.isPlaying()){
                MediaManager.stop();
                if (_animationView!=null) {
                    _animationView.setBackgroundResource(R.drawable.adj);
                    _animationView = null;
                }
            }else {
                // Resets the view this item last animated before starting again.
                if (_animationView!=null) {
                    _animationView.setBackgroundResource(R.drawable.adj);
                    _animationView = null;
                }
                _animationView = _rootView
                        .findViewById(R.id.id_recorder_anim);
                _animationView
                        .setBackgroundResource(R.drawable.play);
                // The cast requires R.drawable.play to be a frame-animation drawable.
                AnimationDrawable drawable = (AnimationDrawable) _animationView
                        .getBackground();
                drawable.start();

                MediaManager.playSound(_chatMessage.getFilePath(),
                        new MediaManager.OnPlayEndListener() {
                            @Override
                            public void playEnd(String filePath) {
                                // When playback ends, the row is put back to the static drawable.
                                _animationView.setBackgroundResource(R.drawable.adj);
                            }
                        });

            }
        }
    }


}
