/*
 * Builds a plain wait dialog with no animation and no background dimming, which the user cannot
 * cancel.
 */
package com.lanvilin.duoyou.view.dialog

import android.content.Context
import com.lanvilin.duoyou.R

class WaitDialog {

    class Builder internal constructor(context: Context) : BaseDialog.Builder<Builder>(context) {

        init {
            setContentView(R.layout.wait_dialog)
            setAnimStyle(0)
            setBackgroundDimEnabled(false)
            setCancelable(false)
        }
    }
}
