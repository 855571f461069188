package com.lanvilin.duoyou.ui.mine

import com.lanvilin.duoyou.entity.common.OptionEntity
import com.lanvilin.duoyou.ui.mine.adapter.OptionListAdapter
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper

/**
 * A list of setting rows (icon, title, right text, arrow).
 */
fun createEmptyWrapper(): EmptyWrapper<OptionEntity> = EmptyWrapper(OptionListAdapter())
