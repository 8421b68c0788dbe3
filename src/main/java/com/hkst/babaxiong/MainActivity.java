/*
 * The single activity: it shows the VideoPlayerView and stores itself in a static field that other
 * classes use for files, preferences and starting activities. play swaps the player for a fresh
 * VideoView, and back swaps it back.
 */
package com.hkst.babaxiong;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import app.video.VideoPlayerView;

/**
 * Shows the video page; a played video replaces it until back is pressed.
 */
public class MainActivity extends Activity {
    public static MainActivity instance;
    VideoPlayerView player;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the player is built, since the player and StorageManager read this field.
        instance = this;
        player = new VideoPlayerView(this);
        setContentView(player);
    }

    // local marks url as a file path; otherwise it is streamed
    public void play(String url, boolean local) {
        // A new VideoView on each call; the player view itself is kept in the field to be shown
        // again later.
        videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        if (local) {
            videoView.setVideoPath(url);
        } else {
            videoView.setVideoURI(Uri.parse(url));
        }
        setContentView(videoView);
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        // With no video playing, back behaves as usual and leaves the activity.
        if (videoView == null) {
            super.onBackPressed();
            return;
        }
        videoView.stopPlayback();
        videoView = null;
        // The same player instance is shown again, so its page is not reloaded.
        setContentView(player);
    }
}
