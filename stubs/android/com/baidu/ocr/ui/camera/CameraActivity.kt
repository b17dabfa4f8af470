// Stand-in for the Baidu OCR SDK's camera screen (com.baidu.ocr.ui.camera.CameraActivity): instead of the camera,
// the user chooses a picture file, which is copied to the output path.
package com.baidu.ocr.ui.camera

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import java.io.File

class CameraActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val choose = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
        try {
            startActivityForResult(choose, REQUEST_CODE_PICK)
        } catch (e: ActivityNotFoundException) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picture = data?.data
        val outputPath = intent.getStringExtra(KEY_OUTPUT_FILE_PATH)
        if (requestCode == REQUEST_CODE_PICK && resultCode == RESULT_OK && picture != null && outputPath != null) {
            try {
                val output = File(outputPath)
                output.parentFile?.mkdirs()
                contentResolver.openInputStream(picture)!!.use { input -> output.outputStream().use { input.copyTo(it) } }
                setResult(RESULT_OK, Intent().putExtra(KEY_CONTENT_TYPE, intent.getStringExtra(KEY_CONTENT_TYPE)))
            } catch (e: Exception) {
                setResult(RESULT_CANCELED)
            }
        }
        finish()
    }

    companion object {
        const val KEY_OUTPUT_FILE_PATH = "outputFilePath"
        const val KEY_CONTENT_TYPE = "contentType"
        /**
         * This stub reads neither native flag and runs no on-device quality check, whereas the
         * SDK's camera screen uses them to switch its local check on.
         */
        const val KEY_NATIVE_ENABLE = "nativeEnable"
        const val KEY_NATIVE_MANUAL = "nativeEnableManual"
        const val CONTENT_TYPE_ID_CARD_FRONT = "IDCardFront"
        const val CONTENT_TYPE_ID_CARD_BACK = "IDCardBack"
        private const val REQUEST_CODE_PICK = 1
    }
}
