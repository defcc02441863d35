/*
 * Every accessor reads through rows(), which parses the file stored under a key as a JSONArray and
 * treats a missing file as an empty one. Results go back as flat strings with fixed separators
 * that the screens split apart again, so changing a separator here breaks the screen that splits
 * on it. The loader holds no state: each call rereads the file, so the next read sees a write.
 * Most methods pass on a JSONException for malformed text or a missing field, but fetchAreas and
 * getSetting return "" instead.
 */
package app.booking;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the server's answers in the app's private files, one file per key (Products, Suppliers,
 * Areas, Customers, Offers, Locations, Settings, SalesRecord, CompletedOrders), and reads the
 * records the screens list out of them. A key with nothing stored reads as no records.
 */
public class BookingDataLoader {

    /**
     * Reads the whole file in 8192-byte chunks and decodes it as UTF-8, matching write(). Any
     * IOException, including the FileNotFoundException that openFileInput throws for a key never
     * written, gives null rather than an exception. rows() and getSetting() turn that null into an
     * empty array or object.
     */
    public String read(Context context, String key) {
        try (InputStream in = context.openFileInput(key)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read() returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * MODE_PRIVATE replaces the file's earlier content instead of appending, so each write stores
     * the key's whole answer. A failed write is only printed, and the caller is not told.
     */
    public void write(Context context, String key, String text) {
        try (FileOutputStream out = context.openFileOutput(key, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the file is removed, the key reads as never written: read gives null and the record
     * methods give empty results.
     */
    public void delete(Context context, String key) {
        context.deleteFile(key);
    }

    public boolean contains(Context context, String key) {
        // getFileStreamPath gives the path that openFileInput uses, so this checks for a stored
        // answer without reading it. An empty file still counts as present.
        return context.getFileStreamPath(key).exists();
    }

    /**
     * A null text, from nothing stored or a failed read, parses as an empty array, so callers'
     * loops run zero times. Text that is not a JSON array throws JSONException.
     */
    private JSONArray rows(Context context, String key) throws JSONException {
        String text = read(context, key);
        return new JSONArray(text == null ? "[]" : text);
    }

    /**
     * The products of every category, in the stored order.
     */
    private List<JSONObject> products(Context context) throws JSONException {
        List<JSONObject> products = new ArrayList<>();
        // Products holds one array per category, each an array of product objects, and the nested
        // loops flatten them in order: [[Soap],[Tea,Oil]] gives Soap, Tea, Oil.
        JSONArray categories = rows(context, "Products");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray category = categories.getJSONArray(i);
            for (int j = 0; j < category.length(); j++) {
                products.add(category.getJSONObject(j));
            }
        }
        return products;
    }

    /**
     * "title . carton . pack . price" of the supplier's products (all products for a null id), or
     * only the titles, joined by the separator.
     */
    private String productRecords(Context context, String supplierId, String separator, boolean namesOnly) throws JSONException {
        StringBuilder records = new StringBuilder();
        for (JSONObject product : products(context)) {
            if (supplierId == null || supplierId.equals(product.getString("supplier_id"))) {
                // The separator goes before every record except the first, so one match has no
                // separator and no match gives "". With supplier 1 and ",", the result is "Soap .
                // 12 . 6 . 150,Tea . 24 . 6 . 450".
                if (records.length() > 0) records.append(separator);
                records.append(product.getString("Product"));
                if (!namesOnly) {
                    records.append(" . ").append(product.getString("carton")).append(" . ")
                            .append(product.getString("pack")).append(" . ").append(product.getString("price"));
                }
            }
        }
        return records.toString();
    }

    /**
     * An empty id gives every product, as the product list's reload with no supplier needs.
     */
    public String fetchItems(Context context, String supplierId) throws JSONException {
        // Records here are joined by a bare comma, while fetchAllItems uses " , ", so callers of
        // the two must split differently.
        return productRecords(context, "".equals(supplierId) ? null : supplierId, ",", false);
    }

    public String fetchAllItems(Context context) throws JSONException {
        return productRecords(context, null, " , ", false);
    }

    public String getProductDetailsForSupplier(Context context, String supplierId) throws JSONException {
        // A null supplierId here also lists every product; only fetchItems maps "" to all.
        return productRecords(context, supplierId, " , ", false);
    }

    public String getProductNamesForSupplier(Context context, String supplierId) throws JSONException {
        return productRecords(context, supplierId, ",", true);
    }

    /**
     * "name , id" records joined by " ; ", or only the names.
     */
    private String supplierRecords(Context context, boolean namesOnly) throws JSONException {
        StringBuilder records = new StringBuilder();
        JSONArray suppliers = rows(context, "Suppliers");
        for (int i = 0; i < suppliers.length(); i++) {
            JSONObject supplier = suppliers.getJSONObject(i);
            // Records are joined by " ; " and the fields inside a record by " , ", so a screen
            // splits on " ; " first. Supplier names must not contain either separator, or the
            // split will not give back whole records.
            if (i > 0) records.append(" ; ");
            records.append(supplier.getString("supplier_name"));
            if (!namesOnly) records.append(" , ").append(supplier.getString("supplier_id"));
        }
        return records.toString();
    }

    public String fetchSuppliers(Context context) throws JSONException {
        return supplierRecords(context, false);
    }

    public String fetchSupplierNames(Context context) throws JSONException {
        return supplierRecords(context, true);
    }

    /**
     * The id of the supplier with that name, "" when there is none.
     */
    public String getSupplierId(Context context, String name) throws JSONException {
        return idOf(context, "Suppliers", "supplier_name", name, "supplier_id");
    }

    /**
     * The idField of the first row stored under key whose nameField is name, "" when there is none.
     */
    private String idOf(Context context, String key, String nameField, String name, String idField) throws JSONException {
        JSONArray rows = rows(context, key);
        for (int i = 0; i < rows.length(); i++) {
            // Matching is exact and case-sensitive, and the first match wins when names repeat. A
            // row without nameField throws JSONException instead of being skipped.
            if (rows.getJSONObject(i).getString(nameField).equals(name)) {
                return rows.getJSONObject(i).getString(idField);
            }
        }
        return "";
    }

    /**
     * "id . area" records sorted by area and joined by " , "; "" when no areas are stored.
     */
    public String fetchAreas(Context context) {
        try {
            List<JSONObject> areas = new ArrayList<>();
            JSONArray rows = rows(context, "Areas");
            for (int i = 0; i < rows.length(); i++) {
                areas.add(rows.getJSONObject(i));
            }
            // String.compareTo makes the sort case-sensitive, with uppercase before lowercase, and
            // a missing area counts as "" and sorts first. List.sort is stable, so equal names
            // keep their stored order. Saddar with id 5 and Clifton with id 3 come out as "3 .
            // Clifton , 5 . Saddar".
            areas.sort((a, b) -> a.optString("area").compareTo(b.optString("area")));
            StringBuilder records = new StringBuilder();
            for (JSONObject area : areas) {
                if (records.length() > 0) records.append(" , ");
                records.append(area.getString("area_id")).append(" . ").append(area.getString("area"));
            }
            return records.toString();
        } catch (JSONException e) {
            // Malformed text, or a row missing area_id or area, is reported as no areas instead of
            // being thrown.
            return "";
        }
    }

    /**
     * The user's territory, read from the first allocated area.
     */
    public String getTerritoryId(Context context) throws JSONException {
        // Only row 0 is read. With no areas stored, the empty array makes getJSONObject(0) throw
        // JSONException.
        return rows(context, "Areas").getJSONObject(0).getString("territory_id");
    }

    public String loadCustomers(Context context) throws JSONException {
        // A null area means no filter, so this lists every stored customer.
        return loadCustomers(context, null);
    }

    /**
     * The names of the customers in that area (all customers for a null area) joined by " , ".
     */
    public String loadCustomers(Context context, String areaId) throws JSONException {
        List<String> names = new ArrayList<>();
        JSONArray customers = rows(context, "Customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            // optString gives "" when area_id is absent, so such customers appear only in the
            // unfiltered list or when areaId is "".
            if (areaId == null || areaId.equals(customer.optString("area_id"))) {
                names.add(customer.getString("customers_name"));
            }
        }
        // String.join gives "" when no names match. ShopCensus_Activity splits this result on the
        // same " , ".
        return String.join(" , ", names);
    }

    /**
     * The id of the stored customer with that name, "" when there is none.
     */
    public String lookupCustomerId(Context context, String shopName) throws JSONException {
        return idOf(context, "Customers", "customers_name", shopName, "customers_id");
    }

    /**
     * The shop's earlier order lines joined by " , ", "" when it has none.
     */
    public String getSalesHistory(Context context, String shopId) throws JSONException {
        StringBuilder lines = new StringBuilder();
        JSONArray customers = rows(context, "Customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            // Every row with that id adds its lines, not just the first row, so duplicated ids run
            // their histories together. A row without a history array adds nothing.
            if (customer.getString("customers_id").equals(shopId)) {
                JSONArray history = customer.optJSONArray("history");
                for (int j = 0; history != null && j < history.length(); j++) {
                    if (lines.length() > 0) lines.append(" , ");
                    lines.append(history.getString(j));
                }
            }
        }
        return lines.toString();
    }

    /**
     * "id~name" of each customer in the stored sales, once each, joined by ";".
     */
    public String getCustomers(Context context) throws JSONException {
        Set<String> customers = new LinkedHashSet<>();
        JSONArray sales = rows(context, "SalesRecord");
        for (int i = 0; i < sales.length(); i++) {
            JSONObject line = sales.getJSONObject(i);
            // The LinkedHashSet keeps first-seen order and drops repeats of the same id~name pair.
            // One id stored under two names gives two entries.
            customers.add(line.getString("customers_id") + "~" + line.getString("customers_name"));
        }
        return String.join(";", customers);
    }

    /**
     * "product~qty~rate~date" of the customer's stored sales lines, joined by ";".
     */
    public String getCustomerOrders(Context context, String customerId) throws JSONException {
        List<String> orders = new ArrayList<>();
        JSONArray sales = rows(context, "SalesRecord");
        for (int i = 0; i < sales.length(); i++) {
            JSONObject line = sales.getJSONObject(i);
            if (line.getString("customers_id").equals(customerId)) {
                // getString turns numeric Qty and Rate into their text, so a stored 4 becomes "4".
                orders.add(line.getString("ProductName") + "~" + line.getString("Qty") + "~"
                        + line.getString("Rate") + "~" + line.getString("date"));
            }
        }
        return String.join(";", orders);
    }

    /**
     * "offer \t supplier \t category" records joined by " \n ".
     */
    public String loadOffers(Context context) throws JSONException {
        List<String> offers = new ArrayList<>();
        JSONArray rows = rows(context, "Offers");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject offer = rows.getJSONObject(i);
            // Fields are separated by space-tab-space and records by space-newline-space. Offer,
            // supplier and category texts must not contain those sequences if the screen's split
            // is to hold.
            offers.add(offer.getString("offer") + " \t " + offer.getString("supplier") + " \t " + offer.getString("category"));
        }
        return String.join(" \n ", offers);
    }

    /**
     * The named server setting, "" when it is absent.
     */
    public String getSetting(Context context, String name) {
        try {
            String text = read(context, "Settings");
            // Settings is stored as one JSON object, not an array like the other keys. A missing
            // file reads as {}, and both malformed text and an absent name give "".
            return new JSONObject(text == null ? "{}" : text).optString(name, "");
        } catch (JSONException e) {
            return "";
        }
    }
}
