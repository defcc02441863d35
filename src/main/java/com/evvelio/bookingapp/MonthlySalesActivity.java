/*
 * Shows a per-customer sales report, with a grand total, for a date range chosen in two date
 * fields. Opening the screen runs InitialLoadTask, and the report buttons run ReportLoadTask. Each
 * task shows a progress overlay, waits about five seconds in the background, then on the UI thread
 * builds a customer map from AppUtils.buildSalesMap, binds it to the expandable list and writes
 * the total. Both tasks share the activity's fields, such as customerTotals, customerNames,
 * adapter and progressHolder. onCreate must assign progressHolder before starting the first task,
 * because onPreExecute uses it at once.
 */
package com.evvelio.bookingapp;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.booking.CustomerSalesAdapter;
import app.common.util.error.ErrorReporter;
import app.util.AppUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class MonthlySalesActivity extends AppCompatActivity
{
    /**
     * The from and to date fields, assigned in onCreate; their text is written by the date pickers
     * and read back as the report range.
     */
    public EditText fromDate, toDate;
    /**
     * Holds the most recently opened date dialog; each click on either field replaces it.
     */
    public DatePickerDialog datePicker;

    public String logTag = "CustomerLog";
    public AlphaAnimation fadeInAnimation, fadeOutAnimation;
    public FrameLayout progressHolder;
    public ExpandableListView expandableList;
    /**
     * Maps each customer key to its detail lines; the keys also carry the amount that the grand
     * total is parsed from.
     */
    public HashMap<String, List<String>> customerTotals;
    /**
     * Keys of customerTotals in the HashMap's iteration order, which is the order handed to the
     * adapter.
     */
    public List<String> customerNames;
    public CustomerSalesAdapter adapter;
    /**
     * Passed to buildSalesMap by ReportLoadTask; showCompleted_click sets it to true, and
     * InitialLoadTask passes false instead of reading it.
     */
    public boolean completedOnly = false;
    /**
     * Reloads the report for the current date fields; btnRpt_click and showCompleted_click start
     * it only after both fields are non-empty.
     */
    public class ReportLoadTask extends AsyncTask<Void, Void,Void>
    {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Fades the progress overlay in over 200 ms before the background wait begins.
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(200);
            progressHolder.setAnimation(fadeInAnimation);
            progressHolder.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... params) {

            // Waits five one-second steps off the UI thread; an interrupt ends the wait early
            // instead of failing the task.
            for (int i = 0; i < 5; i++)
            {
                try {
                    Log.d(logTag, "Emulating some task.. Step " + i);
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            //The completion of the loading should invoke the crossfade
            expandableList = findViewById(R.id.expandableListView);
            // The report is built here on the UI thread, from the text the date fields hold when
            // the wait ends, not when the button was pressed.
            try
            {
                EditText fromEditText = findViewById(R.id.frmDt);
                EditText toEditText = findViewById(R.id.toDt);
                customerTotals = AppUtils.buildSalesMap(getApplicationContext(),getBaseContext(), fromEditText.getText().toString(), toEditText.getText().toString(), completedOnly);
            }
            catch (JSONException e) {
                ErrorReporter.report(e, getApplicationContext(), Toast.LENGTH_LONG);
                customerTotals = new HashMap<>();
                customerTotals.put("No Orders Found!", new ArrayList<>());
            }
            // If buildSalesMap threw, the error is shown and the list says no orders rather than
            // keeping the previous range's results.
            customerNames = new ArrayList<>(customerTotals.keySet());
            // A new adapter is built on each load, replacing the previous one on the list.
            adapter = new CustomerSalesAdapter(MonthlySalesActivity.this.getBaseContext(), customerNames,customerTotals);
            expandableList.setAdapter(adapter);

            // Starts at zero, so when only the placeholder key is present the label shows 0.0.
            double grandTotal = 0.0;

            // Grand total calculation
            String[] keys;
            // names[0] needs at least one key; a first key equal to the placeholder text means no
            // total is computed.
            Object[] names = customerNames.toArray();
            if (!names[0].equals("No Orders Found!"))
            {
                // The total is parsed back out of each key: the text after "Rs." must parse as a
                // double, e.g. "B Rs.50.5" yields 50.5.
                keys = customerNames.toArray(new String[0]);

                for (String key : keys)
                {
                    // split takes a regular expression, so the dot matches any one character; for
                    // example "A Rs.120" gives ["A ", "120"], and parts[1] is the amount.
                    String[] parts = key.split("Rs.");
                    grandTotal += Double.parseDouble(parts[1]);
                }
            }

            TextView grandTotalTxt = findViewById(R.id.GrandTotal);
            // Double.toString formats the sum, so keys worth 120 and 50.5 show as "Grand Total:
            // 170.5".
            grandTotalTxt.setText("Grand Total: "+Double.toString(grandTotal));

            // Fancy fade out animation
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(200);
            progressHolder.setAnimation(fadeOutAnimation);
            progressHolder.setVisibility(View.GONE);
        }
    }

    // Initial Load
    public class InitialLoadTask extends AsyncTask<Void, Void,Void>
    {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(200);
            progressHolder.setAnimation(fadeInAnimation);
            progressHolder.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... params) {

            for (int i = 0; i < 5; i++)
            {
                try {
                    Log.d(logTag, "Emulating some task.. Step " + i);
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            //The completion of the loading should invoke the crossfade
            try
            {
                expandableList = findViewById(R.id.expandableListView);

                try
                {
                    EditText fromEditText = findViewById(R.id.frmDt);
                    EditText toEditText = findViewById(R.id.toDt);
                    // Reads the date fields as they are when the wait ends, so a date picked
                    // during the first five seconds is used.
                    customerTotals = AppUtils.buildSalesMap(getApplicationContext(),getBaseContext(), fromEditText.getText().toString(), toEditText.getText().toString(), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                customerNames = new ArrayList<>(customerTotals.keySet());
                adapter = new CustomerSalesAdapter(MonthlySalesActivity.this.getBaseContext(), customerNames,customerTotals);
                expandableList.setAdapter(adapter);

                double grandTotal = 0.0;

                // Grand total calculation
                String[] keys;
                Object[] names = customerNames.toArray();
                // Only a real result sets the total label; with the placeholder key the label is
                // left as it was and the overlay is hidden here.
                if (!names[0].equals("No Orders Found!"))
                {
                    keys = customerNames.toArray(new String[0]);

                    for (String key : keys)
                    {
                        String[] parts = key.split("Rs.");
                        grandTotal += Double.parseDouble(parts[1]);
                    }

                    TextView grandTotalTxt = findViewById(R.id.GrandTotal);
                    grandTotalTxt.setText("Grand Total: "+Double.toString(grandTotal));
                }
                else
                {
                    // Fancy fade out animation
                    fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                    fadeOutAnimation.setDuration(200);
                    progressHolder.setAnimation(fadeOutAnimation);
                    progressHolder.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                ErrorReporter.report(e, getApplicationContext(), Toast.LENGTH_LONG);
            }

            // Fancy fade out animation
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(200);
            progressHolder.setAnimation(fadeOutAnimation);
            progressHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a reload only when both date fields hold text; otherwise it shows a snackbar anchored
     * on the clicked view.
     */
    public void btnRpt_click(View view)
    {
        EditText fromEditText = findViewById(R.id.frmDt);
        EditText toEditText = findViewById(R.id.toDt);
        String fromDate = fromEditText.getText().toString();
        String toDate = toEditText.getText().toString();

        // Only emptiness is checked; the text format is whatever the date pickers wrote.
        if(!fromDate.equals("") && !toDate.equals(""))
        {
            new ReportLoadTask().execute();
        }
        else
        {
            Snackbar.make(view, "Please fill enter from and to date", Snackbar.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The content view must be set before findViewById can find progressBarHolder and the date
        // fields.
        setContentView(R.layout.activity_monthly_sales);

        progressHolder = findViewById(R.id.progressBarHolder);

        try
        {
            // onPreExecute runs at once on this thread, before the field listeners below are
            // attached; the post-load work runs after the five-second wait, by which time onCreate
            // has returned.
            new InitialLoadTask().execute();

            fromDate = findViewById(R.id.frmDt);
            fromDate.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The dialog opens on today's date each time, not on the date already in the
                    // field.
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    datePicker = new DatePickerDialog(MonthlySalesActivity.this,
                            new DatePickerDialog.OnDateSetListener()
                            {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    // DatePicker months are zero-based, hence month+1, and neither
                                    // part is zero-padded, so month index 2 and day 5 of year Y
                                    // give "Y-3-5".
                                    fromDate.setText(year+"-"+(month+1)+"-"+dayOfMonth);
                                }
                            }, year, month, day);
                    datePicker.show();
                }
            });

            toDate = findViewById(R.id.toDt);
            toDate.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    datePicker = new DatePickerDialog(MonthlySalesActivity.this,
                            new DatePickerDialog.OnDateSetListener()
                            {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    toDate.setText(year+"-"+(month+1)+"-"+dayOfMonth);
                                }
                            }, year, month, day);
                    datePicker.show();
                }
            });
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getApplicationContext(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Makes the same empty-field check as btnRpt_click, but sets completedOnly first so that
     * ReportLoadTask passes true to buildSalesMap.
     */
    public void showCompleted_click(View view)
    {
        EditText fromEditText = findViewById(R.id.frmDt);
        EditText toEditText = findViewById(R.id.toDt);
        String fromDate = fromEditText.getText().toString();
        String toDate = toEditText.getText().toString();

        if(!fromDate.equals("") && !toDate.equals(""))
        {
            completedOnly = true;
            new ReportLoadTask().execute();
        }
        else
        {
            Snackbar.make(view, "Please fill enter from and to date", Snackbar.LENGTH_SHORT).show();
        }
    }
}
