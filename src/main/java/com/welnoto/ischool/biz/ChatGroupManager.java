package com.welnoto.ischool.biz;

import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.im.model.ChatGroup;

public class ChatGroupManager {
    /**
     * The group at version gver or later; null when the server has no such group.
     */
    public static void safeGetChatGroupByGidAndGverAsync(IAsyncCallback<ChatGroup> callback, long gid, int gver) {
        AppService.getInstance().getChatGroupAsync(gid, gver, new SafeCallback<>(callback));
    }
}
