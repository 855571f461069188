/*
 * Builds a dialog with a title, a message, a confirm button and a cancel button on top of
 * BaseDialog.Builder. The init block sets the layout and then hands both buttons to
 * setOnClickListener. The chained setters fill in the texts, and onClick dismisses the dialog
 * before telling the listener which button was tapped.
 */
package com.lanvilin.duoyou.view.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.lanvilin.duoyou.R

/**
 * 消息对话框: title, message, a confirm button and an optional cancel button.
 */
class MessageDialog {

    class Builder(activity: Activity) : BaseDialog.Builder<Builder>(activity) {
        /**
         * The views are looked up lazily on first use. init touches the confirm and cancel views
         * only after setContentView, so findViewById searches the inflated layout.
         */
        private val titleView: TextView by lazy { findViewById(R.id.tv_message_title) }
        private val messageView: TextView by lazy { findViewById(R.id.tv_message_content) }
        private val confirmView: TextView by lazy { findViewById(R.id.tv_message_confirm) }
        private val cancelView: TextView by lazy { findViewById(R.id.tv_message_cancel) }
        private var listener: OnListener? = null

        init {
            setContentView(R.layout.app_dialog_message)
            setOnClickListener(confirmView, cancelView)
        }

        fun setTitle(@StringRes id: Int): Builder {
            titleView.setText(id)
            return this
        }

        fun setMessage(text: CharSequence?): Builder {
            messageView.text = text
            return this
        }

        fun setConfirm(@StringRes id: Int): Builder {
            confirmView.setText(id)
            return this
        }

        /**
         * null hides the cancel button.
         */
        fun setCancel(text: CharSequence?): Builder {
            cancelView.text = text
            // Only null hides the button; an empty string keeps it visible with no text.
            cancelView.visibility = if (text == null) View.GONE else View.VISIBLE
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        override fun onClick(view: View) {
            dismiss()
            // Any view other than confirmView counts as cancel. With no listener set, the tap only
            // dismisses the dialog.
            if (view === confirmView) listener?.onConfirm(dialog) else listener?.onCancel(dialog)
        }
    }

    interface OnListener {
        fun onConfirm(dialog: BaseDialog?)
        fun onCancel(dialog: BaseDialog?) {}
    }
}
