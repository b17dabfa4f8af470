/*
 * Sets the video layout and makes the back image finish the activity. It attaches a
 * MediaController for pausing and seeking, then parses the url extra into a Uri and starts playing
 * at once. A missing extra is parsed from an empty string.
 */
package com.syletia.ygcommunity.Activity

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView

import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.R

/**
 * Plays the video at "url", a web address or a file path.
 */
class VideoPlayActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        findViewById<ImageView>(R.id.img_finish).setOnClickListener {
            finish()
        }
        val video = findViewById<VideoView>(R.id.video)
        video.setMediaController(MediaController(this))
        video.setVideoURI(Uri.parse(intent.getStringExtra("url") ?: ""))
        video.start()
    }
}
