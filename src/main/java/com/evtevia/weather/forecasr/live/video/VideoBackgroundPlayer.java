/*
 * currentRes records the raw clip last loaded and gates play, so play does nothing until
 * changeBackground has loaded a clip. Each clip is loaded through an android.resource URI built
 * from the package name and the resource id. The prepared listener set in the constructor makes
 * every prepared clip loop, with the volume at zero.
 */
package com.evtevia.weather.forecasr.live.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

/**
 * Plays the home screen's live background: a silent, looping clip from the app's raw resources,
 * chosen by weather type. Used only when live backgrounds are enabled.
 */
public class VideoBackgroundPlayer {
    private final VideoView videoView;
    private final String packageName;
    /**
     * 0 means no clip has been loaded yet.
     */
    private int currentRes = 0;

    public VideoBackgroundPlayer(VideoView videoView, String packageName) {
        this.videoView = videoView;
        this.packageName = packageName;
        // The listener is set before any URI, so even the first clip is muted and looping.
        videoView.setOnPreparedListener(VideoBackgroundPlayer::onPrepared);
    }

    private static void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0f, 0f);
    }

    /**
     * Starts the current clip, if one has been chosen.
     */
    public void play() {
        if (currentRes != 0) {
            videoView.start();
        }
    }

    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void resume() {
        // Resuming is the same as starting, since VideoView.start continues from the paused
        // position.
        play();
    }

    /**
     * Shows the video layer again with the given clip, for example when the home pages come back
     * after a detail screen.
     */
    public void showBackground(int videoRes) {
        videoView.setVisibility(View.VISIBLE);
        changeBackground(videoRes);
        play();
    }

    /**
     * Switches to another clip; asking for the clip already playing (or for 0) changes nothing.
     */
    public void changeBackground(int videoRes) {
        // Skipping the id already loaded avoids reloading the clip and restarting it from the
        // beginning.
        if (videoRes == 0 || videoRes == currentRes) {
            return;
        }
        currentRes = videoRes;
        videoView.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + videoRes));
        // start is called right away; VideoView begins playback once the new clip is prepared.
        videoView.start();
    }
}
