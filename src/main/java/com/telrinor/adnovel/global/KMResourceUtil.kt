package com.telrinor.adnovel.global

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

/**
 * Intents for taking or picking a photo, and the file path of a picked image.
 */
object KMResourceUtil {

    /**
     * The camera writes the photo into output (a FileProvider URI), so the result carries no
     * data.
     */
    fun createTakePhotoIntent(output: Uri): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return intent
    }

    /**
     * Picks one image from the gallery; the result's data is its content URI.
     */
    fun createPickPhotoIntent(): Intent {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        return intent
    }

    /**
     * A readable file path for the image at uri: the file itself for a file URI, the media
     * store's file when it can be read directly, and otherwise a copy in the cache folder. Empty
     * when there is no image to read.
     */
    fun getImageAbsolutePath(context: Context, uri: Uri?): String {
        if (uri == null) {
            return ""
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.scheme, ignoreCase = true)) {
            return uri.path ?: ""
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.scheme, ignoreCase = true)) {
            val path = queryDataColumn(context, uri)
            if (path != null && File(path).canRead()) {
                return path
            }
        }
        return copyToCache(context, uri) ?: ""
    }

    @Suppress("DEPRECATION")
    private fun queryDataColumn(context: Context, uri: Uri): String? {
        val column = MediaStore.Images.Media.DATA
        return try {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(column)
                    if (index >= 0) cursor.getString(index) else null
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            // Providers without a file behind them may refuse the column.
            null
        }
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        val dir = File(context.cacheDir, "pickphoto")
        if (!dir.exists() && !dir.mkdirs()) {
            return null
        }
        val file = File(dir, "${System.currentTimeMillis()}.jpg")
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source ->
                FileOutputStream(file).use { target -> source.copyTo(target) }
            }
            file.absolutePath
        } catch (e: Exception) {
            file.delete()
            null
        }
    }
}
