// Stand-in for SmartRefreshLayout's PhoenixHeader (not served): a spinner shown while refreshing.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.widget.ProgressBar;

public class PhoenixHeader extends ProgressBar {
    public PhoenixHeader(Context context) {
        super(context);
    }
}
