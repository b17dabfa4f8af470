// Stand-in for SmartMediaPicker (me.bzcoder.mediapicker.SmartMediaPicker): picks pictures or videos through the
// system's document picker and hands back local file paths.
package me.bzcoder.mediapicker

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.zhihu.matisse.engine.impl.GlideEngine
import me.bzcoder.mediapicker.config.MediaPickerEnum
import java.io.File
import java.net.URLConnection

class SmartMediaPicker private constructor(
    private val activity: Activity,
    private val maxImageSelectable: Int,
    private val maxVideoSelectable: Int
) {
    fun show() {
        val mimeTypes = ArrayList<String>()
        if (maxImageSelectable > 0) mimeTypes.add("image/*")
        if (maxVideoSelectable > 0) mimeTypes.add("video/*")
        selectable = intArrayOf(maxImageSelectable, maxVideoSelectable)
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxImageSelectable + maxVideoSelectable > 1)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * The system picker applies the counts and the kinds of media; the size, length, camera and display
     * options belong to the real picker's own screens and are taken without effect.
     */
    class Builder(private val activity: Activity) {
        private var maxImageSelectable = 1
        private var maxVideoSelectable = 1

        fun withMaxImageSelectable(count: Int): Builder {
            maxImageSelectable = count
            return this
        }

        fun withMaxVideoSelectable(count: Int): Builder {
            maxVideoSelectable = count
            return this
        }

        fun withCountable(countable: Boolean) = this
        fun withMaxVideoLength(milliseconds: Int) = this
        fun withMaxVideoSize(megabytes: Int) = this
        fun withMaxHeight(height: Int) = this
        fun withMaxWidth(width: Int) = this
        fun withMaxImageSize(size: Int) = this
        fun withImageEngine(engine: GlideEngine) = this
        fun withIsMirror(mirror: Boolean) = this
        fun withMediaPickerType(type: MediaPickerEnum) = this

        fun build() = SmartMediaPicker(activity, maxImageSelectable, maxVideoSelectable)
    }

    companion object {
        const val REQUEST_CODE = 0x2A1

        /** Image and video counts of the last picker shown. */
        private var selectable = intArrayOf(Int.MAX_VALUE, Int.MAX_VALUE)

        @JvmStatic
        fun builder(activity: Activity) = Builder(activity)

        /**
         * The chosen files' paths, all of the first one's kind (pictures or a video) and no more than allowed;
         * null for another request or a cancelled one.
         */
        @JvmStatic
        fun getResultData(context: Context, requestCode: Int, resultCode: Int, data: Intent?): List<String>? {
            if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) return null
            val uris = ArrayList<Uri>()
            val clip = data.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
            } else {
                data.data?.let { uris.add(it) }
            }
            val paths = uris.mapNotNull { toPath(context, it) }
            if (paths.isEmpty()) return paths
            val video = isVideo(paths[0])
            return paths.filter { isVideo(it) == video }.take(selectable[if (video) 1 else 0])
        }

        @JvmStatic
        fun getFileType(path: String): String? = URLConnection.guessContentTypeFromName(path)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substringAfterLast('.', "").lowercase())

        /** The video's first frame, or null when it cannot be read. */
        @JvmStatic
        fun getVideoPhoto(path: String?): Bitmap? {
            if (path == null) return null
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(path)
                retriever.getFrameAtTime(0)
            } catch (e: Exception) {
                null
            } finally {
                try {
                    retriever.release()
                } catch (e: Exception) {
                }
            }
        }

        private fun isVideo(path: String) = getFileType(path)?.startsWith("video/") == true

        /** A file Uri's own path; any other Uri is copied into the cache folder under its display name. */
        private fun toPath(context: Context, uri: Uri): String? {
            if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
            val resolver = context.contentResolver
            return try {
                val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null }
                    ?: ("media." + MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)))
                val file = File(context.cacheDir, System.nanoTime().toString() + "_" + name.replace('/', '_'))
                resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                file.path
            } catch (e: Exception) {
                null
            }
        }
    }
}
