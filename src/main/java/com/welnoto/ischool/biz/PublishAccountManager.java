/*
 * Fetches a public account by pid from the server and, when one arrives while a user is logged in,
 * saves it to that user's local store before passing it on. SafeCallback turns failed and refused
 * calls into null, so the callback only ever gets onComplete.
 */
package com.welnoto.ischool.biz;

import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.PublishAccount;

import java.util.Collections;

public class PublishAccountManager {
    /**
     * The public account, also kept in the local store; null when the server has no such account.
     */
    public static void safeGetPublishAccountByPidAsync(long pid, final IAsyncCallback<PublishAccount> callback) {
        AppService.getInstance().getPublishAccountAsync(pid, new SafeCallback<>(new AsyncCallbackWrapper<PublishAccount>() {
            @Override
            public void onComplete(PublishAccount account) {
                UserDbService db = UserDbService.getCurrentUserInstance();
                // A null account is not stored; with nobody logged in there is no store, yet the
                // account is still delivered.
                if (account != null && db != null) {
                    // The save runs in the background with no callback, so the caller is answered
                    // without waiting for it.
                    db.savePublishAccountsAsync(Collections.singletonList(account), null);
                }
                callback.onComplete(account);
            }
        }));
    }
}
