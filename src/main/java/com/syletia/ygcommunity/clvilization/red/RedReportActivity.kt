/*
 * Lets the user report an event by adding a reason and up to five images or one video, then sends
 * that report to the server. onCreate fills the header from intent extras and sets up an image
 * grid backed by photoPaths. onActivityResult handles picker results: it either appends image
 * paths or replaces the grid with a single video thumbnail whose path is stored in url. The
 * complete button validates the input and starts WorkThread, which Base64-encodes the media into
 * images and videos. WorkThread then posts message 1, and the main-thread handler sends the
 * request.
 */
package com.syletia.ygcommunity.clvilization.red

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.syletia.ygcommunity.Activity.BbsPicActivity
import com.syletia.ygcommunity.Activity.VideoPlayActivity
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.PhotoPicker.CameraAdapter
import com.syletia.ygcommunity.PhotoPicker.PhotoAndVideoAdapter
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.Util.FileUtil
import com.syletia.ygcommunity.Util.ImageUtils
import com.syletia.ygcommunity.YGApplication
import com.syletia.ygcommunity.httpUtil.HttpUtil
import com.syletia.ygcommunity.httpUtil.ProgressSubscriber
import com.syletia.ygcommunity.httpUtil.SubscriberOnNextListener

import com.zhihu.matisse.engine.impl.GlideEngine

import me.bzcoder.mediapicker.SmartMediaPicker
import me.bzcoder.mediapicker.config.MediaPickerEnum

class RedReportActivity : BaseActivity() {
    /**
     * Selected image paths. The same list is handed to PhotoAndVideoAdapter, so additions made in
     * onActivityResult appear after notifyDataSetChanged.
     */
    private val photoPaths = ArrayList<String>()
    private var adapter: PhotoAndVideoAdapter? = null
    private var video: String = ""
    /**
     * images and videos are JSON array strings sent with the report; WorkThread overwrites both
     * before it posts message 1.
     */
    private var images: String = "[]"
    private var videos: String = "[]"
    /**
     * Path of the chosen video. When it is non-null, WorkThread switches to video mode and
     * validation passes without any images.
     */
    private var url: String? = null
    /**
     * First frame of the chosen video, shown as the thumbnail by CameraAdapter.
     */
    private var first: Bitmap? = null
    private lateinit var dialog: ProgressDialog
    private lateinit var id: String
    private lateinit var app: YGApplication

    /**
     * The handler runs on the main thread, so WorkThread posts to it rather than touching the
     * dialog or views directly.
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {

            super.handleMessage(msg)
            // Message 0 shows the compression dialog; message 1 means encoding has finished and
            // the request can be sent.
            when (msg.what) {

                0 -> dialog.show()

                1 -> {
                    dialog.dismiss()
                    val listener: SubscriberOnNextListener<String> =
                            object : SubscriberOnNextListener<String> {

                                // On a server response, logs the body, shows a success toast and
                                // closes the screen.
                                override fun onNext(o: String) {
                                    Log.i("reportEvent", o)
                                    Toast.makeText(app, "举报成功", Toast.LENGTH_LONG).show()
                                    finish()
                                }

                            }

                    // Whichever of images or videos was not filled is set to "[]", so the request
                    // always carries both as JSON arrays.
                    HttpUtil.getInstance().reportEvent(
                            ProgressSubscriber(listener, this@RedReportActivity, "反馈中"),
                            id,
                            1,
                            findViewById<EditText>(R.id.reason).text.toString().trim(),
                            app.status.sfzh,
                            images,
                            videos
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_report)
        dialog = ProgressDialog(this)
        dialog.setMessage("压缩中")
        app = application as YGApplication
        // Sent as the first argument of the report request.
        id = intent.getStringExtra("id")
        // A missing name, time or title extra is shown as empty text.
        findViewById<TextView>(R.id.name).text = intent.getStringExtra("name") ?: ""
        findViewById<TextView>(R.id.date).text = intent.getStringExtra("time") ?: ""
        findViewById<TextView>(R.id.message).text = intent.getStringExtra("title") ?: ""
        findViewById<ImageView>(R.id.img_finish).setOnClickListener { finish() }
        setPhotoAndVideoAdapter()
        findViewById<Button>(R.id.btn_complete).setOnClickListener {
            // The reason is trimmed, so a reason of only spaces is rejected in reportEvent as
            // empty.
            reportEvent(findViewById<EditText>(R.id.reason).text.toString().trim())
        }
    }

    /**
     * Builds a new image adapter over photoPaths. It is also called after a video is deleted to
     * bring back the image grid.
     */
    private fun setPhotoAndVideoAdapter() {

        adapter = PhotoAndVideoAdapter(this, photoPaths)
        // Five columns in a vertical staggered grid.
        findViewById<RecyclerView>(R.id.listPic).layoutManager = StaggeredGridLayoutManager(
                5,
                StaggeredGridLayoutManager.VERTICAL
        )
        adapter?.setOnItemClickListener(object : PhotoAndVideoAdapter.OnItemClickListener {

            override fun onItemClick(position: Int) {

                // View type 1 opens the media picker; any other item opens a full-screen preview
                // of the images.
                when (adapter?.getItemViewType(position)) {

                    1 -> {

                        when {

                            // With more than one item, the picker allows 6 - itemCount more images
                            // and no video; for itemCount 3 that is 3 images. Otherwise it allows
                            // 5 images or 1 video.
                            adapter!!.itemCount > 1 -> SmartMediaPicker.builder(this@RedReportActivity)
                                    .withMaxImageSelectable(6 - adapter!!.itemCount)
                                    .withMaxVideoSelectable(0)
                                    .withCountable(true)
                                    .withMaxVideoLength(15000)
                                    .withMaxVideoSize(5)
                                    .withMaxHeight(4000)
                                    .withMaxWidth(4000)
                                    .withMaxImageSize(100)
                                    .withImageEngine(GlideEngine())
                                    .withIsMirror(false)
                                    .withMediaPickerType(MediaPickerEnum.BOTH).build()
                                    .show()

                            else -> SmartMediaPicker.builder(this@RedReportActivity)
                                    .withMaxImageSelectable(5)
                                    .withMaxVideoSelectable(1)
                                    .withCountable(true)
                                    .withMaxVideoLength(15000)
                                    .withMaxVideoSize(5)
                                    .withMaxHeight(4000)
                                    .withMaxWidth(4000)
                                    .withMaxImageSize(100)
                                    .withImageEngine(GlideEngine())
                                    .withIsMirror(false)
                                    .withMediaPickerType(MediaPickerEnum.BOTH).build()
                                    .show()
                        }
                    }

                    else -> {

                        // The preview receives the whole path list plus the tapped position as
                        // "index".
                        val data = adapter?.photoPaths
                        val intent = Intent(this@RedReportActivity, BbsPicActivity::class.java)
                        val bundle = Bundle()
                        bundle.putStringArrayList("imgs", data)
                        bundle.putInt("index", position)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.listPic).adapter = adapter
    }

    /**
     * A null or empty picker result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        SmartMediaPicker
                .getResultData(this, requestCode, resultCode, data)?.let { res ->

                    if (res.isNotEmpty()) {

                        // Only the file type of the first result decides between video mode and
                        // image mode.
                        val type = SmartMediaPicker.getFileType(res[0])
                        Log.i("type", type ?: "null")
                        Log.i("url", res[0])

                        // In video mode only res[0] is used, and the grid switches to a
                        // CameraAdapter held in a local variable; the adapter field still refers
                        // to the image adapter.
                        if (type?.contains("video") == true) {

                            url = res[0]
                            first = SmartMediaPicker.getVideoPhoto(url)
                            val adapter = CameraAdapter(this, first)
                            findViewById<RecyclerView>(R.id.listPic).layoutManager =
                                    StaggeredGridLayoutManager(
                                            5,
                                            StaggeredGridLayoutManager.VERTICAL
                                    )
                            adapter.setOnItemClickListener(object : CameraAdapter.OnItemClickListener {

                                override fun onItemClick(position: Int) {

                                    val intent = Intent(this@RedReportActivity, VideoPlayActivity::class.java)
                                    intent.putExtra("url", url)
                                    startActivity(intent)
                                }
                            })
                            adapter.setOnItemDeleteClickListener(object : CameraAdapter.OnItemDeleteClickListener {

                                override fun onItemDeleteClick(position: Int) {

                                    // Deleting the video clears url and photoPaths and rebuilds
                                    // the image grid, returning to the empty state.
                                    url = null
                                    photoPaths.clear()
                                    setPhotoAndVideoAdapter()
                                }
                            })
                            findViewById<RecyclerView>(R.id.listPic).adapter = adapter

                        } else {

                            photoPaths.addAll(res)
                            if (photoPaths.isEmpty()) {

                                setPhotoAndVideoAdapter()
                            } else {

                                // New paths are already in the shared list, so refreshing the
                                // existing adapter is enough.
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
    }

    /**
     * 校验举报内容与图片/视频后开始上传
     */
    private fun reportEvent(content: String) {

        // The reason is checked before the media, so an empty reason is reported even when no
        // media is chosen.
        when {

            "" == content -> Toast.makeText(this, "请填写举报内容", Toast.LENGTH_LONG).show()
            photoPaths.size == 0 && url == null -> Toast.makeText(this, "请选择一张图片或拍摄一个视频", Toast.LENGTH_LONG).show()
            else -> WorkThread().start()
        }
    }

    /**
     * Encodes the media off the main thread, then hands control back to the handler.
     */
    inner class WorkThread : Thread() {

        override fun run() {

            handler.sendEmptyMessage(0)
            super.run()
            // A null url means image mode; otherwise only the video is sent and images is set to
            // "[]".
            if (url == null) {

                val res = ArrayList<String>()
                for (i in 0 until photoPaths.size) {

                    try {
                        // Any image whose conversion throws or returns null (the !! throws inside
                        // the try) is skipped. So three paths with one failure send a two-element
                        // array.
                        val imgBase64 = ImageUtils.bitmapToString(photoPaths[i])
                        res.add(imgBase64!!)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                images = JSON.toJSONString(res)
                videos = "[]"
            } else {
                images = "[]"

                try {
                    val list = ArrayList<String>()
                    // If reading the file throws, videos keeps its earlier value, which starts as
                    // "[]".
                    video = FileUtil.file2Base64(url)
                    list.add(video)
                    videos = JSON.toJSONString(list)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Message 1 is posted even when encoding failed, so the request is still sent with
            // whatever arrays were built.
            handler.sendEmptyMessage(1)
        }
    }
}
