package com.raldebex.android.modules.common.emoji_input.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import common.android.lib.util.Print;
import common.android.lib.util.SDCardUtil;

import java.io.File;

/**
 * 按住录音、松开发送的按钮：按下时用 MediaRecorder 录成 AMR 文件，松开时把时长（秒）和文件路径交给监听者。
 * 按住时手指上滑出按钮即取消，松开后不发送并删除文件。
 */
public class AudioRecordButton extends Button {
    private static final String TAG = AudioRecordButton.class.getSimpleName();
    /** 手指上滑超过按钮顶部这么多像素即取消 */
    private static final int DISTANCE_Y_CANCEL = 50;
    private AudioFinishRecorderListener _listener;
    private MediaRecorder _recorder;
    private String _filePath;
    private long _startTime;
    private boolean _wantToCancel;

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        _listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_MOVE:
                if (_recorder != null) {
                    _wantToCancel = event.getY() < -DISTANCE_Y_CANCEL;
                    setText(_wantToCancel ? "松开手指，取消发送" : "松开 结束");
                }
                break;
            case MotionEvent.ACTION_UP:
                finish(!_wantToCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                finish(false);
                break;
        }
        return true;
    }

    private void start() {
        new File(SDCardUtil.RKH_AUDIO_MESSAGE_PATH).mkdirs();
        _filePath = SDCardUtil.RKH_AUDIO_MESSAGE_PATH + System.currentTimeMillis() + ".amr";
        _wantToCancel = false;
        _recorder = new MediaRecorder();
        try {
            _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            _recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            _recorder.setOutputFile(_filePath);
            _recorder.prepare();
            _recorder.start();
            _startTime = SystemClock.elapsedRealtime();
            setText("松开 结束");
        } catch (Exception e) {
            Print.e(TAG, "start recording failed", e);
            _recorder.release();
            _recorder = null;
        }
    }

    private void finish(boolean send) {
        if (_recorder == null) {
            return;
        }
        float seconds = (SystemClock.elapsedRealtime() - _startTime) / 1000f;
        try {
            _recorder.stop();
        } catch (RuntimeException e) {
            // 录得太短，没有可用的数据
            send = false;
        }
        _recorder.release();
        _recorder = null;
        setText("按住 说话");
        if (send && _listener != null) {
            _listener.onFinished(seconds, _filePath);
        } else {
            new File(_filePath).delete();
        }
    }
}
