/*
 * Holds the logged-in user's chat data in a SQLite file of its own, named after the uid:
 * conversations, their messages, public accounts and user icons. Each public method wraps its SQL
 * in a Callable and hands it to run, which executes it on one shared background thread and posts
 * the result, or the exception, to the callback on the main thread. Because that thread is single,
 * work runs in submission order, so a read queued after a save sees the saved rows.
 * getCurrentUserInstance ties the instance to the current uid and returns null while nobody is
 * logged in.
 */
package com.welnoto.ischool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.welnoto.ischool.App;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.LoginUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The logged-in user's local store: recent conversations, their messages, public accounts and
 * users. Every call runs off the main thread and answers on it.
 */
public class UserDbService extends SQLiteOpenHelper {
    private static UserDbService instance;
    /**
     * Static and single-threaded: one queue serves every instance, so no two statements ever run
     * at the same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final long uid;

    private UserDbService(Context context, long uid) {
        // Example: uid 42 uses user_42.db, schema version 1. The file is opened on the first
        // getReadableDatabase or getWritableDatabase call, which runs onCreate when the file is
        // new.
        super(context, "user_" + uid + ".db", null, 1);
        this.uid = uid;
    }

    public static synchronized UserDbService getCurrentUserInstance() {
        LoginUser user = AppService.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        // A change of logged-in uid switches to that user's file.
        if (instance == null || instance.uid != user.uid) {
            instance = new UserDbService(App.getAppContext(), user.uid);
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        if (instance != null) {
            // Closes the open database before dropping the instance.
            instance.close();
        }
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per conversation, keyed by type and id together, so the same id under two types
        // is two conversations.
        db.execSQL("CREATE TABLE recent_contact (contact_type INTEGER, contact_id TEXT, contact_name TEXT, icon TEXT,"
                + " new_message_count INTEGER, last_message TEXT, time INTEGER, PRIMARY KEY (contact_type, contact_id))");
        // The message id is the primary key, which lets saveMessageAsync notice a message it
        // already holds.
        db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY, contact_type INTEGER, contact_id TEXT, content TEXT,"
                + " readed INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE publish_account (pid INTEGER PRIMARY KEY, name TEXT, logo TEXT, introduction TEXT)");
        db.execSQL("CREATE TABLE user (uid INTEGER PRIMARY KEY, icon TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A null callback discards the result; any exception thrown by the work, SQL errors included,
     * is delivered to onError instead of onComplete.
     */
    private <T> void run(final Callable<T> work, final IAsyncCallback<T> callback) {
        EXECUTOR.execute(() -> {
            try {
                final T result = work.call();
                if (callback != null) {
                    mainHandler.post(() -> callback.onComplete(result));
                }
            } catch (final Exception e) {
                if (callback != null) {
                    mainHandler.post(() -> callback.onError(new IAsyncCallback.ErrorInfo(e)));
                }
            }
        });
    }

    /**
     * Keeps a received message: it goes to its conversation, which moves to the top of the recent
     * list with one more unread message.
     */
    public void saveMessageAsync(final long id, final RecentContact contact, final String content, IAsyncCallback<Boolean> callback) {
        run(() -> {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues message = new ContentValues();
            message.put("id", id);
            message.put("contact_type", contact.contactType);
            message.put("contact_id", contact.contactId);
            message.put("content", content);
            message.put("readed", 0);
            message.put("time", System.currentTimeMillis());
            // CONFLICT_IGNORE returns -1 for an id already stored, so a repeated message gives
            // false and leaves its conversation untouched, and its unread count is not raised
            // twice.
            if (db.insertWithOnConflict("message", null, message, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                return false;
            }
            // Creates the conversation with zero unread only if it is missing, so the UPDATE below
            // serves new and existing ones alike.
            db.execSQL("INSERT OR IGNORE INTO recent_contact (contact_type, contact_id, new_message_count) VALUES (?, ?, 0)",
                    new Object[]{contact.contactType, contact.contactId});
            // Takes the name, icon and last message from the incoming contact and stamps the
            // current time, which puts the conversation first in the time-descending list.
            // Example: a new conversation goes from 0 to 1 unread; one that had 3 goes to 4.
            db.execSQL("UPDATE recent_contact SET contact_name = ?, icon = ?, last_message = ?, time = ?,"
                            + " new_message_count = new_message_count + 1 WHERE contact_type = ? AND contact_id = ?",
                    new Object[]{contact.contactName, contact.icon, content, System.currentTimeMillis(), contact.contactType, contact.contactId});
            return true;
        }, callback);
    }

    /**
     * The texts of a conversation's messages, oldest first.
     */
    public void getMessagesAsync(final int contactType, final String contactId, IAsyncCallback<List<String>> callback) {
        run(() -> {
            List<String> list = new ArrayList<>();
            // The id breaks ties between messages stored in the same millisecond.
            try (Cursor c = getReadableDatabase().rawQuery("SELECT content FROM message WHERE contact_type = ? AND contact_id = ? ORDER BY time, id",
                    new String[]{String.valueOf(contactType), contactId})) {
                while (c.moveToNext()) {
                    list.add(c.getString(0));
                }
            }
            return list;
        }, callback);
    }

    public void getRecentContactListInMainPageAsync(IAsyncCallback<List<RecentContact>> callback, final int limit) {
        run(() -> {
            List<RecentContact> list = new ArrayList<>();
            try (Cursor c = getReadableDatabase().rawQuery("SELECT contact_type, contact_id, contact_name, icon, new_message_count,"
                    + " last_message FROM recent_contact ORDER BY time DESC LIMIT ?", new String[]{String.valueOf(limit)})) {
                while (c.moveToNext()) {
                    RecentContact contact = new RecentContact();
                    contact.contactType = c.getInt(0);
                    contact.contactId = c.getString(1);
                    contact.contactName = c.getString(2);
                    contact.icon = c.getString(3);
                    contact.newMessageCount = c.getInt(4);
                    contact.lastMessage = c.getString(5);
                    list.add(contact);
                }
            }
            return list;
        }, callback);
    }

    /**
     * The ids of the contacts that have unread messages.
     */
    public void getRecentContactUnreadUidsAsync(IAsyncCallback<List<Long>> callback) {
        // Covers contacts of every type; each contact_id is read as a number by longs.
        run(() -> longs("SELECT contact_id FROM recent_contact WHERE new_message_count > 0"), callback);
    }

    /**
     * The ids of the newest count unread messages of a conversation.
     */
    public void getUnreadIdsSimpleAsync(final int contactType, final String contactId, final int count, IAsyncCallback<List<Long>> callback) {
        // Newest first by time; count caps the list, so a count of 5 returns at most the five
        // latest unread ids.
        run(() -> longs("SELECT id FROM message WHERE contact_type = ? AND contact_id = ? AND readed = 0 ORDER BY time DESC LIMIT ?",
                String.valueOf(contactType), contactId, String.valueOf(count)), callback);
    }

    /**
     * Sets a conversation's unread count; 0 also marks its messages read.
     */
    public void updateRecentContactNewMessageCountAsync(final int contactType, final String contactId, final int count, IAsyncCallback<Boolean> callback) {
        run(() -> {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("UPDATE recent_contact SET new_message_count = ? WHERE contact_type = ? AND contact_id = ?",
                    new Object[]{count, contactType, contactId});
            // Only a reset to 0 marks the messages read; any other count leaves their flags as
            // they are. A conversation with no row is left alone, and the call still gives true.
            if (count == 0) {
                db.execSQL("UPDATE message SET readed = 1 WHERE contact_type = ? AND contact_id = ?", new Object[]{contactType, contactId});
            }
            return true;
        }, callback);
    }

    public void savePublishAccountsAsync(final List<PublishAccount> accounts, IAsyncCallback<Boolean> callback) {
        run(() -> {
            // Each account is written on its own, with no transaction around them, so a failure
            // part way keeps the accounts already written and reports through onError.
            for (PublishAccount account : accounts) {
                ContentValues values = new ContentValues();
                values.put("pid", account.pid);
                values.put("name", account.name);
                values.put("logo", account.logo);
                values.put("introduction", account.introduction);
                // CONFLICT_REPLACE overwrites a stored account with the same pid.
                getWritableDatabase().insertWithOnConflict("publish_account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            return true;
        }, callback);
    }

    public void getPublishAccountAsync(IAsyncCallback<List<PublishAccount>> callback) {
        run(() -> {
            List<PublishAccount> list = new ArrayList<>();
            // Every stored account, in pid order.
            try (Cursor c = getReadableDatabase().rawQuery("SELECT pid, name, logo, introduction FROM publish_account ORDER BY pid", null)) {
                while (c.moveToNext()) {
                    PublishAccount account = new PublishAccount();
                    account.pid = c.getLong(0);
                    account.name = c.getString(1);
                    account.logo = c.getString(2);
                    account.introduction = c.getString(3);
                    list.add(account);
                }
            }
            return list;
        }, callback);
    }

    public void updateUserIconAsync(final long uid, final String icon, IAsyncCallback<Boolean> callback) {
        run(() -> {
            // INSERT OR REPLACE keeps one row per uid, the latest icon replacing any earlier one.
            getWritableDatabase().execSQL("INSERT OR REPLACE INTO user (uid, icon) VALUES (?, ?)", new Object[]{uid, icon});
            return true;
        }, callback);
    }

    /**
     * Runs a query and collects column 0 of every row as a long, in the query's row order; args
     * fill the ? placeholders in order.
     */
    private List<Long> longs(String sql, String... args) {
        List<Long> list = new ArrayList<>();
        // try-with-resources closes the cursor even when reading throws.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(c.getLong(0));
            }
        }
        return list;
    }
}
