/*
 * Builds an app-update dialog that shows a version name and a change log, downloads the APK by
 * HTTP GET into the app's external downloads folder, and launches the package installer when the
 * download finishes. Progress appears both in the dialog and in a low-importance notification.
 * Callers set the version name, log, force flag, URL and MD5 through chained setters before the
 * update button is pressed, and the version name also becomes part of the saved file name. Two
 * flags, downloading and downloadComplete, decide what a click on the update button does, and the
 * download listener keeps them current.
 */
package com.lanvilin.duoyou.view.dialog

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.AppUtils
import com.lanvilin.duoyou.R
import com.hjq.demo.aop.Permissions
import com.hjq.demo.aop.SingleClick
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnDownloadListener
import com.hjq.http.model.HttpMethod
import java.io.File

class UpdateDialog {

    class Builder internal constructor(context: Context) : BaseDialog.Builder<Builder>(context) {

        /**
         * Views are looked up lazily on first access, so that lookup has to come after
         * setContentView in init has installed the layout.
         */
        private val nameView: TextView? by lazy { findViewById(R.id.tv_update_name) }
        private val detailsView: TextView? by lazy { findViewById(R.id.tv_update_details) }
        private val progressView: ProgressBar? by lazy { findViewById(R.id.pb_update_progress) }
        private val updateView: TextView? by lazy { findViewById(R.id.tv_update_update) }
        private val closeView: ImageView? by lazy { findViewById(R.id.tv_update_close) }
        private var downloadUrl: String? = null
        /**
         * When true, the close button stays hidden and the dialog remains non-cancelable even
         * after a download ends.
         */
        private var forceUpdate = false

        /** 当前是否正在下载  */
        private var downloading = false

        /** 当前是否下载完毕  */
        private var downloadComplete = false

        /** 文件 MD5  */
        private var fileMd5: String? = null

        /**
         * Download target. It is assigned in downloadApk before the request starts, so it is
         * non-null whenever downloadComplete is true.
         */
        private var apkFile: File? = null

        init {
            setContentView(R.layout.dialog_xupdata)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // Sends taps on the update and close buttons to onClick below.
            setOnClickListener(updateView, closeView)
            // Lets a long change log scroll inside its text view.
            detailsView?.movementMethod = ScrollingMovementMethod()
        }

        fun setVersionName(name: CharSequence?): Builder {
            nameView?.text = name
            return this
        }

        fun setUpdateLog(text: CharSequence?): Builder {
            detailsView?.text = text
            // A null log hides the details view instead of leaving an empty block.
            detailsView?.visibility = if (text == null) View.GONE else View.VISIBLE
            return this
        }

        fun setForceUpdate(force: Boolean): Builder {
            forceUpdate = force
            closeView?.visibility = if (force) View.GONE else View.VISIBLE
            // Together with the hidden close button, this stops the user from dismissing a forced
            // update.
            setCancelable(!forceUpdate)
            return this
        }

        /*设置下载链接*/
        fun setDownloadUrl(url: String?): Builder {
            downloadUrl = url
            return this
        }

        fun setFileMd5(md5: String?): Builder {
            fileMd5 = md5
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            if (view === closeView) {
                dismiss()
                return
            }

            /*下载并安装*/
            if (view === updateView) {
                // Update clicks depend on state. If the download has finished and the file exists,
                // the APK is installed. If it finished but the file is gone, the APK is downloaded
                // again. If no download has started, one begins. A click while a download is
                // running does nothing.
                if (downloadComplete) {
                    // 如果已经下载完毕，就直接执行安装
                    if (apkFile!!.isFile) {
                        installApk()
                    } else { // 文件不存在的情况下就重新下载
                        downloadApk()
                    }
                } else if (!downloading) {
                    // 如果之前没有下载过，就开始下载 Apk
                    downloadApk()
                }
            }
        }

        @Permissions(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.REQUEST_INSTALL_PACKAGES"
        )
        private fun downloadApk() {
            // Cancelling is blocked for the length of the download, and onEnd restores it only
            // when the update is not forced.
            setCancelable(false)
            // 创建通知栏管理器
            val notificationManager = getSystemService(NotificationManager::class.java)
            // The app's uid is used as a fixed notification id, so each progress notify replaces
            // the same notification and cancel removes it.
            val notificationId = context.applicationInfo.uid
            // Notification channels exist only from Android O onwards. Older versions create no
            // channel and pass a placeholder id to the builder.
            val notificationChannelId: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    getString(R.string.update_notification_channel_id),
                    getString(R.string.update_notification_channel_name),
                    NotificationManager.IMPORTANCE_LOW
                )
                // 不要让点亮通知指示灯
                notificationChannel.enableLights(false)
                // 不要让通知震动
                notificationChannel.enableVibration(false)
                notificationChannel.vibrationPattern = longArrayOf(0)
                notificationChannel.setSound(null, null)
                // 将渠道添加到通知管理器中
                notificationManager.createNotificationChannel(notificationChannel)
                notificationChannel.id
            } else {
                ""
            }

            // 创建通知对象
            val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(context, notificationChannelId)
                .setWhen(System.currentTimeMillis()) // 设置通知时间
                .setContentTitle(getString(R.string.app_name)) // 设置通知标题
                .setSmallIcon(R.drawable.ic_launcher) // 设置通知小图标
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)) // 设置通知大图标
                .setDefaults(NotificationCompat.FLAG_ONLY_ALERT_ONCE) // 设置只提示一次
                .setVibrate(longArrayOf(0)) // 设置振动频率
                .setSound(null) // 设置提示音
                .setPriority(NotificationCompat.PRIORITY_DEFAULT) // 设置优先级
            // The file name is the app name, "_v", the shown version and ".apk". For example,
            // version 2.1.0 gives the app name followed by "_v2.1.0.apk", so setVersionName should
            // be called before a download starts.
            apkFile = File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                getString(R.string.app_name) + "_v" + nameView?.text + ".apk"
            )
            // The download is tied to this dialog and is given the target file, the URL and the
            // MD5 set by setFileMd5.
            EasyHttp.download(getDialog())
                .method(HttpMethod.GET)
                .file(apkFile)
                .url(downloadUrl)
                .md5(fileMd5)
                .listener(object : OnDownloadListener {
                    override fun onStart(file: File?) {
                        // Marks the download as running so that further update clicks are ignored.
                        // Hiding the close button keeps the user from leaving mid-download.
                        downloading = true
                        downloadComplete = false
                        closeView?.visibility = View.GONE
                        progressView?.visibility = View.VISIBLE
                        updateView?.setText(R.string.update_status_start)
                    }

                    override fun onProgress(file: File, progress: Int) {
                        Log.e("下载更新", progress.toString())
                        if (updateView != null) {
                            updateView!!.text = String.format(
                                getString(R.string.update_status_running)!!,
                                progress
                            )
                        }
                        progressView?.progress = progress
                        val text: String = String.format(
                            getString(R.string.update_status_running)!!,
                            progress
                        )
                        // Progress is drawn against a maximum of 100. For example, 42 fills 42 of
                        // 100 steps. The notification is set as ongoing and not auto-cancelled so
                        // it stays until cancel is called.
                        notificationManager.notify(
                            notificationId,
                            notificationBuilder.setContentText(text)
                                .setProgress(100, progress, false)
                                .setAutoCancel(false)
                                .setOngoing(true)
                                .build()
                        )
                    }

                    override fun onComplete(file: File) {
                        // Removes the progress notification, then sets downloadComplete so that a
                        // later click installs the APK without downloading it again.
                        notificationManager.cancel(notificationId)
                        updateView?.setText(R.string.update_status_successful)
                        downloadComplete = true
                        // 直接安装
                        installApk()
                    }

                    override fun onError(file: File, e: Exception) {
                        notificationManager.cancel(notificationId)
                        updateView?.setText(R.string.update_status_failed)
                        // Deletes the partial file and leaves downloadComplete false, so the next
                        // click starts a fresh download.
                        file.delete()
                    }

                    override fun onEnd(file: File) {
                        // Resets and hides the bar, then clears downloading so the update button
                        // can act again.
                        progressView?.progress = 0
                        progressView?.visibility = View.GONE
                        downloading = false
                        if (!forceUpdate) {
                            setCancelable(true)
                        }
                    }
                })
                .start()
        }

        @Permissions("android.permission.REQUEST_INSTALL_PACKAGES")
        private fun installApk() {
            context.startActivity(getInstallIntent())
        }


        /**
         * From Android N, a file URI shared with another app throws FileUriExposedException, so a
         * FileProvider content URI is used instead. Its authority is the package name plus
         * ".provider" and must match a provider declared in the manifest.
         */
        private fun getInstallIntent(): Intent {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val data: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(
                    context,
                    AppUtils.getAppPackageName() + ".provider",
                    apkFile!!
                )
                // Lets the installer app open the content URI it receives.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                data = Uri.fromFile(apkFile)
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive")
            // NEW_TASK lets startActivity work even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }
}
