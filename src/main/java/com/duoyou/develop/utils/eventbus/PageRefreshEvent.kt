package com.duoyou.develop.utils.eventbus

/**
 * Asks the cabinet lists to reload from page 1.
 */
class PageRefreshEvent
