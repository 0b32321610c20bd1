/*
 * Shows a full-screen modal notice that can only be closed with its acknowledge button, because
 * the constructor turns off back-press and outside-touch cancelling.
 */
package com.welnoto.ischool.view

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import org.jetbrains.anko.matchParent

class GroupNoticeDialog(val activity: ActivityBase) : Dialog(activity, R.style.transparentFrameWindowStyle){
    init {
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_group_chat_dialog)

        findViewById<Button>(R.id.knowBtn).setOnClickListener {
            this.dismiss()
        }

        // The window is stretched to match parent in both directions, and
        // onWindowAttributesChanged re-applies the edited attributes.
        window?.let {
            it.getAttributes().width = matchParent
            it.getAttributes().height = matchParent
            onWindowAttributesChanged(it.getAttributes())
        }
    }
}
