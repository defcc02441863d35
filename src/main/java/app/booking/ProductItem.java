/*
 * qty starts as "" rather than null, so a row nobody typed into reads as an empty quantity.
 * QtyTextWatcher overwrites it on each edit.
 */
package app.booking;

/**
 * One product row: the four fields of a product record and the quantity typed for it.
 */
public class ProductItem {
    public String title;
    public String carton;
    public String pack;
    public String price;
    public String qty = "";

    public ProductItem(String title, String carton, String pack, String price) {
        this.title = title;
        this.carton = carton;
        this.pack = pack;
        this.price = price;
    }
}
