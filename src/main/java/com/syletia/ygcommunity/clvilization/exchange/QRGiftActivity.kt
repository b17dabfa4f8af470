/*
 * Shows a gift's name and redemption address from the intent, plus a 300 by 300 QR code. The code
 * encodes, as JSON, the current user id, the gift id, the gift type and the current time in
 * seconds. generateBitmap turns the ZXing bit matrix into a pixel array and then a bitmap,
 * returning null if encoding fails, which leaves the image view empty.
 */
package com.syletia.ygcommunity.clvilization.exchange

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import com.alibaba.fastjson.JSON
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.Entry.QRGift
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.YGApplication
import kotlinx.android.synthetic.main.activity_qrgift.*
import java.util.Date

class QRGiftActivity : BaseActivity() {
    private lateinit var app: YGApplication

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrgift)
        app = application as YGApplication
        img_finish.setOnClickListener {
            finish()
        }
        name.text = intent.getStringExtra("name")
        address.text = "兑换地址："+intent.getStringExtra("address")
        val data = QRGift()
        data.user_id = app.user.user_id
        // A missing gift_id becomes an empty string, and a missing type becomes 0.
        data.gift_id = intent.getStringExtra("gift_id") ?: ""
        data.type = intent.getIntExtra("type",0)
        // Dividing milliseconds by 1000 gives whole Unix seconds.
        data.stime = Date().time/1000
        val json = JSON.toJSONString(data)
        img_qr.setImageBitmap(generateBitmap(json, 300, 300))
    }

    private fun generateBitmap(content:String,width:Int,height:Int):Bitmap?{
        val qrCodeWriter = QRCodeWriter()
        val encodeHintType:MutableMap<EncodeHintType, Any> = mutableMapOf()
        encodeHintType[EncodeHintType.CHARACTER_SET] = "utf-8"
        try {
            val encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, encodeHintType)
            val pixels = IntArray(width*height)
            for (i in 0..height - 1) {
                for (j in 0..width - 1) {
                    if (encode.get(j, i)) {
                        // Pixels are stored row by row, so column j of row i sits at i*width+j;
                        // with width 300, j=5 and i=2 give index 605. Set modules become black and
                        // clear ones white.
                        pixels[i * width + j] = 0x00000000
                    } else {
                        pixels[i * width + j] = 0xffffffff.toInt()
                    }
                }
            }
            return Bitmap.createBitmap(pixels, 0, width, width, height,
                    Bitmap.Config.RGB_565)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return null
    }
}
