package com.welnoto.ischool.util;

import com.welnoto.ischool.R;

/**
 * The server's codes for the labels of the honor filters.
 */
public class MyHonorHelper {
    /** honor_type1 is -1, honor_type2 -2. */
    public static int getHonorType(String label) {
        return label.equals(ResourceHelper.getString(R.string.honor_type2)) ? -2 : -1;
    }

    /** honor_owner1 (all) is 0, honor_owner2 (the school's) 1, honor_owner3 (mine) 2. */
    public static int getOwnerType(String label) {
        if (label.equals(ResourceHelper.getString(R.string.honor_owner2))) {
            return 1;
        }
        return label.equals(ResourceHelper.getString(R.string.honor_owner3)) ? 2 : 0;
    }
}
