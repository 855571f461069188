package com.duoyou.develop.utils.eventbus

/**
 * Switches the main screen to tab tabIndex; boxTab is the cabinet sub-tab to show, negative for
 * none.
 */
class TabSelectedEvent(val tabIndex: Int) {
    var boxTab: Int = -1
}
