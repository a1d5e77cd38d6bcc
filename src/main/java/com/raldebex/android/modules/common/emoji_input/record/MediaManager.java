/*
 * Plays one audio file at a time through a single static player. playSound first stops any current
 * playback, which reports its end to that playback's listener, then creates and starts a new
 * InerMedialPlayer; stop tears it down and clears the reference. InerMedialPlayer owns a
 * MediaPlayer and releases it on stop, completion, error or a failed load, calling playEnd with
 * its path each time.
 */
package com.raldebex.android.modules.common.emoji_input.record;

import android.media.AudioManager;
import android.media.MediaPlayer;

import common.android.lib.util.Print;

import java.io.IOException;

public class MediaManager {


    /**
     * After a file ends by itself this still holds the finished wrapper, so getPlayPath keeps
     * returning its path and isPlaying returns false until stop or the next playSound.
     */
    private static InerMedialPlayer MEDIALPLAYER;

    public static void playSound(String filePathString, OnPlayEndListener onCompletionListener) {

        if (null != MEDIALPLAYER) {
            MEDIALPLAYER.stop();
        }
        MEDIALPLAYER = new InerMedialPlayer(onCompletionListener, filePathString);
        MEDIALPLAYER.start();
    }

    public static void stop() {
        if (null != MEDIALPLAYER) {
            MEDIALPLAYER.stop();
            MEDIALPLAYER = null;
        }
    }

    public static String getPlayPath() {
        if (null != MEDIALPLAYER) {
            return MEDIALPLAYER.getFilePath();
        }
        return null;
    }

    public static boolean isPlaying() {
        return null != MEDIALPLAYER ? MEDIALPLAYER.isPlaying() : false;
    }

    public interface OnPlayEndListener {
        public void playEnd(String path);
    }

    private static class InerMedialPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        private String tag = this.getClass().getSimpleName();
        /**
         * Called on every end without a null check, so it must not be null.
         */
        private final OnPlayEndListener listener;
        private final String filePath;
        private MediaPlayer mediaPlayer;

        InerMedialPlayer(OnPlayEndListener play, String filePath) {
            this.listener = play;
            this.filePath = filePath;
        }

        public void stop() {
            // The null check keeps playEnd to once per playback, because completion, error and a
            // failed load already cleared the player.
            if (null != mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                listener.playEnd(filePath);
            }
        }

        public void start() {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            //预加载音频
            try {
                mediaPlayer.setDataSource(filePath);
                // prepare is synchronous, so this blocks until the file is loaded.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                Print.e(tag, "IOException", e);
                if (null != mediaPlayer) {
                    mediaPlayer.release();
                }
                mediaPlayer = null;
                listener.playEnd(filePath);
            }
        }


        public boolean isPlaying() {
            return null != mediaPlayer ? mediaPlayer.isPlaying() : false;
        }

        @Override
        public void onCompletion(MediaPlayer arg0) {
            mediaPlayer.release();
            mediaPlayer = null;
            listener.playEnd(filePath);
        }

        public String getFilePath() {
            return filePath;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mediaPlayer.release();
            listener.playEnd(filePath);
            mediaPlayer = null;
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion and the end is not reported twice.
            return true;
        }

    }

}
