/*
 * Holds the SQL and queries for a notifications table of title, description and date. It works on
 * a database the caller hands in, and that caller also creates and drops the table using these
 * statements.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import info.androidhive.materialtabs.notification.NotificationItem;

import java.util.ArrayList;
import java.util.List;

public class NotificationDao {
    String createTableSql =
            "CREATE TABLE notifications( id INTEGER PRIMARY KEY,title TEXT,desc TEXT,date TEXT)";

    String dropTableSql = "DROP TABLE IF EXISTS notifications";

    /**
     * id is left out, so SQLite assigns it as the integer primary key and later inserts get larger
     * ids.
     */
    void insertNotification(SQLiteDatabase db, NotificationItem item){
        ContentValues values = new ContentValues();
        values.put("title",item.getTitle());
        values.put("desc",item.getDescription());
        values.put("date",item.getDate());
        db.insert("notifications",null,values);
    }

    void deleteAll(SQLiteDatabase db){
        db.execSQL("DELETE FROM notifications");
    }

    /**
     * Returns newest first by id. Columns are read by position, so positions 1 to 3 must stay
     * title, desc and date, as in createTableSql.
     */
    List<NotificationItem> getAllNotifications(SQLiteDatabase db){
        List<NotificationItem> list = new ArrayList<NotificationItem>();
        Cursor cursor = db.query("notifications",null,null,null,null,null,
                "id DESC");
// looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String title = cursor.getString(1);
                String desc = cursor.getString(2);
                String date = cursor.getString(3);
                NotificationItem item = new NotificationItem(title,desc,date);
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
