/*
 * The constructor runs before any lifecycle method, so category is already "Trade" when onCreate
 * runs.
 */
package com.evvelio.bookingapp;

/**
 * The offers screen for the "Trade" category.
 */
public class TradeOffersActivity extends ConsumerOffersActivity {
    public TradeOffersActivity() {
        category = "Trade";
    }
}
