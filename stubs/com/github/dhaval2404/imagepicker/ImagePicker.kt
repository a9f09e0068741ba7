/*
 * Stand-in for ImagePicker (com.github.dhaval2404.imagepicker.ImagePicker): the library is not
 * served by any registry here. Written from the app's callers only: start() opens the system
 * image picker; the static readers turn the returned Intent into a file. No R class here: aapt
 * generates com.github.dhaval2404.imagepicker.R.
 */
package com.github.dhaval2404.imagepicker

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import java.io.File

/** Where the picked image comes from; this stand-in picks from the gallery only. */
enum class ImageProvider {
    GALLERY
}

class ImagePicker {

    companion object {
        /** Result code of a failed pick; getError reads the message. */
        const val RESULT_ERROR = 64

        private const val EXTRA_ERROR = "extra.error"

        /** Application context kept by start(), used to copy a content:// result into the cache. */
        private var appContext: Context? = null

        /** Content uris already copied, so getFilePath and getFile of one result give one file. */
        private val copies = HashMap<String, File>()

        @JvmStatic
        fun with(fragment: Fragment): Builder = Builder(fragment)

        /** The picked image as a file: a file:// result as it is, a content:// result copied to the cache dir. */
        @JvmStatic
        fun getFile(data: Intent?): File? {
            val uri = data?.data ?: return null
            return when (uri.scheme) {
                null, ContentResolver.SCHEME_FILE -> uri.path?.let { File(it) }
                ContentResolver.SCHEME_CONTENT -> copyToCache(uri)
                else -> null
            }
        }

        @JvmStatic
        fun getFilePath(data: Intent?): String? = getFile(data)?.absolutePath

        @JvmStatic
        fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown Error!"

        private fun copyToCache(uri: Uri): File? {
            val context = appContext ?: return null
            copies[uri.toString()]?.let { if (it.exists()) return it }
            val resolver = context.contentResolver
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: "jpg"
            val file = File(context.cacheDir, "image_picker_${System.currentTimeMillis()}.$extension")
            val input = resolver.openInputStream(uri) ?: return null
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            copies[uri.toString()] = file
            return file
        }
    }

    /**
     * Builds the pick request. The image comes back as picked: cropSquare and maxResultSize are
     * accepted for the callers but not applied.
     */
    class Builder(private val fragment: Fragment) {

        private var imageProviderInterceptor: ((ImageProvider) -> Unit)? = null

        fun cropSquare(): Builder = this

        fun maxResultSize(width: Int, height: Int): Builder = this

        /** Called with the provider used, just before the picker opens. */
        fun setImageProviderInterceptor(interceptor: (ImageProvider) -> Unit): Builder {
            imageProviderInterceptor = interceptor
            return this
        }

        /** Opens the system image picker; the result arrives in the fragment's onActivityResult. */
        fun start(reqCode: Int) {
            appContext = fragment.requireContext().applicationContext
            imageProviderInterceptor?.invoke(ImageProvider.GALLERY)
            // The system picker answers only with OK or cancelled, so, unlike the library, this
            // stub never gives RESULT_ERROR or an error message.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
            fragment.startActivityForResult(intent, reqCode)
        }
    }
}
