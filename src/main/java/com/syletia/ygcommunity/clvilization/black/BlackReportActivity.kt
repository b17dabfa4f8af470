/*
 * Collects a written reason plus either several images or one video, encodes the chosen media as
 * Base64 on a background thread, then sends a report through HttpUtil. onCreate fills the header
 * texts from intent extras and wires the media grid; the grid's add tile opens SmartMediaPicker,
 * and onActivityResult either appends image paths or swaps in a one-item video adapter. The submit
 * button runs reportEvent, which validates and starts WorkThread; the thread fills images or
 * videos and posts message 0 before encoding and 1 after, so the handler shows the dialog and then
 * sends the request on the main thread. photoPaths, url, images and videos are written on one
 * thread and read on the other.
 */
package com.syletia.ygcommunity.clvilization.black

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

class BlackReportActivity : BaseActivity() {
    /**
     * Adapter built over photoPaths; after a video is picked the grid shows a local CameraAdapter
     * instead, and this field keeps the old one until setPhotoAndVideoAdapter rebuilds it.
     */
    private var adapter: PhotoAndVideoAdapter? = null
    /**
     * Handed to PhotoAndVideoAdapter and appended to by onActivityResult, after which the adapter
     * is notified.
     */
    private val photoPaths: ArrayList<String> = ArrayList()
    /**
     * Path of the picked video; non-null lets reportEvent pass without images and sends WorkThread
     * down the video branch. Deleting the video tile sets it back to null.
     */
    private var url: String? = null
    /**
     * Thumbnail frame taken from the video, shown by CameraAdapter.
     */
    private var first:Bitmap?=null
    private var video = ""

    /**
     * JSON arrays of Base64 strings, written by WorkThread and read by handler case 1; "[]" is an
     * empty array.
     */
    var images = "[]"
    var videos = "[]"

    private lateinit var app: YGApplication
    /**
     * Report target taken from the "id" extra and sent as the first request argument.
     */
    private lateinit var id: String

    /**
     * Shown while WorkThread encodes media, with the message "压缩中".
     */
    private lateinit var dialog: ProgressDialog

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread, so messages posted by WorkThread run on the UI thread. Message 0 shows the dialog,
     * message 1 dismisses it and submits; any other value is ignored.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object:Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                0->{
                    dialog.show()
                }
                1->{
                    dialog.dismiss()
                    // On success the response is logged, a toast is shown and the screen closes.
                    val subscriberOnNextListener = object : SubscriberOnNextListener<String> {
                        override fun onNext(data: String?) {
                            Log.i("reportEvent", data)
                            Toast.makeText(app,"申诉成功",Toast.LENGTH_LONG).show()
                            finish()
                        }
                    }
                    // Arguments: id, the constant 2, the reason read again from the field at send
                    // time, app.status.sfzh, then the two JSON arrays; ProgressSubscriber shows
                    // "反馈中" during the call.
                    HttpUtil.getInstance().reportEvent(ProgressSubscriber<String>(subscriberOnNextListener, this@BlackReportActivity,"反馈中"),
                            id, 2, findViewById<EditText>(R.id.reason).text.toString().trim(), app.status.sfzh, images, videos)
                }
            }
        }


    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_report)
        dialog = ProgressDialog(this)
        dialog.setMessage("压缩中")
        app = application as YGApplication
        id = intent.getStringExtra("id")

        // Missing extras are shown as empty text.
        findViewById<TextView>(R.id.name).text = intent.getStringExtra("name") ?: ""
        findViewById<TextView>(R.id.date).text = intent.getStringExtra("time") ?: ""
        findViewById<TextView>(R.id.message).text = intent.getStringExtra("title") ?: ""

        setPhotoAndVideoAdapter()

        findViewById<ImageView>(R.id.img_finish).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btn_complete).setOnClickListener {
            val reason = findViewById<EditText>(R.id.reason).text.toString().trim()
            reportEvent(reason)
        }

    }

    private fun setPhotoAndVideoAdapter() {
        adapter = PhotoAndVideoAdapter(this, photoPaths)
        // Five-column vertical staggered grid.
        findViewById<RecyclerView>(R.id.listPic).layoutManager = StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL)
        adapter?.apply {
            setOnItemClickListener(object : PhotoAndVideoAdapter.OnItemClickListener {
                override fun onItemClick(pos: Int) {
                    // View type 1 opens the picker; any other type opens the image viewer at that
                    // position.
                    if (this@apply.getItemViewType(pos) == 1) {
                        // With more than one item the picker allows images only and 6 - itemCount
                        // of them, e.g. itemCount 3 leaves 3 more; otherwise up to 5 images or 1
                        // video may be chosen.
                        if (this@apply.itemCount>1){
                            SmartMediaPicker.builder(this@BlackReportActivity)
                                    .withMaxImageSelectable(6-this@apply.itemCount)            // 最大图片选择数量
                                    .withMaxVideoSelectable(0)             // 最大视频选择数量
                                    .withCountable(true)                      // 显示数量
                                    .withMaxVideoLength(15000)                // 视频最大时长 15 * 1000 ms
                                    .withMaxVideoSize(5)                      // 视频文件最大 5 M
                                    .withMaxHeight(4000)
                                    .withMaxWidth(4000)
                                    .withMaxImageSize(100)                     // 图片文件最大 100 k
                                    .withImageEngine(GlideEngine())          // 图片加载引擎
                                    .withIsMirror(false)                     // 前置摄像头前视图是否为镜像效果
                                    .withMediaPickerType(MediaPickerEnum.BOTH)
                                    .build()
                                    .show()
                        }else{
                            SmartMediaPicker.builder(this@BlackReportActivity)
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
                                    .withMediaPickerType(MediaPickerEnum.BOTH)
                                    .build()
                                    .show()
                        }
                    } else {
                        // Passes the adapter's path list as "imgs" and the tapped position as
                        // "index" to BbsPicActivity.
                        val list = this@apply.photoPaths
                        val intent = Intent(this@BlackReportActivity, BbsPicActivity::class.java)
                        val bundle = Bundle()
                        bundle.putStringArrayList("imgs", list)
                        bundle.putInt("index", pos)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
            })
        }
        findViewById<RecyclerView>(R.id.listPic).adapter = adapter
    }

    /**
     * Only the first result decides the type: if its type text contains "video" the whole result
     * is handled as one video, otherwise every path is added as an image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        SmartMediaPicker.getResultData(this, requestCode, resultCode, data)?.let {
            if (it.size > 0) {
                val type = SmartMediaPicker.getFileType(it[0])
                Log.i("type",type ?: "null")
                Log.i("url",it[0])
                if (type?.contains("video")==true){
                    url = it[0]
                    first = SmartMediaPicker.getVideoPhoto(url)
                    val adapter = CameraAdapter(this,first)
                    // The grid is given a fresh layout manager and then the one-item video
                    // adapter, replacing the image grid.
                    findViewById<RecyclerView>(R.id.listPic).layoutManager = StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL)
                    adapter.setOnItemClickListener(object : CameraAdapter.OnItemClickListener{
                        override fun onItemClick(pos: Int) {
                            // Tapping the video tile plays the current url.
                            val intent = Intent(this@BlackReportActivity, VideoPlayActivity::class.java)
                            intent.putExtra("url", url)
                            startActivity(intent)
                        }
                    })
                    adapter.setOnItemDeleteClickListener(object :CameraAdapter.OnItemDeleteClickListener{
                        override fun onItemDeleteClick(pos: Int) {
                            // Deleting the video clears both url and photoPaths and rebuilds the
                            // image adapter, returning the grid to its empty state.
                            url = null
                            photoPaths.clear()
                            setPhotoAndVideoAdapter()
                        }
                    })
                    findViewById<RecyclerView>(R.id.listPic).adapter = adapter
                }else{
                    // New image paths are appended to those already chosen, so repeated picks
                    // accumulate.
                    photoPaths.addAll(it)
                    if (photoPaths.isEmpty()) {
                        setPhotoAndVideoAdapter()
                    } else {
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }


    /**
     * Encodes media off the main thread; the messages before and after the work make the progress
     * dialog span the whole encoding.
     */
    inner class WorkThread :Thread(){
        override fun run() {
            handler.sendEmptyMessage(0)
            super.run()

            // A non-null url means a video was chosen, so only videos is filled and images is
            // emptied. Otherwise only images is filled and videos is emptied.
            if (url == null){
                val list = ArrayList<String>()
                for (i in 0 until photoPaths.size){
                    // A path that fails to encode is logged and skipped, so the array can hold
                    // fewer entries than photoPaths.
                    try {
                        val base64 = ImageUtils.bitmapToString(photoPaths[i])
                        list.add(base64)
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
                images = JSON.toJSONString(list)
                videos = "[]"
            }else{
                images = "[]"
                val list = ArrayList<String>()
                // The whole video file is read into one Base64 string.
                video = FileUtil.file2Base64(url)
                list.add(video)
                videos = JSON.toJSONString(list)
            }
            Log.i("base64",JSON.toJSONString(images))
            // Hands control back to the handler, which uploads the encoded arrays.
            handler.sendEmptyMessage(1)
        }
    }


    private fun reportEvent(content:String){
        // The reason arrives trimmed, so a blank or whitespace-only reason is rejected here.
        if ("" == content) {
            Toast.makeText(this, "请填写申诉内容", Toast.LENGTH_LONG).show()
            return
        }
        // At least one image or a picked video is required before encoding starts.
        if (photoPaths.size == 0 && url == null) {
            Toast.makeText(this, "请选择一张图片或拍摄一个视频", Toast.LENGTH_LONG).show()
            return
        }
        // Each valid tap starts a new WorkThread.
        WorkThread().start()
    }

}
