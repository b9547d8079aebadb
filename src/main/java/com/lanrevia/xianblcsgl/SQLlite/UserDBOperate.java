/*
 * Keeps at most one signed-in user in a private SQLite database. Every call opens the database,
 * creates the user table if needed, works on it and closes it, all under a lock on the class so
 * calls from different threads don't overlap. saveUser replaces the whole table with one row.
 * changeUserPhone edits the number of the row with a matching id, and getUser reads the first row
 * back.
 */
package com.lanrevia.xianblcsgl.SQLlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.lanrevia.xianblcsgl.UserInfo;

import java.io.ByteArrayOutputStream;

/**
 * 本地保存已登录的用户（只保存一个），下次启动时恢复登录状态
 */
public class UserDBOperate {
    /**
     * This order is shared by the insert and the query. getUser reads cursor positions by it, so
     * reordering the array shifts every field.
     */
    private static final String[] FIELDS = {"token", "tokenHead", "userId", "userNumber", "userAvatarUrl", "userName",
            "userSex", "userType", "userAddress", "userBirthday", "userIntroduction", "userLoginState"};
    private Context context;

    public UserDBOperate(Context context) {
        this.context = context;
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = context.openOrCreateDatabase("user.db", Context.MODE_PRIVATE, null);
        // Because every open runs this statement, the table exists on first use of any method and
        // no separate setup call is needed. The avatar column is written here but never read.
        db.execSQL("CREATE TABLE IF NOT EXISTS user (token TEXT, tokenHead TEXT, userId TEXT, userNumber TEXT, userAvatarUrl TEXT,"
                + " userName TEXT, userSex TEXT, userType TEXT, userAddress TEXT, userBirthday TEXT, userIntroduction TEXT,"
                + " userLoginState TEXT, avatar BLOB)");
        return db;
    }

    // 保存用户，替换之前保存的
    public void saveUser(Bitmap avatar, UserInfo userInfo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value, so the 100 has no effect. avatar must not be null.
        avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        String[] values = {userInfo.getToken(), userInfo.getTokenHead(), userInfo.getUserId(), userInfo.getUserNumber(),
                userInfo.getUserAvatarUrl(), userInfo.getUserName(), userInfo.getUserSex(), userInfo.getUserType(),
                userInfo.getUserAddress(), userInfo.getUserBirthday(), userInfo.getUserIntroduction(), userInfo.getUserLoginState()};
        ContentValues row = new ContentValues();
        // Each column name is paired with the value at the same index of values.
        for (int i = 0; i < FIELDS.length; i++) {
            row.put(FIELDS[i], values[i]);
        }
        row.put("avatar", out.toByteArray());
        synchronized (UserDBOperate.class) {
            SQLiteDatabase db = open();
            // Deleting all rows before the insert keeps the table to a single user.
            db.delete("user", null, null);
            db.insert("user", null, row);
            db.close();
        }
    }

    // 更换绑定的手机号
    public void changeUserPhone(UserInfo userInfo) {
        ContentValues row = new ContentValues();
        row.put("userNumber", userInfo.getUserNumber());
        synchronized (UserDBOperate.class) {
            SQLiteDatabase db = open();
            // If no saved row has this user's id, nothing changes and no error is raised.
            db.update("user", row, "userId=?", new String[]{userInfo.getUserId()});
            db.close();
        }
    }

    // 读取保存的用户，没有则返回null
    public UserInfo getUser() {
        synchronized (UserDBOperate.class) {
            SQLiteDatabase db = open();
            Cursor cursor = db.query("user", FIELDS, null, null, null, null, null);
            UserInfo userInfo = null;
            if (cursor.moveToFirst()) {
                // The avatar URL is passed to the constructor as null and set afterwards from
                // column 4.
                userInfo = new UserInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), null,
                        cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9),
                        cursor.getString(10), cursor.getString(11));
                userInfo.setUserAvatarUrl(cursor.getString(4));
            }
            cursor.close();
            db.close();
            return userInfo;
        }
    }
}
