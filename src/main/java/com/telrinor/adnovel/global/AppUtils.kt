/*
 * Downloads an APK and hands it to the system installer. downloadApk shows a non-cancellable
 * horizontal progress dialog, which Ion updates while it writes app.apk into the external cache
 * directory. The callback dismisses the dialog on both success and failure before any install
 * starts.
 */
package com.telrinor.adnovel.global

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

import java.io.File

object AppUtils {

    fun downloadApk(context: Context, url:String) {
        val progressDialog = ProgressDialog(context)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCancelable(false)
        progressDialog.setTitle("下载中")
        progressDialog.show()
        Ion.with(context)
            .load(url)
            .progressDialog(progressDialog)
            .write(File(context.externalCacheDir,"app.apk"))
            //设置下载完成以后回调
            .setCallback(object:FutureCallback<File>{
                override fun onCompleted(e: Exception?, file: File?) {
                    progressDialog.dismiss()
                    e?.printStackTrace()
                    // A failed download only prints the stack trace, and no install is started.
                    if (e == null && file!=null) {
                        // From API 24, file URIs can't be handed to other apps, so a FileProvider
                        // content URI is used and read permission is granted to the installer.
                        if (Build.VERSION.SDK_INT>=24) {
                            val uri = FileProvider.getUriForFile(context, "com.telrinor.adnovel.provider", file)
                            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                            intent.data = uri
                            intent.flags= Intent.FLAG_GRANT_READ_URI_PERMISSION
                            context.startActivity(intent)
                        }else{
                            // Below API 24, the plain file URI is used with the APK MIME type set
                            // explicitly.
                            val uri = Uri.fromFile(file)
                            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                                .setDataAndType(uri,"application/vnd.android.package-archive")
                            context.startActivity(intent)
                        }
                    }
                }
            })
    }
}
