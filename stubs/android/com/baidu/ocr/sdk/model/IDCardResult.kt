// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.IDCardResult): the fields read from an ID card.
package com.baidu.ocr.sdk.model

class IDCardResult(
    val name: String,
    val gender: String,
    val ethnic: String,
    val birthday: String,
    val address: String,
    val idNumber: String
)
