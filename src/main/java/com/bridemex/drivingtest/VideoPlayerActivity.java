/*
 * Resolves the video name to a raw resource id, builds an android.resource URI from it and starts
 * playback as soon as the view is created.
 */
package com.bridemex.drivingtest;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.theorytestukcarfree.R;

// Plays the res/raw video named by the extra VideoName.
public class VideoPlayerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        VideoView video = findViewById(R.id.videoView);
        // getIdentifier returns 0 when no raw resource has that name.
        int resId = getResources().getIdentifier(getIntent().getStringExtra("VideoName"), "raw", getPackageName());
        video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + resId));
        video.start();
    }
}
