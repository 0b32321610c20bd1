// Stand-in for anko's layout, service and view property helpers (not served).
package org.jetbrains.anko

import android.content.Context
import android.os.PowerManager
import android.view.ViewGroup
import android.widget.TextView

val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT

val Context.powerManager: PowerManager
    get() = getSystemService(Context.POWER_SERVICE) as PowerManager

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
