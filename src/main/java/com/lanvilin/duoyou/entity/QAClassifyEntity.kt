/*
 * A QA category with its questions; each level has its own isExpand flag, false when created, so
 * categories and questions open independently.
 */
package com.lanvilin.duoyou.entity

/**
 * 问题分类及其下的问答; isExpand is local display state.
 */
class QAClassifyEntity(
    val id: Int,
    val name: String,
    val content: List<Content?>
) {
    var isExpand: Boolean = false

    class Content(
        val id: Int,
        val title: String,
        val answer: String
    ) {
        var isExpand: Boolean = false
    }
}
