/*
 * Shows the people listed for one house and opens a detail screen for the one the user taps. On
 * start, the activity reads its intent extras and starts a pull-to-refresh, whose listener calls
 * getHouseQuery with the "fwpk" value and the current user's id. The response's syxx and ldrk
 * lists are merged into totalList, and a new MyAdapter is bound to the list view. Tapping a row
 * opens HouseInfoActivity with that row's sfzh and empty strings for the other extras. getHouse
 * does the same fetch through a ProgressSubscriber.
 */
package com.syletia.ygcommunity.grid.house

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.syletia.ygcommunity.Entry.HomeList
import com.syletia.ygcommunity.Entry.HouseQuery
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.Util.StatusBarUtil
import com.syletia.ygcommunity.YGApplication
import com.syletia.ygcommunity.httpUtil.HttpUtil
import com.syletia.ygcommunity.httpUtil.ProgressSubscriber
import com.syletia.ygcommunity.httpUtil.SubscriberOnNextListener

import kotlinx.android.synthetic.main.activity_home_list.*

import org.jetbrains.anko.startActivity

import rx.Subscriber

class HomeListActivity : AppCompatActivity() {
    /**
     * This list is replaced, not cleared, on each response, and the click listener reads it when
     * tapped, so positions always index the latest merged list.
     */
    var totalList: MutableList<HouseQuery>  = ArrayList()
    private var nametext:String = ""
    lateinit var adapter:MyAdapter
    private  var app:YGApplication? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_list)
        app=this.application as YGApplication
        // The activity must be started with a "fwpk" extra, because assigning a missing extra to
        // this non-null String throws.
        nametext =intent.getStringExtra("fwpk")
        homeText.setText(intent.getStringExtra("name"))
        StatusBarUtil.setColor(this, resources.getColor(R.color.refresh_color),0)
        pic_back.setOnClickListener { finish() }
        text_back.setOnClickListener { finish() }
        // The listener is set before autoRefresh, so the first load goes through the same path as
        // a manual pull.
        refresh.setOnRefreshListener { getHouseQuery(nametext)  }
        refresh.autoRefresh()
        // No paging: loading more just ends the load animation
        refresh.setOnLoadMoreListener { refresh.finishLoadMore() }
    }



    /**
     * Rows are rebuilt only in onNext; onError leaves the previous list on screen.
     */
    private fun getHouseQuery(name:String){
        // An error is shown and ends the refresh, so the list can be pulled again.
        val subscriber = object : Subscriber<HomeList>(){
            override fun onCompleted() {

            }

            override fun onError(e: Throwable?) {
                Log.i("error",e.toString())
                Toast.makeText(this@HomeListActivity, "获取失败", Toast.LENGTH_LONG).show()
                refresh.finishRefresh()
            }

            // The response must not be null, since bean!! throws; a null syxx or ldrk is just
            // skipped.
            override fun onNext(bean: HomeList?) {
                refresh.finishRefresh()
                refresh.finishLoadMore()
                // For example, 2 syxx entries and 3 ldrk entries give 5 rows, with positions 0–1
                // from syxx and 2–4 from ldrk.
                totalList= ArrayList()
                bean!!.syxx?.forEach {
                  totalList.add(it)
                }
                bean!!.ldrk?.forEach {
                    totalList.add(it)
                }
                // Each response gets a new adapter rather than an update to the old one's data.
                adapter= MyAdapter(totalList,this@HomeListActivity)
                list.adapter = adapter
                list.setOnItemClickListener { parent, view, position, id ->
                    this@HomeListActivity.startActivity<HouseInfoActivity>("sfzh" to totalList[position].sfzh,"hjh" to "","hjxx" to "","hjsh" to "","hjs" to "","hjq" to "","hjx" to "")
                }

            }

        }
        HttpUtil.getInstance().getHomeList(subscriber,name,app!!.user.user_id)
    }

    /**
     * Here the merge happens before the refresh ends, and syxx and ldrk are iterated without null
     * checks, so both must be present in the response.
     */
    private fun getHouse(name:String){
        val listener= object : SubscriberOnNextListener<HomeList>{
            override fun onNext(bean: HomeList?) {
                totalList= ArrayList()
                bean!!.syxx.forEach {
                    totalList.add(it)
                }
                bean!!.ldrk.forEach {
                    totalList.add(it)
                }
                refresh.finishRefresh()
                refresh.finishLoadMore()
                adapter= MyAdapter(totalList,this@HomeListActivity)
                list.adapter = adapter
                list.setOnItemClickListener { parent, view, position, id ->
                    this@HomeListActivity.startActivity<HouseInfoActivity>("sfzh" to totalList[position].sfzh,"hjh" to "","hjxx" to "","hjsh" to "","hjs" to "","hjq" to "","hjx" to "")
                }
            }

        }
        HttpUtil.getInstance().getHomeList(ProgressSubscriber(listener,this,"加载中"),name,app!!.user.user_id)
    }

    /**
     * Backs the list view with the merged entries, using each position as its item id.
     */
    class MyAdapter( var data:List<HouseQuery>, val context: Context):BaseAdapter(){


        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            var holder:ViewHolder
            // A new row is inflated and its holder is cached in the tag. A recycled row gets its
            // holder back from that tag, which skips the view lookups.
            if (convertView==null){
                view = LayoutInflater.from(context).inflate(R.layout.itme_house_query,parent,false)
                holder = ViewHolder(view)
                view.tag = holder
            }else holder = convertView.tag as ViewHolder
            holder.name.text = data[position].xm
            holder.number.text = data[position].sfzh
            holder.address.text = data[position].xb

            // An xb of exactly "男" selects pic_house_man. Any other value, including null, selects
            // pic_house_woman.
            if (data[position].xb=="男")holder.sex?.setImageResource(R.mipmap.pic_house_man)
            else holder.sex?.setImageResource(R.mipmap.pic_house_woman)
            return view!!
        }

        override fun getItem(position: Int): Any = data[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getCount(): Int = data.size



        /**
         * Finds the row's four child views once, when the row is inflated.
         */
        inner class ViewHolder(view: View){
            val name: TextView = view.findViewById(R.id.name)
            val number:TextView = view.findViewById(R.id.number)
            val address:TextView = view.findViewById(R.id.address)
            val sex:ImageView = view.findViewById(R.id.sex)
        }
    }
}
