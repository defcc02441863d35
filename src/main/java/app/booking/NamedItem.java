/*
 * Pairs a display label with a code for the supplier and area lists.
 */
package app.booking;

public class NamedItem {
    public String label;
    public String code;

    public NamedItem(String label, String code)
    {
        this.label = label;
        this.code = code;
    }
}
