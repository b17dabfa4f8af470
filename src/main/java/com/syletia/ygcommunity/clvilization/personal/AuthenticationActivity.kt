/*
 * Drives an identity form: the user scans the front of an ID card with the Baidu OCR camera or
 * types the number, and an 18-character number triggers a server lookup that fills the personal
 * fields, falling back to the OCR result. A refresh fetches a list of Building records, and three
 * chained pickers then choose garden, building and door. Each pick rebuilds the next picker from
 * the chosen index. A phone number can request an SMS code, which starts a countdown on the send
 * button. Confirming the dialog collects every field, checks them in a fixed order and posts them,
 * then opens StatusActivity and closes.
 */
package com.syletia.ygcommunity.clvilization.personal

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.baidu.ocr.ui.camera.CameraNativeHelper
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.Entry.Building
import com.syletia.ygcommunity.Entry.HouseInfo
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.Util.CountDown
import com.syletia.ygcommunity.Util.FileUtil
import com.syletia.ygcommunity.YGApplication
import com.syletia.ygcommunity.httpUtil.HttpUtil
import com.syletia.ygcommunity.httpUtil.ProgressSubscriber
import com.syletia.ygcommunity.httpUtil.SubscriberOnNextListener

import java.io.File

import kotlinx.android.synthetic.main.activity_authentication.*

import org.jetbrains.anko.startActivity

import rx.Subscriber

/**
 * Serves as its own click listener; onClick dispatches on the view id to the pickers, the scanner,
 * the SMS sender and the submit dialog.
 */
class AuthenticationActivity : BaseActivity(),View.OnClickListener {
        /**
         * The three picker branches share one rule. While list_data is null the buildings have not
         * been loaded, or the last load failed, so a tap starts a refresh, whose listener calls
         * getBuilding. Once the list is loaded, the tap shows the matching picker.
         */
        override fun onClick(v: View?) {
                when(v?.id) {
                        R.id.garden -> {

                                if (list_data == null) {
                                        this.refresh.autoRefresh()
                                } else {
                                        gardenPicker?.show()
                                }
                        }
                        R.id.building -> {
                                if (list_data == null) {
                                        this.refresh.autoRefresh()
                                } else {
                                        // buildingPicker is built only after a garden is picked,
                                        // and housePicker only after a building, so before that
                                        // the ?. call shows nothing.
                                        buildingPicker?.show()
                                }
                        }
                        R.id.house -> {
                                if (list_data == null) {
                                        this.refresh.autoRefresh()
                                } else {
                                        housePicker?.show()
                                }
                        }
                        R.id.btn_scanner -> {
                                startScanner()
                        }
                        R.id.btn_complete -> {
                                val alert = AlertDialog.Builder(this).setTitle("提示")
                                        .setMessage("确认信息正确无误？")
                                        .setPositiveButton("确定", { di, i ->
                                                val name = this.name.text.toString().trim()
                                                val sex = this.sex.text.toString().trim()
                                                val nation = this.nation.text.toString().trim()
                                                val birth = this.birth.text.toString().trim()
                                                val idCard = this.idCard.text.toString().trim()
                                                val address = this.address.text.toString().trim()
                                                // The location values come from the raw selections
                                                // kept in the *_select fields, not from the view
                                                // text, which carries an added suffix.
                                                val garden = this.garden_select
                                                val building = this.building_select
                                                val house = this.house_select
                                                val phone = this.phone.text.toString().trim()
                                                val code = this.code.text.toString().trim()
                                                val uid = app.user.user_id
                                                // type is null unless getHouseInfo received a server
                                                // record, in which case an empty string is sent.
                                                // submitAuthentication does all the field checks.
                                                submitAuthentication(name,sex,nation,birth,idCard,address,garden,building,house,phone,code,uid,type ?: "")
                                        })
                                        .setNegativeButton("取消", { di, i ->

                                        }).show()

                        }
                        R.id.send_identify -> {
                                // The number is validated inside send_ums, not here.
                                send_ums(phone.text.toString())
                        }
                }
        }

        /**
         * The garden picker is null until getBuilding's data arrives. Each lower picker is null
         * until the level above has been chosen, and each is rebuilt on every choice made above
         * it.
         */
        var buildingPicker: OptionsPickerView<Building.House>? = null
        var gardenPicker: OptionsPickerView<Building>? = null
        var housePicker: OptionsPickerView<Building.House.Door>? = null
        /**
         * Null means the buildings are not loaded yet; the picker clicks use this to decide
         * between refreshing and showing a picker.
         */
        var list_data: List<Building>? = null
        /**
         * Matches the request code that onActivityResult checks for the camera result.
         */
        private val REQUEST_CODE_CAMERA = 102
        /**
         * Holds the latest OCR result. getHouseInfo uses it to fill the form when the server has
         * no record. It stays null if the number was typed by hand.
         */
        private var idCardResult: IDCardResult? = null
        /**
         * Set from the server record in getHouseInfo and sent with the submission.
         */
        private var type:String? = null


        /**
         * setContentView must come first because the synthetic view properties below look up their
         * views in that layout. The OCR token request and the native camera init start
         * asynchronously. The listeners are wired next, and autoRefresh then starts the first
         * building load.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.activity_authentication)
                // app must be assigned before anything reads app.user (getHouseInfo, submit).
                app = this.getApplication() as YGApplication
                initAccessTokenWithAkSk()
                init()
                img_finish.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                                finish()
                        }

                })
                btn_scanner.setOnClickListener(this)
                send_identify.setOnClickListener(this)
                garden.setOnClickListener(this)
                building.setOnClickListener(this)
                house.setOnClickListener(this)
                btn_complete.setOnClickListener(this)
                idCard.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {

                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        // Fires on every edit, including the text that recIDCard sets, so a
                        // scanned 18-character number triggers the lookup at once. Each later edit
                        // that still leaves 18 characters sends another lookup.
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                val number=idCard.text.toString().trim()
                                if (number.length==18){
                                        // idCardResult may come from an earlier scan, or be null
                                        // if nothing was scanned.
                                        getHouseInfo(idCardResult,number)
                                }
                        }
                })
                // Every pull or autoRefresh reloads the building list and rebuilds the garden
                // picker.
                refresh.setOnRefreshListener(object :OnRefreshListener{
                        override fun onRefresh(refreshlayout: RefreshLayout?){
                                getBuilding()
                        }
                })
                refresh.autoRefresh()
        }

        /**
         * The output path given to the camera is the same FileUtil path that onActivityResult
         * reads back, so both must keep using getSaveFile. The content type is set to the front
         * side, which selects the front-side branch there.
         */
        private fun startScanner(){
                val intent = Intent(this, CameraActivity::class.java)
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, FileUtil.getSaveFile(this).absolutePath)
                intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE,true)
                intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL,true)
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT)
                startActivityForResult(intent, REQUEST_CODE_CAMERA)

        }


        /**
         * Sends the saved image to Baidu OCR for one card side. On success it stores the result
         * and writes its idNumber into the idCard field.
         */
        private fun recIDCard(idCardSide: String, filePath: String){
                val param = IDCardParams()
                param.imageFile =File(filePath)
                param.idCardSide = idCardSide
                param.isDetectDirection = true
                param.imageQuality = 20
                OCR.getInstance(this).recognizeIDCard(param,object :OnResultListener<IDCardResult>{
                        override fun onError(error: OCRError) {
                                // Errors are only logged, and the form stays as it was.
                                Log.i("recIDCard",JSON.toJSONString(error))
                        }

                        override fun onResult(result: IDCardResult?) {

                                if (result!=null){
                                        Log.i("IDCard",""+result.idNumber)
                                        // Assigned before the text is set, because setting the
                                        // text fires the watcher, which passes idCardResult to
                                        // getHouseInfo.
                                        idCardResult = result
                                        idCard.text = Editable.Factory.getInstance().newEditable(""+result.idNumber)
                                }else{
                                        Toast.makeText(this@AuthenticationActivity,"扫描失败",Toast.LENGTH_LONG).show()
                                }


                        }
                })
        }

        /**
         * Handles only a successful result for REQUEST_CODE_CAMERA that carries data. A missing or
         * unknown content type does nothing. The image is read from getSaveFile, not taken from
         * the intent.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                super.onActivityResult(requestCode, resultCode, data)
                if (resultCode==Activity.RESULT_OK&&requestCode==REQUEST_CODE_CAMERA&&data!=null){
                        var contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE)
                        var filePath =  FileUtil.getSaveFile(this).absolutePath
                        if (!TextUtils.isEmpty(contentType)){
                                if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT==contentType){
                                        recIDCard(IDCardParams.ID_CARD_SIDE_FRONT,filePath)
                                }else if(CameraActivity.CONTENT_TYPE_ID_CARD_BACK==contentType){
                                        recIDCard(IDCardParams.ID_CARD_SIDE_BACK,filePath)
                                }
                        }

                }
        }

        /**
         * Prepares the native camera helper with the OCR license; onDestroy releases it.
         */
        private fun init(){
                CameraNativeHelper.init(this, OCR.getInstance(this).getLicense(),
                        object :CameraNativeHelper.CameraNativeInitCallback{
                                override fun onError(errorCode: Int, e: Throwable?) {
                                        // retry native camera initialization on error code 11
                                        when(errorCode){
                                                11-> {
                                                        // Each retry is a new init call with the same
                                                        // license, repeated for as long as code 11 comes
                                                        // back. Other codes are ignored.
                                                        init()
                                                }
                                        }

                                }

                        }
                )
        }

        override fun onDestroy() {
                super.onDestroy()
                // Pairs with the CameraNativeHelper.init call in init().
                CameraNativeHelper.release()
        }

        /**
         * Requests the OCR access token with the key pair strings. The result arrives later and is
         * only logged; a failure only prints its stack trace.
         */
        private fun initAccessTokenWithAkSk(){
                OCR.getInstance(this).initAccessTokenWithAkSk(object:OnResultListener<AccessToken>{
                        override fun onResult(result: AccessToken) {
                                Log.i("initAccessTokenWithAkSk",result.accessToken)
                        }

                        override fun onError(error: OCRError) {
                                error.printStackTrace()

                        }

                },applicationContext,"YOUR_OCR_API_KEY","YOUR_OCR_SECRET_KEY")


        }

        /**
         * Asks the server for the record matching idCard and user_id. A non-null reply sets type
         * and fills name, sex, birth, nation and phone from the reply's xm, xb, csrq, mz and lxdh
         * fields, with null fields becoming empty text; address is left untouched. A null reply
         * falls back to the OCR result, which also fills address but not phone. If result is null
         * as well, nothing changes.
         */
        private fun getHouseInfo(result: IDCardResult?, idCard: String) {
                val onNext = object : SubscriberOnNextListener<HouseInfo> {
                        override fun onNext(data: HouseInfo?) {
                                Log.i("getHouseInfo",JSON.toJSONString(data))
                                if (data != null) {
                                        type = data.type
                                        name.text = Editable.Factory.getInstance().newEditable(data.xm ?: "")
                                        sex.text = Editable.Factory.getInstance().newEditable(data.xb ?: "")
                                        birth.text = Editable.Factory.getInstance().newEditable(data.csrq ?: "")
                                        nation.text = Editable.Factory.getInstance().newEditable(data.mz ?: "")
                                        phone.text = Editable.Factory.getInstance().newEditable(data.lxdh ?: "")
                                }else run {
                                        if (result != null) {
                                                name.text = Editable.Factory.getInstance().newEditable(result.name.toString())
                                                sex.text = Editable.Factory.getInstance().newEditable(result.gender.toString())
                                                birth.text = Editable.Factory.getInstance().newEditable(result.birthday.toString())
                                                nation.text = Editable.Factory.getInstance().newEditable(result.ethnic.toString())
                                                address.text = Editable.Factory.getInstance().newEditable(result.address.toString())
                                        }
                                }
                        }
                }
                HttpUtil.getInstance().getHouseInfo(ProgressSubscriber(onNext, this, "查询中"), idCard,app.user.user_id)
        }


        /**
         * The starting value handed to CountDown. The handler shows whatever value it receives,
         * followed by s.
         */
        private val second = 60

        /**
         * Rejects an empty number, or one that is not exactly 11 characters, with a toast and
         * sends nothing. A 10-digit entry, for example, stops at the length check. The countdown
         * starts only after the server reports success.
         */
        private fun send_ums(phone: String) {
                if ("" == phone) {
                        Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_LONG).show()
                        return
                } else if (phone.length != 11) {
                        Toast.makeText(this, "手机号码长度不正确", Toast.LENGTH_LONG).show()
                        return
                }
                val listener = object : SubscriberOnNextListener<String> {
                        override fun onNext(data: String?) {
                                countdown()
                                Toast.makeText(this@AuthenticationActivity, "发送成功", Toast.LENGTH_LONG).show()
                        }
                }
                HttpUtil.getInstance().send_ums(ProgressSubscriber(listener, this, "发送中"), phone)
        }

        @SuppressLint("HandlerLeak")
        private val handler = object : Handler() {
                override fun handleMessage(msg: Message) {
                        if (msg.what == 0x123) {
                                // Message 0x123 carries the remaining value under the key time.
                                // This local shadows the second field.
                                val second = msg.data.getInt("time")
                                send_identify.text = "$second" + "s"
                        } else if (msg.what == 801) {
                                // countdown finished
                                send_identify.text = "发送验证码"
                                // This is the only place that undoes the disable set in countdown.
                                send_identify.isClickable = true
                        }
                }
        }

        /**
         * Disables the button first so that a tap during the countdown does nothing. The handler
         * enables it again on message 801.
         */
        private fun countdown() {
                send_identify.isClickable = false
                val countDown = CountDown(second, handler)
                countDown.start()
        }

        /**
         * Loads the building list. onError ends the refresh spinner and leaves list_data as it
         * was, so while it is still null the picker taps keep starting refreshes.
         */
        private fun getBuilding() {
                val subscriber = object : Subscriber<List<Building>>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                                Log.i("error", e.toString())
                                Toast.makeText(this@AuthenticationActivity, "获取园区信息失败，请重新刷新！", Toast.LENGTH_LONG).show()
                                this@AuthenticationActivity.refresh.finishRefresh()
                        }

                        override fun onNext(data: List<Building>?) {
                                refresh.finishRefresh()
                                // The list is stored before the pickers are built because every
                                // picker listener reads list_data at selection time.
                                list_data = data
                                // The pickers nest three levels deep. Picking a garden builds
                                // buildingPicker from that garden's lh list, and picking a
                                // building builds housePicker from that building's fh list.
                                gardenPicker = OptionsPickerBuilder(this@AuthenticationActivity, object : OnOptionsSelectListener {
                                        override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                                                //返回的分别是三个级别的选中位置
                                                if (options1 != garden_index) {
                                                        // Worked case: with garden_index 0 and building 3
                                                        // chosen, picking garden 2 sets building_index and
                                                        // house_index to 0 and clears both selections, so
                                                        // the rebuilt building picker opens at its first
                                                        // entry. The very first pick also lands here,
                                                        // because garden_index starts at -1.
                                                        building_index = 0
                                                        house_index = 0
                                                        // The other garden's building and door are
                                                        // to be chosen again.
                                                        building_select = ""
                                                        house_select = ""
                                                        building.text = ""
                                                        house.text = ""
                                                }
                                                garden_index = options1
                                                // garden_index is stored before the building picker
                                                // is built, because that picker's listener reads it
                                                // again when a building is picked.
                                                garden_select = list_data!!.get(garden_index).yq
                                                garden.text = garden_select
                                                buildingPicker = OptionsPickerBuilder(this@AuthenticationActivity, object : OnOptionsSelectListener {
                                                        // The first parameter, named options2 here, is the
                                                        // position in this single-level picker.
                                                        override fun onOptionsSelect(options2: Int, option2: Int, options3: Int, v: View?) {
                                                                //返回的分别是三个级别的选中位置
                                                                if (options2 != building_index){
                                                                        // Likewise, a different building resets the door
                                                                        // from the previous building.
                                                                        house_index=0
                                                                        house_select = ""
                                                                        house.text = ""
                                                                }
                                                                building_index = options2
                                                                // building_select keeps the raw lh value for
                                                                // submission; only the label gets the suffix.
                                                                building_select = list_data!!.get(garden_index).lh.get(building_index).lh
                                                                building.text = building_select + "栋"
                                                                housePicker = OptionsPickerBuilder(this@AuthenticationActivity, object : OnOptionsSelectListener {
                                                                        override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                                                                                //返回的分别是三个级别的选中位置
                                                                                house_index = options1
                                                                                // Index chain: garden_index indexes list_data,
                                                                                // building_index indexes lh, and house_index indexes
                                                                                // fh.
                                                                                house_select = list_data!!.get(garden_index).lh[building_index].fh[house_index].fh
                                                                                house.text = house_select + "室"
                                                                        }
                                                                }).setOutSideCancelable(false)//点击外部不消失
                                                                        .setContentTextSize(25)
                                                                        .build()

                                                                housePicker!!.setPicker(list_data!!.get(garden_index).lh.get(building_index).fh)
                                                                // Reopens at the previous door position, or at 0
                                                                // after a reset above.
                                                                housePicker!!.setSelectOptions(house_index)
                                                                housePicker!!.setTitleText("请选择房号")


                                                        }
                                                }).setOutSideCancelable(false)//点击外部不消失
                                                        .setContentTextSize(25)
                                                        .build()

                                                // Only the buildings of the chosen garden are
                                                // offered.
                                                buildingPicker!!.setPicker(list_data!!.get(garden_index).lh)//二级选择器
                                                buildingPicker!!.setSelectOptions(building_index)
                                                buildingPicker!!.setTitleText("请选择楼号")

                                        }
                                }).setOutSideCancelable(false)//点击外部不消失
                                        .setContentTextSize(25)
                                        .build()
                                gardenPicker!!.setPicker(list_data)//一级选择器
                                // On the first build garden_index is still -1; later rebuilds keep
                                // the last choice.
                                gardenPicker!!.setSelectOptions(garden_index)
                                gardenPicker!!.setTitleText("请选择园区")
                        }

                }
                // The subscriber is passed directly, without ProgressSubscriber, so the refresh
                // header is the only progress shown.
                HttpUtil.getInstance().getBuilding(subscriber)
        }

        /**
         * Being lateinit, any read before onCreate assigns it throws.
         */
        private lateinit var app: YGApplication
        /**
         * Checks the fields in a fixed order and shows a toast for the first empty one only.
         * Nothing is sent until all eleven checked values are non-empty; uid and type are not
         * checked. On success it opens StatusActivity with fail set to false and a message, then
         * finishes this screen.
         */
        private fun submitAuthentication(name:String,sex:String,nation:String,birth:String,idCard:String,address:String,garden:String,building:String,house:String,phone:String,code:String,uid:String,type:String) {
                val listener = object : SubscriberOnNextListener<String> {
                        override fun onNext(data: String?) {
                                Log.i("submitAuthentication", data)
                                startActivity<StatusActivity>("fail" to false, "message" to "您的身份信息正在审核中，请等待…")
                                finish()
                        }
                }

                if (name=="") {
                        Toast.makeText(this,"请输入姓名",Toast.LENGTH_LONG).show()
                }else if (sex=="") {
                        Toast.makeText(this,"请输入性别",Toast.LENGTH_LONG).show()
                }else if (nation=="") {
                        Toast.makeText(this,"请输入名族",Toast.LENGTH_LONG).show()
                }else if (birth=="") {
                        Toast.makeText(this,"请输入出生日期",Toast.LENGTH_LONG).show()
                }else if (idCard==""){
                        Toast.makeText(this,"请输入身份证号码",Toast.LENGTH_LONG).show()
                }else if (address==""){
                        Toast.makeText(this,"请输入身份证地址",Toast.LENGTH_LONG).show()
                }else if (garden==""){
                        Toast.makeText(this,"请选择居住园区",Toast.LENGTH_LONG).show()
                }else if (building==""){
                        Toast.makeText(this,"请选择居住楼号",Toast.LENGTH_LONG).show()
                }else if (house==""){
                        Toast.makeText(this,"请选择居住房号",Toast.LENGTH_LONG).show()
                }else if (phone==""){
                        Toast.makeText(this,"请输入手机号码",Toast.LENGTH_LONG).show()
                }else if (code==""){
                        Toast.makeText(this,"请输入手机验证码",Toast.LENGTH_LONG).show()
                }else {
                        // code is sent as typed; it is not compared locally with anything.
                        HttpUtil.getInstance().submitAuthentication(ProgressSubscriber(listener, this, "提交中"), name, sex, nation, birth, idCard, address, garden, building, house, phone, code, uid, type)

                }

        }

        /**
         * An empty string means nothing has been chosen at that level; submitAuthentication
         * rejects empties.
         */
        var garden_select = ""
        var building_select = ""
        var house_select = ""
        /**
         * -1 means no choice yet. The picker listeners compare new positions against these to
         * decide whether to reset the levels below.
         */
        var garden_index = -1
        var building_index = -1
        var house_index = -1

}
