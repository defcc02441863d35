/*
 * Plain holder with public, mutable fields. OfferAdapter compares category exactly and lowercases
 * offer, so both must be non-null.
 */
package app.booking;

/**
 * One offer: its text, the supplier giving it and its category, "Consumer" or "Trade".
 */
public class OfferEntry {
    public String offer;
    public String supplier;
    public String category;

    public OfferEntry(String offer, String supplier, String category) {
        this.offer = offer;
        this.supplier = supplier;
        this.category = category;
    }
}
