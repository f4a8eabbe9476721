/*
 * Static audio control: one looping MediaPlayer for music and a one-stream SoundPool for a single
 * effect. init must run first; it fills streams, where column 0 holds the loaded sound ID and
 * column 1 the playing stream ID or -1. Volume, 0 to 5, is applied only to the MediaPlayers, while
 * the effect always plays at full level.
 */
package com.alvera.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.alvera.gemstyle.R;

public final class SoundManager {
    public static MainViewT mainView;
    public static int currentTrack;
    static SoundPool soundPool;
    static MediaPlayer musicPlayer = null;
    static MediaPlayer auxPlayer = null;
    static int volume;
    static int[][] streams;
    public static boolean musicPaused = false;
    public static boolean soundEnabled = true;

    /**
     * Releasing the player and resetting currentTrack to -1 makes the next playMusic create a new
     * player for any track.
     */
    public static void stopAll() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
            currentTrack = -1;
        }
        for (int i = 0; i < streams.length; i++) {
            if (streams[i][1] != -1) {
                soundPool.stop(streams[i][1]);
                streams[i][1] = -1;
            }
        }
    }

    /**
     * A track that is already playing is left alone. Otherwise everything stops, and the resource
     * is picked by offsetting R.raw.music0 by trackId.
     */
    public static void playMusic(int trackId) {
        if (soundEnabled && MainViewT.running && (musicPlayer == null || !musicPlayer.isPlaying() || trackId != currentTrack)) {
            stopAll();
            try {
                musicPlayer = MediaPlayer.create(ScreenCanvas.context, R.raw.music0 + trackId);
            } catch (Exception e) {
                return;
            }
            currentTrack = trackId;
            setVolume(volume);
            musicPlayer.setLooping(true);
            musicPlayer.start();
        }
    }

    public static void init(MainViewT mainview) {
        mainView = mainview;
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        streams = new int[1][3];
        for (int i = 0; i < streams.length; i++) {
            streams[i][0] = soundPool.load(mainView.getContext(), R.raw.effect + i, 1);
            streams[i][1] = -1;
        }
    }

    /**
     * Unlike stopAll, music is paused and kept so it can resume; effect streams are stopped.
     */
    public static void pauseAll() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        for (int i = 0; i < streams.length; i++) {
            if (streams[i][1] != -1) {
                soundPool.stop(streams[i][1]);
                streams[i][1] = -1;
            }
        }
    }

    /**
     * Clamps to 0..5 and scales linearly, so 3 gives 0.6 on both channels.
     */
    public static void setVolume(int newVolume) {
        volume = newVolume;
        if (newVolume < 0) {
            volume = 0;
        } else if (volume > 5) {
            volume = 5;
        }
        ScreenCanvas.context.getSystemService(Context.AUDIO_SERVICE);
        float fVolume = (1.0f * volume) / 5.0f;
        if (auxPlayer != null) {
            auxPlayer.setVolume(fVolume, fVolume);
        }
        if (musicPlayer != null) {
            musicPlayer.setVolume(fVolume, fVolume);
        }
    }

    /**
     * The stream ID is kept so stopAll and pauseAll can stop it.
     */
    public static void playSound() {
        if (soundEnabled) {
            streams[0][1] = soundPool.play(streams[0][0], 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }
}
