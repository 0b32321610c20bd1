/*
 * Hands every broadcast it receives to one listener and ignores the intent. Before a listener is
 * set, broadcasts do nothing.
 */
package com.welnoto.ischool.mvp.module.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Tells its listener that the user logged out.
 */
class LogoutReceiver : BroadcastReceiver() {
    private var listener: (() -> Unit)? = null

    /**
     * A new listener replaces the old one.
     */
    fun setLogoutListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        listener?.invoke()
    }
}
