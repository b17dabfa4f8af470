// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.OCR). No cloud service can be reached, so the token is made
// here and an ID card is read from an image file that holds its fields as UTF-8 text lines:
// name=..., gender=..., ethnic=..., birthday=..., address=..., idNumber=...
package com.baidu.ocr.sdk

import android.content.Context
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import java.util.UUID

class OCR private constructor() {
    private var accessToken: AccessToken? = null

    fun initAccessTokenWithAkSk(listener: OnResultListener<AccessToken>, context: Context, ak: String, sk: String) {
        val token = AccessToken(UUID.nameUUIDFromBytes((ak + ":" + sk).toByteArray()).toString())
        accessToken = token
        listener.onResult(token)
    }

    fun getLicense(): String = accessToken?.accessToken ?: ""

    fun recognizeIDCard(param: IDCardParams, listener: OnResultListener<IDCardResult>) {
        if (accessToken == null) return listener.onError(OCRError("The access token is not initialised"))
        val fields = HashMap<String, String>()
        try {
            param.imageFile!!.forEachLine(Charsets.UTF_8) { line ->
                val at = line.indexOf('=')
                if (at > 0) fields[line.substring(0, at).trim()] = line.substring(at + 1).trim()
            }
        } catch (e: Exception) {
            return listener.onError(OCRError("The image cannot be read", e))
        }
        val idNumber = fields["idNumber"] ?: return listener.onError(OCRError("No ID card found in the image"))
        listener.onResult(
            IDCardResult(
                fields["name"] ?: "", fields["gender"] ?: "", fields["ethnic"] ?: "",
                fields["birthday"] ?: "", fields["address"] ?: "", idNumber
            )
        )
    }

    companion object {
        private val instance = OCR()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
