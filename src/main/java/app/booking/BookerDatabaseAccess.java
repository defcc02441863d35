/*
 * Reads the Orders and Users tables of the local SQLite database and flattens their rows into
 * display strings. open must be called first: it builds the helper, which creates the tables on
 * first use, and stores the writable database that every query method reads. Each query method
 * reads one table, appends one formatted piece per row to a buffer and closes the cursor before
 * returning. With no rows, the result is an empty string.
 */
package app.booking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BookerDatabaseAccess {

    public BookerDbHelper helper;
    public SQLiteDatabase database;
    /**
     * Returns this so a call can chain straight into a query, as in new
     * BookerDatabaseAccess().open(ctx).getAllOrders().
     */
    public BookerDatabaseAccess open(Context context)
    {
        helper = new BookerDbHelper(context);
        database = helper.getWritableDatabase();
        return this;
    }

    public String getAllOrders() {
        String[] columns = {"PurchaserID","PurchaserName","OrderedProduct_ID","OrderGivenBy","ProductsName","ProductsQty"};
        Cursor cursor = database.query("Orders",columns,null,null,null,null,null);
        StringBuffer orders = new StringBuffer();
        while(cursor.moveToNext())
        {
            int id = cursor.getInt(cursor.getColumnIndex("PurchaserID"));
            String name = cursor.getString(cursor.getColumnIndex("PurchaserName"));
            String order = cursor.getString(cursor.getColumnIndex("OrderGivenBy"));
            int p_id = cursor.getInt(cursor.getColumnIndex("OrderedProduct_ID"));
            String p_name = cursor.getString(cursor.getColumnIndex("ProductsName"));
            String p_qty = cursor.getString(cursor.getColumnIndex("ProductsQty"));
            // Each order becomes one comma-separated line ending in a newline. OrderGivenBy is
            // written before OrderedProduct_ID, which is not the order of the columns array.
            orders.append(""+id+" , "+name+" , "+order+" , "+p_id+" , "+p_name+" , "+p_qty+"\n");
        }
        cursor.close();
        return orders.toString();
    }

    public String getOrdersByPurchaser(String purchaser_id)
    {
        String[] columns = {"order_ID","PurchaserID","PurchaserName","OrderedProduct_ID","OrderGivenBy","ProductsName","ProductsQty"};
        // The id is bound as a selection argument rather than joined into the SQL text, so only
        // rows whose PurchaserID equals it come back.
        Cursor cursor = database.query("Orders",columns,"PurchaserID=?",new String[] {purchaser_id},null,null,null);
        StringBuffer orders = new StringBuffer();
        while (cursor.moveToNext()) {
            String product = cursor.getString(cursor.getColumnIndex("ProductsName"));
            String qty = cursor.getString(cursor.getColumnIndex("ProductsQty"));
            // Only the product name and quantity are kept: the name, a newline, a run of tabs,
            // then the quantity and " , ". The result therefore ends with a trailing separator.
            orders.append(product+"\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+qty+" , ");
        }
        cursor.close();
        return orders.toString();
    }

    public String getAllUsers()
    {
        String[] columns = {"_id","id","firstName","Username","RoleId","Title"};
        Cursor cursor = database.query("Users",columns,null,null,null,null,null);
        StringBuffer users = new StringBuffer();
        while(cursor.moveToNext())
        {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            int user_id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("firstName"));
            String user_name = cursor.getString(cursor.getColumnIndex("Username"));
            int role_id = cursor.getInt(cursor.getColumnIndex("RoleId"));
            String title = cursor.getString(cursor.getColumnIndex("Title"));
            // No newline or separator is appended, so several users run together in one string.
            users.append(""+id+" , "+user_id+" , "+name+" , "+user_name+" , "+role_id+" , "+title);
        }
        cursor.close();
        return users.toString();
    }
}
