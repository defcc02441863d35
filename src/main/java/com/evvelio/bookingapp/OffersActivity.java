/*
 * Shows the offers layout and, from its two click handlers, opens either the consumer offers
 * screen or the trade offers screen.
 */
package com.evvelio.bookingapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class OffersActivity extends AppCompatActivity {

    public void consumerOffersOnClick(View view)
    {
        // Each handler starts a new activity and leaves this one on the back stack.
        Intent intent = new Intent(this, ConsumerOffersActivity.class);
        startActivity(intent);
    }

    public void tradeOffersOnClick(View view)
    {
        Intent intent = new Intent(this, TradeOffersActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
    }
}
