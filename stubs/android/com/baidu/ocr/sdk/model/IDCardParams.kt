// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.IDCardParams): what to recognise.
package com.baidu.ocr.sdk.model

import java.io.File

class IDCardParams {
    var imageFile: File? = null
    var idCardSide: String? = null
    var isDetectDirection = false
    var imageQuality = 20

    companion object {
        const val ID_CARD_SIDE_FRONT = "front"
        const val ID_CARD_SIDE_BACK = "back"
    }
}
