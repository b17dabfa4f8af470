/*
 * Shows the family/civilization hub: a notice banner loaded once when the screen is created, plus
 * tiles that open related screens. The user's authentication state is fetched again on every
 * resume and on pull-to-refresh, and that response changes the name label and the tile click
 * handlers. The state code is also kept in fmstate, which the member tile checks when it is
 * tapped. Until a state-2 response arrives, the score and submit tiles only show a toast asking
 * the user to complete real-name authentication first.
 */
package com.syletia.ygcommunity.Activity.Server

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.syletia.ygcommunity.Activity.BaseWebActivity
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.Entry.AuthStatus
import com.syletia.ygcommunity.Entry.HomeNotice
import com.syletia.ygcommunity.Entry.NewsItem
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.YGApplication
import com.syletia.ygcommunity.clvilization.FamilyNewsActivity
import com.syletia.ygcommunity.clvilization.RuleActivity
import com.syletia.ygcommunity.clvilization.black.BlackActivity
import com.syletia.ygcommunity.clvilization.exchange.GoodsListActivity
import com.syletia.ygcommunity.clvilization.personal.AuthenticationActivity
import com.syletia.ygcommunity.clvilization.personal.FamilyMemberActivity
import com.syletia.ygcommunity.clvilization.personal.PersonalActivity
import com.syletia.ygcommunity.clvilization.personal.StatusActivity
import com.syletia.ygcommunity.clvilization.red.RedActivity
import com.syletia.ygcommunity.clvilization.score.MyScoreActivity
import com.syletia.ygcommunity.clvilization.score.ScoreRankActivity
import com.syletia.ygcommunity.httpUtil.HttpUtil
import com.syletia.ygcommunity.httpUtil.ProgressSubscriber
import com.syletia.ygcommunity.httpUtil.SubscriberOnNextListener
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader
import org.jetbrains.anko.startActivity
import rx.Subscriber

class FamilyActivity: BaseActivity(),
    View.OnClickListener {
    /**
     * Assigned in onCreate, which runs before onResume, so getAuthStatus can read app.user and
     * call setStatus without hitting an uninitialised lateinit.
     */
    private lateinit var app: YGApplication

    /**
     * Holds the last state code received from the server; it stays 0 until a response arrives, and
     * a null response leaves it unchanged.
     */
    var fmstate = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family)

        app = (application as YGApplication)

        // The banner notices are requested only once per creation, while the auth status is
        // requested in onResume so it reflects changes made on other screens.
        getNotice()
        val finish = findViewById<ImageView>(R.id.img_finish)
        finish.setOnClickListener(this)

        val rule = findViewById<RelativeLayout>(R.id.layout_rule)
        rule.setOnClickListener(this)

        val score = findViewById<RelativeLayout>(R.id.layout_raking)
        score.setOnClickListener(this)

        // Pull-to-refresh only re-requests the auth status; the spinner is stopped in both onNext
        // and onError of that request.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener { getAuthStatus()}

        //点击积分分享红榜
        findViewById<RelativeLayout>(R.id.layout_red).setOnClickListener {
            startActivity<RedActivity>()
        }
        //点击积分曝光黑榜
        findViewById<RelativeLayout>(R.id.layout_black).setOnClickListener {
            startActivity<BlackActivity>()
        }

        // This is the default handler, which a state-2 auth response replaces with one that opens
        // the score screen.
        findViewById<RelativeLayout>(R.id.layout_score).setOnClickListener {
            Toast.makeText(this, "请先进行实名认证", Toast.LENGTH_LONG).show()
        }

        findViewById<RelativeLayout>(R.id.layout_member).setOnClickListener {
            // The check reads fmstate at tap time, so it follows the latest response; only state 2
            // opens the member list.
            if (fmstate == 2){
                startActivity<FamilyMemberActivity>()
            }else{
                Toast.makeText(this, "请先进行实名认证", Toast.LENGTH_LONG).show()
            }
        }

        findViewById<RelativeLayout>(R.id.layout_exchange).setOnClickListener {
            startActivity<GoodsListActivity>("market" to true)
        }

        // This is also a default handler; a state-2 response replaces it with one that opens the
        // declaration web page.
        findViewById<RelativeLayout>(R.id.layout_submit).setOnClickListener {

            Toast.makeText(this, "请先进行实名认证", Toast.LENGTH_LONG).show()
        }
    }

    override fun onResume() {
        super.onResume()
        getAuthStatus()

    }

    /**
     * Only the three views registered with this listener reach here; the other tiles use their own
     * lambdas.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.img_finish ->{
                finish()
            }
            R.id.layout_rule ->{
                startActivity<RuleActivity>()
            }
            R.id.layout_raking ->{
                startActivity<ScoreRankActivity>()
            }
        }
    }

    private fun getNotice(){
        val subscriberOnNextListener = SubscriberOnNextListener<List<HomeNotice>> { notices ->
            Log.i("getNotice", JSON.toJSONString(notices))
            // imageList, noticeList and notices are parallel lists, so banner position i maps back
            // to notices[i] in the click listener below.
            val imageList = ArrayList<String>()
            val noticeList = ArrayList<String>()
            for (notice in notices) {
                imageList.add(notice.tpicsurl)
                noticeList.add(notice.title)
            }

            // The banner advances every 3000 ms, and each slide's title is taken from the notice
            // list.
            findViewById<Banner>(R.id.banner)
                .setImages(imageList)
                .setDelayTime(3000)
                .setBannerTitles(noticeList) //设置标题集合
                .setBannerStyle(5)
                .setImageLoader(object : ImageLoader() {
                    // path is one of the picture URL strings from imageList; if loading fails, the
                    // error mipmap is shown instead.
                    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                        Glide.with(this@FamilyActivity).load(path.toString())
                            .error(R.mipmap.pic_loading_error)
                            .centerCrop().into(imageView)
                    }

                })
                .setOnBannerListener { position ->
                    val intent = Intent(this@FamilyActivity, FamilyNewsActivity::class.java)
                    val bundle = Bundle()
                    // The notice at the clicked position is converted to a NewsItem and passed as
                    // a Serializable extra for FamilyNewsActivity to read.
                    bundle.putSerializable("newsItem",NewsItem.NoticeToBean(notices[position]))
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                .start()
        }
        HttpUtil.getInstance().getNotice(ProgressSubscriber(subscriberOnNextListener, this))
    }

    private fun getAuthStatus(){
        // This uses a plain Subscriber rather than ProgressSubscriber, so no progress indicator is
        // shown; the refresh spinner is the only feedback.
        val subscriber = object : Subscriber<AuthStatus>() {
            override fun onNext(t: AuthStatus?) {
                // finishRefresh is called on every response, including those started from onResume
                // rather than by a pull.
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                Log.i("getAuthStatus", JSON.toJSONString(t))
                if (t != null){
                    fmstate = t.state
                    // States 0, 1 and 3 show the unauthenticated label and rebind the ID tile to a
                    // different screen; any other value still updates fmstate but leaves the views
                    // as they were.
                    when(t.state){
                        0 ->{

                            findViewById<TextView>(R.id.name).text = "未认证"
                            findViewById<RelativeLayout>(R.id.layout_id).setOnClickListener {
                                startActivity<AuthenticationActivity>()
                            }
                        }
                        1 ->{

                            findViewById<TextView>(R.id.name).text = "未认证"
                            findViewById<RelativeLayout>(R.id.layout_id).setOnClickListener {
                                // fail=false together with the server's type text tells
                                // StatusActivity this is state 1, not the failed case (state 3,
                                // fail=true).
                                startActivity<StatusActivity>("fail" to false,"message" to t.type)
                            }
                        }
                        2 ->{

                            // Only the authenticated state is stored on the application object.
                            app.setStatus(t)
                            // A null name becomes an empty label instead of leaving the previous
                            // text.
                            findViewById<TextView>(R.id.name).text = t.xm ?: ""
                            findViewById<RelativeLayout>(R.id.layout_id).setOnClickListener {
                                startActivity<PersonalActivity>(
                                    "name" to t.xm,
                                    "nation" to t.mz,
                                    "sex" to t.xb,
                                    "birth" to t.csrq,
                                    "address" to t.sfdz,
                                    "idCard" to t.sfzh,
                                    "garden" to t.yq,
                                    "building" to t.zd,
                                    "house" to t.fh,
                                    "phone" to t.lxdh
                                )
                            }

                            // These two bindings replace the toast-only handlers set in onCreate;
                            // no other branch restores those handlers.
                            findViewById<RelativeLayout>(R.id.layout_score).setOnClickListener {
                                startActivity<MyScoreActivity>()
                            }

                            findViewById<RelativeLayout>(R.id.layout_submit).setOnClickListener {

                                // The ID value is read from the t captured by this response at the
                                // moment of the tap.
                                val id = t.sfzh
                                startActivity<BaseWebActivity>(
                                    "url" to "https://portal.example/index.php/Home/Declare/self_declare?idcard=$id",
                                    "title" to "申报事迹"
                                )
                            }
                        }
                        3 ->{
                            findViewById<TextView>(R.id.name).text = "未认证"
                            findViewById<RelativeLayout>(R.id.layout_id).setOnClickListener {
                                startActivity<StatusActivity>("fail" to true,"message" to t.type)
                            }
                        }
                    }
                }


            }

            // On failure the spinner is stopped and a toast is shown; fmstate and the existing
            // click handlers keep their previous values.
            override fun onError(e: Throwable?) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                Toast.makeText(this@FamilyActivity, "获取失败", Toast.LENGTH_LONG).show()
                Log.i("error",e.toString())
            }

            override fun onCompleted() {
            }

        }
        // The request is keyed by the logged-in user's id from the application object.
        HttpUtil.getInstance().getAuthStatus(subscriber, app.user.user_id)
    }
}
