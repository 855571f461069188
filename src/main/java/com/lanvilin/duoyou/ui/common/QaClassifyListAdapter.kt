/*
 * Binds one FAQ category row. It shows the category's questions as child views inside a container.
 * The category's own isExpand decides whether the container shows. Each question's isExpand,
 * stored on the model, decides whether its answer shows. Because the flags live on the entities,
 * the expanded state survives when rows are rebound.
 */
package com.lanvilin.duoyou.ui.common

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.entity.QAClassifyEntity
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.ViewHolder

/**
 * 问题分类: a tap on the category name goes to the content-click listener; an expanded category
 * lists its questions, and a tap on a question shows or hides its answer.
 */
class QaClassifyListAdapter : BaseSimpleRecyclerAdapter<QAClassifyEntity>() {

    override fun getLayoutId(): Int = R.layout.app_item_qa_classify

    override fun convert(holder: ViewHolder, t: QAClassifyEntity, position: Int) {
        holder.setText(R.id.tv_qa_name, t.name)
        holder.setOnClickListener(R.id.tv_qa_name, position, mOnItemContentClickListener)
        val container = holder.getView<LinearLayout>(R.id.ll_qa_content)
        container.visibility = if (t.isExpand) View.VISIBLE else View.GONE
        // Rows are reused, so the old question views must be removed first or the questions would
        // pile up on each bind.
        container.removeAllViews()
        for (content in t.content) {
            // Null entries in the content list are skipped rather than drawn.
            if (content == null) continue
            // Inflating with attachToRoot false keeps the container's layout params, and addView
            // below attaches the view.
            val item = LayoutInflater.from(holder.context).inflate(R.layout.app_item_qa_content, container, false)
            val answer = item.findViewById<TextView>(R.id.tv_qa_answer)
            item.findViewById<TextView>(R.id.tv_qa_title).text = content.title
            answer.text = content.answer
            answer.visibility = if (content.isExpand) View.VISIBLE else View.GONE
            // The click flips the model flag and the answer view directly, without rebinding the
            // whole row.
            item.setOnClickListener {
                content.isExpand = !content.isExpand
                answer.visibility = if (content.isExpand) View.VISIBLE else View.GONE
            }
            container.addView(item)
        }
    }
}
