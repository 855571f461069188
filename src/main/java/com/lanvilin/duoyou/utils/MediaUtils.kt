package com.lanvilin.duoyou.utils

import android.media.MediaPlayer
import com.blankj.utilcode.util.Utils
import com.lanvilin.duoyou.entity.eventbus.OperateMusic
import com.duoyou.develop.utils.eventbus.EventBusUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页背景音乐: OperateMusic(true) plays it (resuming where it paused), OperateMusic(false) pauses
 * it, stopPlayer releases it. init() subscribes it to those events.
 */
object MediaUtils {
    private const val MUSIC_ASSET = "open_box.mp3"
    private var player: MediaPlayer? = null

    @JvmStatic
    fun init() {
        EventBusUtils.register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOperateMusic(event: OperateMusic) {
        if (event.play) startPlayer() else player?.takeIf { it.isPlaying }?.pause()
    }

    private fun startPlayer() {
        val mediaPlayer = player ?: MediaPlayer().also {
            // openFd needs the asset stored uncompressed, as mp3 is by default.
            Utils.getApp().assets.openFd(MUSIC_ASSET).use { file ->
                it.setDataSource(file.fileDescriptor, file.startOffset, file.length)
            }
            it.prepare()
            player = it
        }
        if (!mediaPlayer.isPlaying) mediaPlayer.start()
    }

    fun stopPlayer() {
        player?.release()
        player = null
    }
}
