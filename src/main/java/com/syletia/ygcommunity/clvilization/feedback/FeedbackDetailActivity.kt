/*
 * Shows one feedback item fetched by its id. onCreate reads the id from the launching Intent,
 * wires the close button and requests the detail; the listener then fills the text views and shows
 * either up to five picture thumbnails or one video preview. Tapping a picture opens
 * BbsPicActivity with the whole URL list and the tapped position, and tapping the video preview
 * opens VideoPlayActivity with the first video URL. The preview frame is read from the network on
 * a new thread and handed back to the main thread to be set.
 */
package com.syletia.ygcommunity.clvilization.feedback

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.syletia.ygcommunity.Activity.BbsPicActivity
import com.syletia.ygcommunity.Activity.VideoPlayActivity
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.Entry.FeedbackDetail
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.httpUtil.HttpUtil
import com.syletia.ygcommunity.httpUtil.ProgressSubscriber
import com.syletia.ygcommunity.httpUtil.SubscriberOnNextListener
import kotlinx.android.synthetic.main.activity_feedback_detail.*
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FeedbackDetailActivity : BaseActivity() {

    /**
     * Set once in onCreate from the "id" extra and sent as the request key; being lateinit,
     * reading it before that assignment throws.
     */
    private lateinit var feedbackId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any synthetic view access such as img_finish below, since those views
        // are looked up in this layout.
        setContentView(R.layout.activity_feedback_detail)
        feedbackId = intent.getStringExtra("id")
        img_finish.setOnClickListener {
            finish()
        }
        // Called last so that feedbackId is already assigned when the request is built.
        getFeedbackDetail()
    }


    @SuppressLint("SetTextI18n")
    private fun getFeedbackDetail() {
        // The screen is filled from this callback alone; until its onNext runs, every view keeps
        // what the layout gives it.
        val listener = object : SubscriberOnNextListener<FeedbackDetail> {
            override fun onNext(detail: FeedbackDetail) {
                Log.i("getFeedbackDetail", JSON.toJSONString(detail))
                name.text = detail.jtmc
                date.text = detail.time
                message.text = detail.khyy
                // The last three lines get a fixed label prefix, so an empty value still shows its
                // label with nothing after it.
                time.text = "回复时间：" + detail.hfsj
                person.text = "回复人员：" + detail.hfr
                answer.text = "回复意见：" + detail.awcontent

                // Pictures are shown only when there is no video; the second row (layout_pic) is used from four pictures on
                if(detail.videourl.isEmpty()){
                    // Each branch loads imgurl[0] to imgurl[n-1] into the first n image views in
                    // order and gives view k a handler that opens the viewer at index k; with 3
                    // URLs, for example, bbs_pic3 opens index 2. Only sizes 1 to 5 have a branch,
                    // so any other size leaves the picture views as they are.
                    when (detail.imgurl.size) {
                        5 -> {
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[0]).into(findViewById<ImageView>(R.id.bbs_pic))
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[1]).into(findViewById<ImageView>(R.id.bbs_pic2))
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[2]).into(findViewById<ImageView>(R.id.bbs_pic3))
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[3]).into(findViewById<ImageView>(R.id.bbs_pic4))
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[4]).into(findViewById<ImageView>(R.id.bbs_pic5))
                            layout_pic.visibility = View.VISIBLE
                            bbs_pic.setOnClickListener {
                                // The cast is there because putStringArrayList takes an ArrayList;
                                // every handler passes the full list so the viewer can page
                                // through all the pictures, not just the tapped one.
                                stepToPicView(0, detail.imgurl as ArrayList<String>)
                            }
                            bbs_pic2.setOnClickListener {
                                stepToPicView(1, detail.imgurl as ArrayList<String>)
                            }
                            bbs_pic3.setOnClickListener {
                                stepToPicView(2, detail.imgurl as ArrayList<String>)
                            }
                            bbs_pic4.setOnClickListener {
                                stepToPicView(3, detail.imgurl as ArrayList<String>)
                            }
                            bbs_pic5.setOnClickListener {
                                stepToPicView(4, detail.imgurl as ArrayList<String>)
                            }
                        }
                        4 -> {
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[0]).into(findViewById<ImageView>(R.id.bbs_pic))
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[1]).into(findViewById<ImageView>(R.id.bbs_pic2))
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[2]).into(findViewById<ImageView>(R.id.bbs_pic3))
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[3]).into(findViewById<ImageView>(R.id.bbs_pic4))
                            layout_pic.visibility = View.VISIBLE
                            bbs_pic.setOnClickListener {
                                stepToPicView(0, detail.imgurl as ArrayList<String>)
                            }
                            bbs_pic2.setOnClickListener {
                                stepToPicView(1, detail.imgurl as ArrayList<String>)
                            }
                            bbs_pic3.setOnClickListener {
                                stepToPicView(2, detail.imgurl as ArrayList<String>)
                            }
                            bbs_pic4.setOnClickListener {
                                stepToPicView(3, detail.imgurl as ArrayList<String>)
                            }
                        }
                        3 -> {
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[0]).into(findViewById<ImageView>(R.id.bbs_pic))
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[1]).into(findViewById<ImageView>(R.id.bbs_pic2))
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[2]).into(findViewById<ImageView>(R.id.bbs_pic3))
                            layout_pic.visibility = View.GONE
                            bbs_pic.setOnClickListener {
                                stepToPicView(0, detail.imgurl as ArrayList<String>)
                            }
                            bbs_pic2.setOnClickListener {
                                stepToPicView(1, detail.imgurl as ArrayList<String>)
                            }
                            bbs_pic3.setOnClickListener {
                                stepToPicView(2, detail.imgurl as ArrayList<String>)
                            }
                        }
                        2 -> {
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[0]).into(findViewById<ImageView>(R.id.bbs_pic))
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[1]).into(findViewById<ImageView>(R.id.bbs_pic2))
                            layout_pic.visibility = View.GONE
                            bbs_pic.setOnClickListener {
                                stepToPicView(0, detail.imgurl as ArrayList<String>)
                            }
                            bbs_pic2.setOnClickListener {
                                stepToPicView(1, detail.imgurl as ArrayList<String>)
                            }
                        }
                        1 -> {
                            Glide.with(this@FeedbackDetailActivity).load(detail.imgurl[0]).into(findViewById<ImageView>(R.id.bbs_pic))
                            layout_pic.visibility = View.GONE
                            bbs_pic.setOnClickListener {
                                stepToPicView(0, detail.imgurl as ArrayList<String>)
                            }
                        }
                    }
                }else{
                    // With a video, bbs_pic is reused as the preview and play button, and only the
                    // first entry of videourl is shown or played.
                    layout_pic.visibility = View.GONE
                    setVideoImage(findViewById(R.id.bbs_pic), detail.videourl[0])
                    bbs_pic.setOnClickListener{
                        val intent = Intent(this@FeedbackDetailActivity, VideoPlayActivity::class.java)
                        intent.putExtra("url", detail.videourl[0])
                        startActivity(intent)
                    }

                }
            }
        }
        // The listener is wrapped in a ProgressSubscriber bound to this activity, and the request
        // is keyed by feedbackId; the result reaches the screen only through the listener's
        // onNext.
        HttpUtil.getInstance().getFeedbackDetail(ProgressSubscriber(listener, this), feedbackId)
    }

    /**
     * Puts the whole URL list under "imgs" and the start position under "index" for
     * BbsPicActivity; each caller in this class passes a slot number below the list size.
     */
    fun stepToPicView(index: Int, imgs: ArrayList<String>) {
        val intent = Intent(this, BbsPicActivity::class.java)
        val bundle = Bundle()
        bundle.putStringArrayList("imgs", imgs)
        bundle.putInt("index", index)
        intent.putExtras(bundle)
        startActivity(intent)

    }
    /**
     * Returns at once; the preview appears in imageView only after the frame has been fetched on
     * the background thread.
     */
    fun setVideoImage(imageView: ImageView, url: String){

        val observer = object : Observer<Bitmap> {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
            }

            // If the frame cannot be read, bit is null and setImageBitmap(null) leaves the view
            // with no bitmap.
            override fun onNext(bit: Bitmap?) {
                imageView.setImageBitmap(bit)
            }
        }

        // The frame is grabbed off the main thread and shown on it
        Observable.create(Observable.OnSubscribe<Bitmap> { subscriber ->
            subscriber.onNext(getNetVideoBitmap(url))
            // Completes after a single onNext, so the observer gets exactly one value per call,
            // null or not.
            subscriber.onCompleted()
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    // Takes a frame of the remote video as its preview, or null if the source is rejected
    private fun getNetVideoBitmap(videoUrl: String): Bitmap? {
        var bitmap: Bitmap? = null
        // Each call makes its own retriever, and the finally block releases it whether or not
        // reading succeeded.
        val retriever = MediaMetadataRetriever()
        try {
            // The overload with a header map is the one for network sources; an empty map adds no
            // request headers.
            retriever.setDataSource(videoUrl, HashMap())
            // Uses the no-argument frame getter, so the retriever picks which frame serves as the
            // preview.
            bitmap = retriever.frameAtTime
        } catch (e: IllegalArgumentException) {
            // Only IllegalArgumentException is caught here, and bitmap then stays null for the
            // caller.
            e.printStackTrace()
        } finally {
            retriever.release()
        }
        return bitmap
    }
}
