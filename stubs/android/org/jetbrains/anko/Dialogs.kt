// Stand-in for anko-commons' alert builder (not served), on android.app.AlertDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

fun Context.alert(init: AlertBuilder.() -> Unit) = AlertBuilder(this).apply(init)

class AlertBuilder(private val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)
    var isCancelable = true
    var title: CharSequence? = null
    var message: CharSequence? = null

    fun positiveButton(text: String, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(text) { d, _ -> onClicked(d) }
    }

    fun positiveButton(textRes: Int, onClicked: (DialogInterface) -> Unit) = positiveButton(ctx.getString(textRes), onClicked)

    fun negativeButton(text: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(text) { d, _ -> onClicked(d) }
    }

    fun negativeButton(textRes: Int, onClicked: (DialogInterface) -> Unit) = negativeButton(ctx.getString(textRes), onClicked)

    fun show(): AlertDialog = builder.setCancelable(isCancelable).setTitle(title).setMessage(message).show()
}
