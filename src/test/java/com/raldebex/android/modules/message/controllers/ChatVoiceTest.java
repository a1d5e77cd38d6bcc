package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.emoji_input.record.AudioRecordButton;
import com.raldebex.android.modules.common.emoji_input.record.MediaManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Voice: hold to record and send, then play one received. */
public class ChatVoiceTest extends ChatTestCase {
    @Test
    public void recordSendAndPlay() throws Exception {
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] me = signInWith(li);
        ChatMessageFragment chat = openChat("李四");
        ListView list = in(chat, R.id.lv_chat);

        click(chat, R.id.btn_voice_keyboard);
        AudioRecordButton record = in(chat, R.id.btn_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the device's recorder would write this file
        java.lang.reflect.Field path = AudioRecordButton.class.getDeclaredField("_filePath");
        path.setAccessible(true);
        Files.write(new File((String) path.get(record)).toPath(), new byte[] {'#', '!', 'A', 'M', 'R', 1});
        for (int i = 0; i < 50; i++) {
            app.step();
        }
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        app.waitFor("the voice at 李四", 10000, () -> inbox(li).contains("\"type\":3"));
        assertTrue(inbox(li).contains("\"duration\":2"));

        byte[] voice = {'#', '!', 'A', 'M', 'R', 7, 7};
        sendFile(li, me[0], new JSONObject().put("type", 3).put("duration", 4), voice);
        app.waitFor("the received voice", 15000, () -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("4\"", ((TextView) row.findViewById(R.id.recorder_time)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.voice_hot).getVisibility());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        row.findViewById(R.id.recorder_length).performClick();
        assertEquals(View.INVISIBLE, row.findViewById(R.id.voice_hot).getVisibility());
        app.waitFor("the voice playing", 10000, MediaManager::isPlaying);
        assertArrayEquals(voice, Files.readAllBytes(new File(MediaManager.getPlayPath()).toPath()));

        // a file the player fails on ends the playing
        app.waitFor("the end", 10000, () -> !MediaManager.isPlaying());
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(4000, 0);
        broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> broken);
        list.getAdapter().getView(1, null, list).findViewById(R.id.recorder_length).performClick();
        app.waitFor("the voice playing", 10000, MediaManager::isPlaying);
        app.waitFor("the failed voice ended", 10000, () -> !MediaManager.isPlaying());
    }
}
