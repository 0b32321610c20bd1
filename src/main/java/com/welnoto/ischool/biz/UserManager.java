package com.welnoto.ischool.biz;

import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.User;

import java.util.List;

public class UserManager {
    /**
     * The users in the order of uids, null for an unknown one; null for all when the call fails.
     */
    public static void safeGetUsersByUidsAsync(IAsyncCallback<User[]> callback, List<Long> uids) {
        AppService.getInstance().getUsersByUidsAsync(uids, new SafeCallback<>(callback));
    }
}
