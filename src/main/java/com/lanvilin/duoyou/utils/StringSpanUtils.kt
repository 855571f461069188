/*
 * Builds clickable protocol text: each occurrence of a title word gets its own ClickableSpan,
 * which opens the matching H5 page.
 */
package com.lanvilin.duoyou.utils

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.lanvilin.duoyou.api.H5_PRIVACY_POLICY_URL
import com.lanvilin.duoyou.api.H5_USER_PROTOCOL_URL
import com.lanvilin.duoyou.api.HttpUrlKt
import com.duoyou.develop.utils.PageJumpUtils

object StringSpanUtils {

    /**
     * Shows text in tv with every 《用户协议》 and 《隐私政策》 linked to its H5 page.
     */
    fun spanProtocol(tv: TextView, text: String) {
        val span = SpannableString(text)
        linkAll(span, "《用户协议》", H5_USER_PROTOCOL_URL)
        linkAll(span, "《隐私政策》", H5_PRIVACY_POLICY_URL)
        tv.text = span
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans; the
        // transparent highlight hides the press colour.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.highlightColor = Color.TRANSPARENT
    }

    private fun linkAll(span: SpannableString, word: String, path: String) {
        // Each search resumes after the last match; e.g. in "《用户协议》和《用户协议》" spans cover 0..6 and
        // 7..13, then indexOf returns -1 and the loop ends. A text without the word gets no span.
        var start = span.indexOf(word)
        while (start >= 0) {
            span.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PageJumpUtils.jumpByUrl(widget.context, HttpUrlKt.getH5HttpUrl(path))
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Link colour, with no underline.
                    ds.color = Color.parseColor("#893DC6")
                    ds.isUnderlineText = false
                }
            }, start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = span.indexOf(word, start + word.length)
        }
    }
}
