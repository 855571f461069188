/*
 * A LinearLayoutManager for the given orientation whose layout is never reversed.
 */
package com.lanvilin.duoyou.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class CustomLinearLayoutManager(context: Context, orientation: Int) :
    LinearLayoutManager(context, orientation, false)
