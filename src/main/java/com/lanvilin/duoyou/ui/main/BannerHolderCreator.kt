/*
 * Builds the page views for the store banner carousel. Each holder creates one center-cropped
 * ImageView in createView and keeps it. It reuses that view in updateUI, so createView must run
 * before updateUI.
 */
package com.lanvilin.duoyou.ui.main

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.lanvilin.duoyou.entity.store.BannerBean
import com.duoyou.develop.utils.PageJumpUtils
import com.duoyou.develop.utils.glide.GlideUtils

/**
 * 商城轮播图: each page shows the banner picture; a tap opens its link, if it has one.
 */
class BannerHolderCreator : CBViewHolderCreator {

    override fun createHolder(): Holder<BannerBean> = object : Holder<BannerBean> {
        private lateinit var imageView: ImageView

        override fun createView(context: Context): View =
            ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }.also { imageView = it }

        override fun updateUI(context: Context, position: Int, data: BannerBean) {
            GlideUtils.loadImage(context, data.image, imageView)
            // The listener is set again on every update so a reused view opens the link of its
            // current banner; a null or empty url makes the tap do nothing.
            imageView.setOnClickListener {
                if (!data.url.isNullOrEmpty()) PageJumpUtils.jumpByUrl(context, data.url)
            }
        }
    }
}
