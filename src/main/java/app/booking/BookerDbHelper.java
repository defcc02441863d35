/*
 * Defines the local database file and its two tables, Users and Orders, through SQLiteOpenHelper,
 * which calls onCreate when the file does not yet exist at version 1.
 */
package app.booking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookerDbHelper extends SQLiteOpenHelper {
    public BookerDbHelper( Context context) {
        super(context, "cl_BookerApp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table Users(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER NOT NULL, firstName TEXT NOT NULL, Username TEXT NOT NULL, RoleId INTEGER NOT NULL, Title TEXT NOT NULL );");

        sqLiteDatabase.execSQL("create table Orders(order_ID INTEGER PRIMARY KEY AUTOINCREMENT, PurchaserID INTEGER NOT NULL, PurchaserName TEXT NOT NULL, OrderedProduct_ID INTEGER NOT NULL, OrderGivenBy TEXT NOT NULL, ProductsName TEXT NOT NULL, ProductsQty INTEGER NOT NULL  );");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops both tables and rebuilds them empty, so stored users and orders
        // are lost on upgrade.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Users");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Orders");
        onCreate(sqLiteDatabase);
    }
}
