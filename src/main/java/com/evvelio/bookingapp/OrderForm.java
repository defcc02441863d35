package com.evvelio.bookingapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.booking.BookingDataLoader;
import app.booking.BookerDbHelper;

import app.common.util.error.ErrorReporter;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for entering one order as rows of product name and quantity in the tblOrder table; each
 * valid row becomes one record in the Orders table.
 */
public class OrderForm extends AppCompatActivity {
    public AutoCompleteTextView productsField;
    public BookingDataLoader settings;


    /**
     * Reads every row of tblOrder and inserts one Orders record for each row whose product name
     * matches a cached product. Rows are inserted only after the last row passed its checks; a
     * failed check or a name with no match shows a message and returns with no row inserted.
     */
    public void TakeOrderOnClick(View view){
        // Taking all the entered information from the screen through this TakeOrderOnClick function
        // This function also checks if the data entered are present in the JSONArray of products
        // and if exist then it also saves the new data entered in the Orders table.
        try {

            String strOrdererName;
            String strProductName;
            String strProductsQty;
            EditText txtOrdererName = findViewById(R.id.ordererNameTxt);
            TableLayout myTable = findViewById(R.id.tblOrder);
            // The checked rows' records, inserted once the last row is reached.
            List<ContentValues> orderRows = new ArrayList<ContentValues>();

            // Checking for all the menu items added in the table
            for (int i=0;i<myTable.getChildCount();i++) {
                //Code for looping through every row in table
                View v = myTable.getChildAt(i);
                // The row count is read again on every pass. After a row is removed, both i and
                // count drop by one. Example: with 3 rows, removing the last (i=2) gives i=1 and
                // count=2, so the last-row check below still opens the order screen.
                int count = myTable.getChildCount();

                // Children that are not rows are skipped, but they still count toward the last-row
                // check below.
                if (v instanceof TableRow) {
                    TableRow row = (TableRow) v;

                    //code to operate on every TableRow
                    if (row.getChildCount()>=0) //get 0-index is product name , 1-index is quantity
                    {

                        // Cells must be EditText or a subclass such as AutoCompleteTextView, in
                        // the order AddRowsOnClick adds them. Any other view throws here, and the
                        // outer catch reports it.
                        EditText ChildViewFirst = (EditText)row.getChildAt(0);
                        EditText ChildViewSecond = (EditText)row.getChildAt(1);

                        strProductName = ChildViewFirst.getText().toString();
                        strProductsQty = ChildViewSecond.getText().toString();
                        strOrdererName = txtOrdererName.getText().toString();




                        BookingDataLoader dl = new BookingDataLoader();

                        String shopName = getIntent().getStringExtra("ShopName");

                        if ((((strProductsQty.equals(null)) || (strProductsQty.equals(" ")) || (strProductsQty.equals(""))) && (strProductName.equals(null))) || (strProductName.equals(" ")) || ((strProductName.equals("")) && (i==0))){
                            Snackbar.make(view, "Please enter atleast one item in the grid.", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        else if ((strOrdererName.equals(null)) || (strOrdererName.equals(" ")) || (strOrdererName.equals(""))){
                            Snackbar.make(view, "Please fill all the required fields.", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        else if (((strProductsQty.equals(null)) || (strProductsQty.equals(" ")) || (strProductsQty.equals(""))) && ((strProductName.equals(null)) || (strProductName.equals(" ")) || (strProductName.equals(""))))
                        {
                            // User is not allowed to insert empty row in the database that is why the the table row is deleted here.
                            myTable.removeView(myTable.getChildAt(i));
                            // The following rows moved up by one, so step back to not skip the next row
                            i--;
                            count--;
                        }

                        else if ((strProductName.equals(null)) || (strProductName.equals(" ")) || (strProductName.equals(""))){
                            Snackbar.make(view, "Please fill all the required fields.", Snackbar.LENGTH_SHORT).show();
                            return;
                        }

                        else if ((strProductsQty.equals(null)) || (strProductsQty.equals(" ")) || (strProductsQty.equals(""))){
                            Snackbar.make(view, "Please fill all the required fields.", Snackbar.LENGTH_SHORT).show();
                            return;
                        }

                        // A removed empty row has no product to look up.
                        else try {
                            // The cached "Products" data is an array of category arrays, each
                            // holding product objects with "Product" and "products_id". The name
                            // must match exactly, case included.
                            String resultCategories = dl.read(this, "Products");

                            JSONArray jsonCategories = new JSONArray(resultCategories);
                            boolean dataFound=false;

                            for ( int j = 0; j < jsonCategories.length(); j++) {
                                JSONArray categories = jsonCategories.getJSONArray(j);
                                for (int k = 0; k < categories.length(); k ++) {
                                    JSONObject product = categories.getJSONObject(k);

                                    if ((product.get("Product").toString()).equals(strProductName)){
                                        dataFound=true;
                                        break;
                                    }
                                }
                            }

                            if (dataFound)
                            {
                                // ShopId arrives as a string extra. A missing or non-numeric value
                                // throws, and the inner catch reports it with no row inserted.
                                int shopId = Integer.parseInt(getIntent().getStringExtra("ShopId"));

                                ContentValues values = new ContentValues();
                                // Stays 0 if no name matches. If the name appears more than once,
                                // the last match's id is kept, because this loop has no break.
                                int productsId = 0;

                                Context baseContext = getBaseContext();

                                JSONArray jsonArray = new JSONArray(dl.read(baseContext, "Products"));

                                String productName = strProductName;

                                for ( int x = 0; x < jsonArray.length(); x++)
                                {
                                    JSONArray categories = jsonArray.getJSONArray(x);

                                    for ( int y = 0; y < categories.length(); y++ )
                                    {
                                        JSONObject product = categories.getJSONObject(y);

                                        if ((product.get("Product").toString()).equals(productName))
                                        {
                                            productsId = product.getInt("products_id");
                                        }

                                    }
                                }

                                values.put("PurchaserID", shopId);
                                values.put("PurchaserName", shopName);
                                values.put("OrderedProduct_ID", productsId);
                                values.put("OrderGivenBy", strOrdererName);
                                values.put("ProductsName", strProductName);
                                // The quantity is stored as the text typed, not as a number.
                                values.put("ProductsQty", strProductsQty);

                                orderRows.add(values);
                            }
                            else
                                {
                                    Snackbar.make(view, strProductName + " is not a valid product name. \nPlease enter a valid product's name." , Snackbar.LENGTH_SHORT).show();
                                    return;
                                }
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            Snackbar.make(view, "Something Went Wrong!", Snackbar.LENGTH_SHORT).show();
                            return;
                        }

                    }

                }
                // After the last row, open the order screen with a confirmation message.
                if (i == (count-1)){

                    // Reached only if no check returned early. It inserts the rows, hands the
                    // message and shop name to OrderActivity and closes this screen.
                    SQLiteOpenHelper bookerDbHelper = new BookerDbHelper(getApplicationContext());
                    SQLiteDatabase db = bookerDbHelper.getWritableDatabase();
                    for (ContentValues values : orderRows)
                        db.insert("Orders", null, values);
                    bookerDbHelper.close();
                    Intent intentSales = new Intent(getApplicationContext(), OrderActivity.class);
                    intentSales.putExtra("OrderFormMessage", "Order Placed Successfully, Please Click on Sync button to make it live");
                    intentSales.putExtra("shopName", getIntent().getStringExtra("ShopName"));
                    this.startActivity(intentSales);
                    finish();

                }
            }
        }

        catch (Exception e)
        {
            // Errors outside the per-row insert, such as a missing view or a cast failure, are
            // passed to ErrorReporter.
            ErrorReporter.report(e, getApplicationContext(),Toast.LENGTH_SHORT);
        }
    }

    // This function is used to get all the product names from the JSONArray file.
    // So that these product names can be listed in the product selection dropdown menu.
    public final String [] getProductNames() throws JSONException{

        // Declare an instance of DataLoader
        BookingDataLoader dl = new BookingDataLoader();
        // Get the Base Context
        Context baseContext = getBaseContext();
        // Declare an instance of StringBuilder
        StringBuilder products = new StringBuilder();
        // Fetch all products
        JSONArray jsonArray = new JSONArray(dl.read(baseContext, "Products"));

        // Get the category from the index reached
        for ( int i = 0; i < jsonArray.length(); i++) {
            JSONArray categories = jsonArray.getJSONArray(i);

            for ( int k = 0; k < categories.length(); k ++) {
                JSONObject product = categories.getJSONObject(k);

                products.append(product.get("Product").toString() + ",");
            }
        }

        // spliting the above JSONArray of products by "," and storing in the array of  string
        return products.toString().split(",");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle(getTitle());

        productsField = findViewById(R.id.productsNameTxt);
        EditText txtOrdererName = findViewById(R.id.ordererNameTxt);

        // The orderer's name is turned to upper case as it is typed.
        txtOrdererName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        settings = new BookingDataLoader();
        String[] suppliers = {};
        try {
            String jsonSupplierString =   settings.fetchSupplierNames(getBaseContext());
            // Supplier names are separated by " ; ", spaces included. On JSONException the spinner
            // keeps an empty list.
            suppliers = jsonSupplierString.split(" ; ");
        } catch (JSONException initE) {
            initE.printStackTrace();
        }

        final Spinner spinnerSupplierList = findViewById(R.id.suppliers);
        ArrayAdapter<String> adapterSuppliers = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, suppliers);
        adapterSuppliers.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSupplierList.setAdapter(adapterSuppliers);

        // Setting products suggestions in the dropdown fields
        // Check user's settings for whether suppliers are meant to be displayed
        String showSuppliers = settings.getSetting(getApplicationContext(), "showSuppliers");
        // Only the exact value "false" makes this field suggest all products and hides the
        // spinner. INVISIBLE keeps the spinner's space in the layout. Any other value leaves
        // suggestions to the supplier selection below.
        if (showSuppliers.equals("false")) {
            try {
                setProductSuggestions(productsField, getProductNames());
                spinnerSupplierList.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                ErrorReporter.report(e, getApplicationContext(), Toast.LENGTH_LONG);
            }
        }

        // When suppliers are shown, a supplier selection replaces suggestions on productsField only.
        // Rows added later get their suggestions when they are created.
        spinnerSupplierList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                if (!showSuppliers.equals("false"))
                    setProductSuggestions(productsField, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setProductSuggestions(productsField, null);
            }

        });

        TableLayout myTable = findViewById(R.id.tblOrder);
        // Columns stretch and shrink so the two cells fit the screen width.
        myTable.setStretchAllColumns(true);
        myTable.setShrinkAllColumns(true);

    }

    /**
     * Appends a row whose cell order, product at 0 and quantity at 1, is the order
     * TakeOrderOnClick reads.
     */
    public void AddRowsOnClick(View view) {
        TableRow newRow = null;
        AutoCompleteTextView product = null;
        EditText qty = null;

        try {
            newRow = new TableRow(this);
            product = new AutoCompleteTextView(this);

            String showSuppliers = settings.getSetting(getApplicationContext(), "showSuppliers");
            // Same setting rule as in onCreate: "false" means suggest all products, otherwise
            // suggest those of the selected supplier.
            if (showSuppliers.equals("false")) {
                setProductSuggestions(product, getProductNames());
            } else {
                setProductSuggestions(product, null);
            }

            // Width values are in pixels.
            product.setWidth(225);
            product.setMaxEms(10);
            product.setMaxWidth(225);
            product.setShowSoftInputOnFocus(true);
            product.setHint("Products Name");


            newRow.addView(product);

            qty = new EditText(this);

            qty.setHint("Qty");
            // Shows a number keyboard, so only digits can be typed.
            qty.setInputType(InputType.TYPE_CLASS_NUMBER);

            newRow.addView(qty);
            newRow.setMinimumWidth(10);

            TableLayout myTable = findViewById(R.id.tblOrder);
            myTable.setStretchAllColumns(true);
            myTable.addView(newRow);

        } catch (Exception e) {
            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * A null array means the suggestions are looked up for the supplier currently selected in the
     * spinner, split on ",". Suggestions start after one typed character.
     */
    public final void setProductSuggestions(AutoCompleteTextView view, String[] productsArray) {
        try {

            BookingDataLoader dl = new BookingDataLoader();
            final Spinner spinnerSupplierList = findViewById(R.id.suppliers);

            try {
                if (productsArray == null) {
                    String supplierId = dl.getSupplierId(getBaseContext(), spinnerSupplierList.getSelectedItem().toString());
                    productsArray = (dl.getProductNamesForSupplier(getBaseContext(), supplierId)).split(",");
                }
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>
                                (this,R.layout.shop_census_layout, productsArray);
                view.setThreshold(1);
                view.setAdapter(adapter);
            } catch (JSONException e) {
                // JSON errors show as a toast; any other error goes to ErrorReporter.
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            ErrorReporter.report(e, getApplicationContext(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Applies the same stretch and shrink column settings as onCreate.
     */
    public void setTableColumnWidths(View view){
        TableLayout myTable = findViewById(R.id.tblOrder);

        myTable.setStretchAllColumns(true);
        myTable.setShrinkAllColumns(true);
    }
}
