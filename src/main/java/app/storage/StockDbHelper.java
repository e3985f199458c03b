/*
 * Manages the app's SQLite file, which holds a bookmark table and, through NotificationDao, a
 * notifications table. A bookmark is identified by its symbol and expiry pair and carries its
 * exchange plus a status stored as the text "true" or "false". The table has no unique key, so
 * saveBookmark checks isBookmarked before inserting. Reads build Products with only symbol,
 * exchange, expiry and status set, and notification calls pass this helper's database to the DAO.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import info.androidhive.materialtabs.activity.ProductCallback;
import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.notification.NotificationItem;

import java.util.ArrayList;
import java.util.List;

public class StockDbHelper extends SQLiteOpenHelper {
    private NotificationDao notificationDao = new NotificationDao();

    /**
     * Version 2; opening a file created with a lower version runs onUpgrade, which discards all
     * stored rows.
     */
    public StockDbHelper(Context context) {
        super(context, "whatstock.db", null, 2);
    }

    /**
     * True when at least one row matches both values. String.valueOf turns a null argument into
     * the text "null", which is then matched literally.
     */
    public Boolean isBookmarked(String symbol, String exp) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from bookmark where exp= ? and symbol = ?",
                new String[] { String.valueOf(exp), String.valueOf(symbol) });

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
        }
        return false;
    }

    /**
     * Changes status on every row with this symbol and expiry and logs how many rows changed. With
     * no matching row, nothing is inserted and the count is 0.
     */
    public void updateStatus(String symbol, String exp,
                             String status) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues newValues = new ContentValues();
        newValues.put("status", status);
        int i = db.update("bookmark", newValues, "symbol = ? AND exp = ?",
                new String[] { symbol, exp });
        Log.e("fbucs", ": " + i);
    }

    /**
     * Defaults to true when no row matches or the query fails. Each matching row overwrites
     * status, so the last one wins. Boolean.parseBoolean yields true only for "true" in any letter
     * case, so "false" or a null column gives false.
     */
    public Boolean getBookmarkStatus(String symbol, String exp) {
        boolean status = true;
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery("Select * from bookmark where exp= ? and symbol = ?",
                    new String[] { String.valueOf(exp), String.valueOf(symbol) })) {
            if (cursor.moveToFirst()) {
                do {

                    status = Boolean.parseBoolean(cursor.getString(cursor
                            .getColumnIndex("status")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        }


        return status;

    }

    /**
     * method to get all bookmarks by exchange
     *
     * @return list of products
     */
    public List<Products> getBookmarksByExchange(String exchange) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Products> products = new ArrayList<Products>();

        // Exact, case-sensitive match on the exchange column under SQLite's default text
        // comparison.
        String selectQuery = "SELECT * FROM bookmark" + " where exchange = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(exchange) });
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Products product = new Products();
                product.setSymbol(cursor.getString(cursor.getColumnIndex("symbol")));
                product.setExchange(cursor.getString(cursor.getColumnIndex("exchange")));
                product.setStatus(Boolean.parseBoolean( cursor.getString(cursor.getColumnIndex("status"))));
                product.setSerExp(cursor.getString(cursor.getColumnIndex("exp")));
                products.add(product);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return products;
    }


    public List<Products> getNonCommodityBookmarks(String exchange) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Products> products = new ArrayList<Products>();

        // Keeps bookmarks on any exchange other than MCX and NCDEX. A row whose exchange is NULL
        // is also left out, because a != comparison against NULL is never true in SQL.
        String selectQuery = "SELECT * FROM bookmark where exchange != 'MCX'" +" and exchange != 'NCDEX'";

        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Products product = new Products();
                product.setSymbol(cursor.getString(cursor.getColumnIndex("symbol")));
                product.setExchange(cursor.getString(cursor.getColumnIndex("exchange")));
                product.setStatus(Boolean.parseBoolean( cursor.getString(cursor.getColumnIndex("status"))));
                product.setSerExp(cursor.getString(cursor.getColumnIndex("exp")));
                products.add(product);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return products;
    }

    public boolean saveBookmark(Products product, ProductCallback callback) {
        SQLiteDatabase db;
        // Inserts, with status "true", only when no row has this symbol and expiry and the symbol
        // is non-null. The method returns true on every path, so the result does not show whether
        // a row was added.
        if (!isBookmarked(product.getSymbol(), product.getSerExp())) {
            if(product.getSymbol() != null) {
                db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("symbol", product.getSymbol());
                values.put("exchange", product.getExchange());
                values.put("exp", product.getSerExp());
                values.put("status", "true");
                db.insert("bookmark", null, values);

                return true;

            }

        }

        return true;
    }

    /**
     * Notification calls hand this helper's database to NotificationDao, which runs the SQL.
     */
    public void saveNotification(NotificationItem item){
        SQLiteDatabase db = getWritableDatabase();
        notificationDao.insertNotification(db, item);
    }

    public void clearNotifications() {
        notificationDao.deleteAll(getWritableDatabase());
    }

    public List<NotificationItem> getNotifications() {
        return notificationDao.getAllNotifications(getReadableDatabase());
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs once, when the database file is first created, and makes both tables.
        database.execSQL("CREATE TABLE bookmark(symbol TEXT, exchange TEXT, exp TEXT, status TEXT)");
        database.execSQL(notificationDao.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drops both tables and recreates them, so bookmarks and notifications are lost on
        // upgrade.
        database.execSQL("DROP TABLE IF EXISTS bookmark");
        database.execSQL(notificationDao.dropTableSql);
        onCreate(database);
    }
}
