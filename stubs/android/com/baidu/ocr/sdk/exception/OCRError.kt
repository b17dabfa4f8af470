// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.exception.OCRError).
package com.baidu.ocr.sdk.exception

class OCRError(message: String, cause: Throwable? = null) : Exception(message, cause)
