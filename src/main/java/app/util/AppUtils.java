/*
 * Static helpers for Android views and animation, device feature checks, precondition checks, a
 * sales history download with its per-customer grouping, and a field-level reader and writer for
 * Parcel data. Each Parcel field starts with an int header. Its low 16 bits hold the field id, and
 * its high 16 bits hold the payload size, or all ones when a separate size int follows.
 * Variable-length writers reserve that size slot with beginVariableHeader and patch it with
 * finishVariableHeader after the payload. Readers get the size through readSize and then seek past
 * it, so each field is consumed exactly. buildSalesMap first calls fetchSalesHistory to refresh
 * what BookingDataLoader stores, then groups the stored rows by customer.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.material.circularreveal.CircularRevealWidget;

import app.booking.BookerDatabaseAccess;
import app.booking.BookingDataLoader;
import app.common.util.error.ErrorReporter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    public static Method cachedMethod;
    public static boolean flag;
    /**
     * Lazily filled by isWatchDevice: null means the package manager has not been asked yet, and
     * afterwards the first answer is kept for the life of the process.
     */
    public static Boolean watchFeatureCache;
    /**
     * Lazily filled by isCnGoogleWatch, and only on watch devices; null until the first such
     * query.
     */
    public static Boolean cnGoogleFeatureCache;
    public static Boolean cachedFlag;
    public static ICameraUpdateFactoryDelegate cachedHelper;
    public static zzk cachedHolder;

    /**
     * A thread with no Looper gets null from myLooper, which differs from any handler's looper, so
     * calls from such a thread throw as well.
     */
    public static void checkHandlerThread(Handler handler) {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Must be called on the handler thread");
        }
    }

    /**
     * A resource reference is resolved through AppCompatResources first. A missing reference, a 0 id or a
     * null result falls back to the TypedArray's own lookup.
     */
    public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resId = typedArray.getResourceId(index, 0);
            if (resId != 0) {
                Drawable resDrawable = AppCompatResources.getDrawable(context, resId);
                if (resDrawable != null) {
                    return resDrawable;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    /**
     * Resolves in the same order as getDrawable: the AppCompatResources lookup of a nonzero
     * resource id is tried first, then the TypedArray's own value, which may be null when the
     * attribute is absent.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resId = typedArray.getResourceId(index, 0);
            if (resId != 0) {
                ColorStateList resColorStateList = AppCompatResources.getColorStateList(context, resId);
                if (resColorStateList != null) {
                    return resColorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    /**
     * An amount of 0 gives startValue, 1 gives endValue, and values outside 0..1 extrapolate. For
     * example, lerp(10, 20, 0.25) = 0.75*10 + 0.25*20 = 12.5.
     */
    public static float lerp(float startValue, float endValue, float amount) {
        return ((1 - amount) * startValue) + (amount * endValue);
    }

    /**
     * Returns the straight-line distance between the two points. For example, (0,0) to (3,4) gives
     * hypot(-3,-4) = 5.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * revealContainer must also be a View, because it is cast for the platform clip, and it must
     * already hold a RevealInfo. The returned set animates the widget's reveal property toward the
     * target and runs a platform circular clip from the current radius to targetRadius.
     */
    public static Animator createRevealAnimator(final CircularRevealWidget revealContainer, float x, float y, float targetRadius) {
        // Create the animator for this view
        ObjectAnimator revealAnimator = ObjectAnimator.ofObject(revealContainer, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL, CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL, new CircularRevealWidget.RevealInfo(x, y, targetRadius));
        // createCircularReveal takes an int center, so fractions are truncated: 12.7 becomes 12.
        int centerX = (int) x;
        int centerY = (int) y;

        // The start radius comes from the widget's current reveal state, so the clip begins where
        // the reveal stands now.
        CircularRevealWidget.RevealInfo revealInfo = revealContainer.getRevealInfo();
        if (revealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }
        float startRadius = revealInfo.radius;

        // Create the circular reveal for this view
        Animator circularReveal = ViewAnimationUtils.createCircularReveal((View) revealContainer, centerX, centerY, startRadius, targetRadius);
        // Create the animation set combining the object animator and the circular reveal
        AnimatorSet set = new AnimatorSet();
        // Both children start together, so the widget's reveal property and the clip advance over
        // the same time.
        set.playTogether(revealAnimator, circularReveal);

        return set;
    }

    /**
     * Maps integer codes to blend modes: for example, 14 gives MULTIPLY. Any other code, such as 0
     * or 7, returns defaultPorterDuffMode unchanged, even if that is null.
     */
    public static PorterDuff.Mode toPorterDuffMode(int value, PorterDuff.Mode defaultPorterDuffMode) {
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultPorterDuffMode;
        }
    }

    // True on a watch with the "cn.google" feature running below API 26
    @TargetApi(Build.VERSION_CODES.O)
    public static boolean isCnGoogleWatch(Context context) {
        // The feature query runs only on watch devices. Its cached answer ignores later Context
        // arguments.
        if (isWatchDevice(context)) {
            if (cnGoogleFeatureCache == null) {
                cnGoogleFeatureCache = context.getPackageManager().hasSystemFeature("cn.google");
            }
            // On API 26 or higher this is false even when the feature is present.
            if (cnGoogleFeatureCache && !isApiLevelO()) return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isWatchDevice(Context context) {
        // The first call's package manager decides the cached answer; later calls only read the
        // field.
        if (watchFeatureCache == null) {
            watchFeatureCache = context.getPackageManager().hasSystemFeature("android.hardware.type.watch");
        }
        return watchFeatureCache;
    }

    public static boolean isApiLevelO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    // Writes a 1 marker, then the parcelable, then patches the size before it
    public static <T extends Parcelable> void writeParcelablePrefixed(Parcel parcel, T parcelable, int flag) {
        // Example: if the marker lands at 40, the payload starts at 44 and ends at 60, so 16 is
        // written at 40 and writing resumes at 60.
        int firstPos = parcel.dataPosition();
        parcel.writeInt(1);
        int secondPos = parcel.dataPosition();
        parcelable.writeToParcel(parcel, flag);
        int thirdPos = parcel.dataPosition();
        // The patched size counts only the payload bytes, not the 4-byte slot itself. Restoring
        // thirdPos makes later writes append after the object instead of overwriting it.
        parcel.setDataPosition(firstPos);
        parcel.writeInt(thirdPos - secondPos);
        parcel.setDataPosition(thirdPos);
    }

    /**
     * The lead-in's duration is the largest startDelay + duration among the animators. For
     * example, delays and durations of 100+200 and 0+250 give 300. The caller's list is mutated:
     * it gains the lead-in at index 0, so it must accept add. An empty list yields a set holding
     * only a zero-length lead-in.
     */
    public static void playTogetherWithLeadIn(AnimatorSet animatorSet, List<Animator> animators) {
        int count = animators.size();
        long length = 0L;
        for (int i = 0; i < count; ++i) {
            Animator animator = animators.get(i);
            long delay = animator.getStartDelay();
            long duration = animator.getDuration();
            length = Math.max(length, delay + duration);
        }
        // ofInt(0, 0) changes no value; it only occupies time in the set.
        ValueAnimator leadInAnimator = ValueAnimator.ofInt(0, 0);
        leadInAnimator.setDuration(length);
        animators.add(0, leadInAnimator);
        animatorSet.playTogether(animators);
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) throw new IllegalStateException(String.valueOf(errorMessage));
    }

    public static void checkArgument(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    public static void checkArgumentWithMessage(boolean expression, Object errorMessage) {
        if (!expression) throw new IllegalArgumentException(String.valueOf(errorMessage));
    }

    public static <T> T checkNotNullWithMessage(T reference, Object message) {
        if (reference == null) throw new NullPointerException(String.valueOf(message));
        return reference;
    }

    /**
     * Both null and the zero-length string are rejected.
     */
    public static String checkNotEmpty(String string) {
        if (TextUtils.isEmpty(string)) throw new IllegalArgumentException("Given String is empty or null");
        return string;
    }

    /**
     * True when both references are the same, which includes both null, or when a.equals(b). A
     * null a with a non-null b gives false without calling equals.
     */
    public static boolean objectsEqual(Object a, Object b) {
        if (a != b && (a == null || !a.equals(b))) return false;
        return true;
    }

    /**
     * Downloads the booker's sales history for the date range and stores the body in
     * BookingDataLoader under CompletedOrders or SalesRecord. Every exception is reported through
     * ErrorReporter with a long toast length and is not rethrown, so callers cannot tell failure
     * from success. Callers instead read whatever is stored afterwards.
     */
    public static void fetchSalesHistory(Context cntxt, String dateFrom, String dateTo, boolean completedOrders) {
        HttpURLConnection conn;
        BookerDatabaseAccess booker_db = new BookerDatabaseAccess();

        try {

            URL url;
            // open sits inside the try, so the finally block still closes the helper if open or
            // any later step fails.
            booker_db.open(cntxt);
            // The booker id is the second " , "-separated item; fewer than two items throw
            // ArrayIndexOutOfBoundsException, which ends in the catch.
            String bookerId = booker_db.getAllUsers().split(" , ")[1];
            String domain = cntxt.getSharedPreferences("com.evvelio.bookingapp", Context.MODE_PRIVATE).getString("domain", null);
            // Only the completed-orders request adds showSI=1; the dates go into the query exactly
            // as passed.
            if (completedOrders)
                url = new URL("https://" + domain + "/admin/indexyii.php?r=OrderBookingApp/GetMonthlySalesHistory&bookerID=" + bookerId + "&frmDt=" + dateFrom + "&toDt=" + dateTo + "&showSI=1");
            else url = new URL("https://" + domain + "/admin/indexyii.php?r=OrderBookingApp/GetMonthlySalesHistory&bookerID=" + bookerId + "&frmDt=" + dateFrom + "&toDt=" + dateTo);

            conn = (HttpURLConnection) url.openConnection();
            try {

                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                // readLine strips line terminators, so a multi-line body is stored as one joined
                // line.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();

                String response = buffer.toString();
                // A body of exactly "[[]]" counts as no data, and the stored value is left as it
                // was.
                if (!response.equals("[[]]")) {
                    BookingDataLoader bdl = new BookingDataLoader();
                    if (completedOrders) {
                        // A value is rewritten only when it is missing or differs from the new
                        // body; delete then write replaces it.
                        if (!bdl.contains(cntxt, "CompletedOrders") || !response.equals(bdl.read(cntxt, "CompletedOrders"))) {
                            bdl.delete(cntxt, "CompletedOrders");
                            bdl.write(cntxt, "CompletedOrders", response);
                        }
                    } else {
                        if (!response.equals(bdl.read(cntxt, "SalesRecord"))) {
                            bdl.delete(cntxt, "SalesRecord");
                            bdl.write(cntxt, "SalesRecord", response);
                        }

                    }
                }
            } finally {
                // This inner finally disconnects even when reading throws, before the outer catch
                // reports the error.
                conn.disconnect();
            }
        } catch (Exception e) {
            ErrorReporter.report(e, cntxt, Toast.LENGTH_LONG);
        } finally {
            booker_db.helper.close();
        }
    }

    /**
     * Returns a map whose keys are customer names with their sale total appended, and whose values
     * are formatted order rows. When both dates are empty, the fetch uses today's date for both
     * ends. The completed branch parses stored JSON; the other branches split the strings that
     * getCustomers and getCustomerOrders return on ";" and "~", using fields 0..3 as product, qty,
     * rate and date.
     */
    public static HashMap<String, List<String>> buildSalesMap(Context _context, Context cntxt, String fromDate, String toDate, boolean completedOrders) throws JSONException {
        JSONObject jsonObject;
        HashMap<String, List<String>> map_packages = new HashMap<>();
        BookingDataLoader bdl = new BookingDataLoader();

        if (completedOrders) {
            String dateFrom;
            String dateTo;

            if (fromDate.equals("") && toDate.equals("")) {
                // The ICU formatter with "yyyy-MM-dd" gives today as four-digit year, month and
                // day joined by hyphens.
                dateTo = dateFrom = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                fetchSalesHistory(cntxt, dateFrom, dateTo, true);
            } else {
                fetchSalesHistory(cntxt, fromDate, toDate, true);
            }

            // A customer appearing in several JSON rows is appended once per row. Each copy
            // rebuilds the same key and list, so the later put just replaces an equal entry.
            StringBuilder builder = new StringBuilder();
            // This reads the stored completed orders after the fetch. If the fetch failed or
            // returned "[[]]", it is the earlier stored value, or none at all before the first one.
            JSONArray jArr = new JSONArray(bdl.contains(cntxt, "CompletedOrders") ? bdl.read(cntxt, "CompletedOrders") : "[]");
            for (int i = 0; i < jArr.length(); i++) {
                jsonObject = jArr.getJSONObject(i);
                builder.append(jsonObject.get("customers_id").toString() + "~" +
                        jsonObject.get("customers_name").toString() + ";");
            }
            // An empty array leaves the builder empty, and "".split(";") yields [""], so the else
            // branch adds the "No Orders Found!" key with an empty list.
            String[] customers = builder.toString().split(";");
            if (!customers[0].equals("")) {
                for (String name : customers) {
                    String[] parts = name.split("~");
                    List<String> prch_list = new ArrayList<>();

                    int i_client = 0;
                    double totalSale = 0;

                    String clientID = parts[i_client];
                    StringBuilder orderRows = new StringBuilder();
                    // The stored JSON is parsed again for each customer, and all rows are scanned
                    // to keep only those whose customers_id matches.
                    JSONArray j2 = new JSONArray(bdl.read(cntxt, "CompletedOrders"));
                    for (int z = 0; z < j2.length(); z++) {
                        JSONObject jObj = j2.getJSONObject(z);
                        if (jObj.get("customers_id").toString().equals(clientID)) {
                            // getDouble makes both ternaries double, so a null Qty appears as
                            // "0.0" and a quantity of 2 appears as "2.0".
                            orderRows.append(jObj.get("ProductName").toString() + "~" +
                                    ((jObj.isNull("Qty")) ? 0 : jObj.getDouble("Qty")) + "~" +
                                    ((jObj.isNull("Rate")) ? 0 : jObj.getDouble("Rate")) + "~" +
                                    jObj.get("date").toString() + ";");
                        }
                    }

                    String orderText = orderRows.toString();
                    String[] information = orderText.split(";");
                    for (int i_prch = 0; i_prch < information.length; i_prch++) {
                        String content = information[i_prch];
                        String[] chp = content.split("~");
                        String gap = "          ";
                        // Each row reads as date, blank line, product, blank line, then Qty, Rate
                        // and Total separated by ten spaces. Qty 2.0 and Rate 150.0 give "Total:
                        // 300.0".
                        prch_list.add(chp[3] + "\n\n" + chp[0] + "\n\nQty: " +
                                chp[1] + gap + "Rate: " + chp[2] + gap + "Total: " +
                                String.valueOf(Double.parseDouble(chp[1]) * Double.parseDouble(chp[2])));
                        // Rows of 2.0×150.0 and 1.0×50.0 sum to 350.0.
                        totalSale += Double.parseDouble(chp[1]) * Double.parseDouble(chp[2]);
                    }
                    // ++i_client moves the index from 0 to 1, so the key uses the customer name
                    // followed by the padded "Rs." total.
                    map_packages.put(parts[++i_client] + "\n\n                                                       Rs." + totalSale, prch_list);
                }
            } else {
                map_packages.put("No Orders Found!", new ArrayList<>());
            }
        } else {

            String dateFrom;
            String dateTo;

            if (fromDate.equals("") && toDate.equals("")) {

                dateTo = dateFrom = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                fetchSalesHistory(cntxt, dateFrom, dateTo, false);
                // This reads the stored customers after the fetch, so a failed fetch still lists
                // earlier stored data.
                String[] dataSet = bdl.getCustomers(cntxt).split(";");

                if (!dataSet[0].equals("")) {
                    for (String name : dataSet) {
                        String gap = "          ";
                        String[] parts = name.split("~");
                        List<String> prch_list = new ArrayList<>();

                        String[] info = bdl.getCustomerOrders(cntxt, parts[0]).split(";");
                        // The total is kept as a String and re-parsed for each row. Starting from
                        // "0", one row of 2.0×150.0 makes it "300.0".
                        String totalSale = "0";
                        for (String aPrch_list : info) {
                            String[] chp = aPrch_list.split("~");
                            prch_list.add(chp[3] + "\n\n" + chp[0] + "\n\nQty: " +
                                    chp[1] + gap + "Rate: " + chp[2] + gap + "Total: " +
                                    String.valueOf(Double.parseDouble(chp[1]) * Double.parseDouble(chp[2])));
                            totalSale = String.valueOf(Double.parseDouble(totalSale) + Double.parseDouble(chp[1]) * Double.parseDouble(chp[2]));
                        }
                        map_packages.put(parts[1] + "\n\n                                                       Rs." + totalSale, prch_list);
                    }
                } else {
                    map_packages.put("No Orders Found!", new ArrayList<>());
                }

            } else {

                // Same as the today branch, except the caller's dates are sent to the fetch.
                fetchSalesHistory(cntxt, fromDate, toDate, false);
                String[] dataSet = bdl.getCustomers(cntxt).split(";");

                if (!dataSet[0].equals("")) {
                    for (String name : dataSet) {
                        String[] parts = name.split("~");
                        List<String> prch_list = new ArrayList<>();

                        String[] info = bdl.getCustomerOrders(cntxt, parts[0]).split(";");
                        String totalSale = "0";
                        String gap = "          ";

                        for (String aPrch_list : info) {
                            String[] chp = aPrch_list.split("~");
                            prch_list.add(chp[3] + "\n\n" + chp[0] + "\n\nQty: " +
                                    chp[1] + gap + "Rate: " + chp[2] + gap + "Total: " +
                                    String.valueOf(Double.parseDouble(chp[1]) * Double.parseDouble(chp[2])));
                            totalSale = String.valueOf(Double.parseDouble(totalSale) + Double.parseDouble(chp[1]) * Double.parseDouble(chp[2]));
                        }
                        map_packages.put(parts[1] + "\n\n                                                       Rs." + totalSale, prch_list);
                    }
                } else {
                    map_packages.put("No Orders Found!", new ArrayList<>());
                }

            }
        }
        return map_packages;
    }

    // Sizes of 65535 and above are written as a marker followed by the full size
    public static void writeSizeHeader(Parcel parcel, int fieldId, int size) {
        // 65535 is never written inline because 0xFFFF in the high half means "size follows".
        // fieldId must fit in 16 bits, or its upper bits merge into the size when ORed.
        if (size >= 65535) {
            // -65536 is 0xFFFF0000, the all-ones marker in the high half; the real size follows as
            // its own int.
            parcel.writeInt(fieldId | -65536);
            parcel.writeInt(size);
        } else {
            // Example: fieldId 3 with size 4 gives 0x00040003.
            parcel.writeInt(fieldId | size << 16);
        }
    }

    /**
     * Always uses the long form with a 0 placeholder size, because the payload length is unknown
     * yet. The returned position is where the payload starts, and finishVariableHeader needs
     * exactly that value.
     */
    public static int beginVariableHeader(Parcel parcel, int fieldId) {
        parcel.writeInt(fieldId | -65536);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * startPos - 4 is the placeholder size slot. For example, with startPos 100 and current
     * position 124, 24 is written at 96 and writing resumes at 124.
     */
    public static void finishVariableHeader(Parcel parcel, int startPos) {
        int currentPos = parcel.dataPosition();
        int size = currentPos - startPos;
        parcel.setDataPosition(startPos - 4);
        parcel.writeInt(size);
        parcel.setDataPosition(currentPos);
    }

    public static int beginObjectHeader(Parcel parcel) {
        // readObjectHeader checks for this same id in the low 16 bits. The returned position must
        // later go to finishVariableHeader to fill in the object's size.
        return beginVariableHeader(parcel, 20293);
    }

    /**
     * readSize may consume an extra size int for the long form before the comparison. A field of 8
     * where 4 is expected throws "Expected size 4 got 8 (0x8)".
     */
    public static void enforceSize(Parcel parcel, int header, int expectedSize) {
        int size = readSize(parcel, header);
        if (size != expectedSize) {
            String hex = Integer.toHexString(size);
            int capacity = ErrorReporter.sizeHint(hex, 46);
            StringBuilder builder = new StringBuilder(capacity);
            builder.append("Expected size ").append(expectedSize).append(" got ").append(size).append(" (0x").append(hex).append(")");
            String message = builder.toString();
            throw new SafeParcelReader.ParseException(message, parcel);
        }
    }


    // The upper 16 bits hold the size unless they are all set, then the size follows
    public static int readSize(Parcel parcel, int header) {
        int size;
        // Examples: header 0x00040003 yields 4 from its high half, while 0xFFFF0003 takes the size
        // from the next int.
        if ((size = (header & -65536)) != -65536) {
            // The 0xFFFF mask undoes sign extension from >>: size 40000 sets the header's top bit,
            // but masking restores 40000.
            size = header >> 16 & 0xFFFF;
        } else {
            size = parcel.readInt();
        }
        return size;
    }

    /**
     * Jumps the read position past the field's payload without reading it; for the long form, the
     * size int is consumed first.
     */
    public static void skipUnknownField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        parcel.setDataPosition(position + size);
    }

    /**
     * Any mismatch throws, whether the reader stopped short of end or went past it. Callers pass
     * the end returned by readObjectHeader.
     */
    public static void enforceEndPosition(Parcel parcel, int end) {
        int position = parcel.dataPosition();
        if (position != end) {
            StringBuilder builder = new StringBuilder(37);
            builder.append("Overread allowed size end=").append(end);
            String message = builder.toString();
            throw new SafeParcelReader.ParseException(message, parcel);
        }
    }

    /**
     * Bytes are stored as full 4-byte ints, so the size must be 4 and the read value is truncated
     * back to a byte.
     */
    public static byte readByte(Parcel parcel, int header) {
        enforceSize(parcel, header, 4);
        return (byte) parcel.readInt();
    }

    /**
     * Any nonzero int reads as true, not only the 1 that writeBoolean writes.
     */
    public static boolean readBoolean(Parcel parcel, int header) {
        enforceSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    public static int readInt(Parcel parcel, int header) {
        enforceSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static float readFloat(Parcel parcel, int header) {
        enforceSize(parcel, header, 4);
        return parcel.readFloat();
    }

    public static long readLong(Parcel parcel, int header) {
        enforceSize(parcel, header, 8);
        return parcel.readLong();
    }

    /**
     * Size 0 means a null written by writeString with writeNull. After reading, the position jumps
     * to the field end, so no padding or extra bytes inside the field are left unread.
     */
    public static String readString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            String value = parcel.readString();
            parcel.setDataPosition(position + size);
            return value;
        }
    }

    public static void writeBoolean(Parcel parcel, int fieldId, boolean value) {
        writeSizeHeader(parcel, fieldId, 4);
        int intValue;
        if (value) {
            intValue = 1;
        } else {
            intValue = 0;
        }
        parcel.writeInt(intValue);
    }

    /**
     * The byte is widened to an int with its sign kept, so -1 is stored as int -1 and readByte
     * casts it back.
     */
    public static void writeByte(Parcel parcel, int fieldId, byte value) {
        writeSizeHeader(parcel, fieldId, 4);
        parcel.writeInt(value);
    }

    public static void writeFloat(Parcel parcel, int fieldId, float value) {
        writeSizeHeader(parcel, fieldId, 4);
        parcel.writeFloat(value);
    }

    public static void writeInt(Parcel parcel, int fieldId, int value) {
        writeSizeHeader(parcel, fieldId, 4);
        parcel.writeInt(value);
    }

    public static void writeLong(Parcel parcel, int fieldId, long value) {
        writeSizeHeader(parcel, fieldId, 8);
        parcel.writeLong(value);
    }

    /**
     * With writeNull, a null becomes a size-0 header, which readFloatObject turns back into null;
     * without it, the field is omitted entirely.
     */
    public static void writeFloatObject(Parcel parcel, int fieldId, Float value, boolean writeNull) {
        if (value == null) {
            if (writeNull) writeSizeHeader(parcel, fieldId, 0);
            return;
        }
        writeSizeHeader(parcel, fieldId, 4);
        parcel.writeFloat(value);
    }

    public static void writeString(Parcel parcel, int fieldId, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) writeSizeHeader(parcel, fieldId, 0);
            return;
        }
        int pos = beginVariableHeader(parcel, fieldId);
        parcel.writeString(value);
        finishVariableHeader(parcel, pos);
    }


    /**
     * Size 0 gives null and size 4 gives the float; any other size throws the same "Expected size"
     * error as enforceSize.
     */
    public static Float readFloatObject(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        Float resp;
        if (size == 0) {
            resp = null;
        } else {
            if (size != 4) {
                String hex = Integer.toHexString(size);
                int capacity = ErrorReporter.sizeHint(hex, 46);
                StringBuilder builder = new StringBuilder(capacity);
                builder.append("Expected size ").append(4).append(" got ").append(size).append(" (0x").append(hex).append(")");
                throw new SafeParcelReader.ParseException(builder.toString(), parcel);
            }
            resp = parcel.readFloat();
        }
        return resp;
    }

    /**
     * Only the object's own writeToParcel output is stored, not its class, so the reader must
     * supply the matching Creator.
     */
    public static void writeParcelable(Parcel parcel, int fieldId, Parcelable parcelable, int flags, boolean writeNull) {
        if (parcelable == null) {
            if (writeNull) writeSizeHeader(parcel, fieldId, 0);
            return;
        }
        int headerPos = beginVariableHeader(parcel, fieldId);
        parcelable.writeToParcel(parcel, flags);
        finishVariableHeader(parcel, headerPos);
    }

    /**
     * Seeking to position + size after createFromParcel keeps the reader aligned even if the
     * creator reads fewer bytes than were written.
     */
    public static <T extends Parcelable> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T object = creator.createFromParcel(parcel);
        parcel.setDataPosition(position + size);
        return object;
    }

    /**
     * The payload holds the element count, then one entry per element: a 0 int for null, or a
     * size-prefixed object from writeParcelablePrefixed.
     */
    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int fieldId, T[] parcelables, int flags, boolean writeNull) {
        if (parcelables == null) {
            if (writeNull) {
                writeSizeHeader(parcel, fieldId, 0);
            }
            return;
        }
        int headerPos = beginVariableHeader(parcel, fieldId);
        int length = parcelables.length;
        parcel.writeInt(length);
        for (int i = 0; i < length; ++i) {
            T parcelable = parcelables[i];
            if (parcelable == null) {
                parcel.writeInt(0);
                continue;
            }
            writeParcelablePrefixed(parcel, parcelable, flags);
        }
        finishVariableHeader(parcel, headerPos);
    }

    /**
     * Same layout as writeParcelableArray, but every element is written with flags 0.
     */
    public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int fieldId, List<T> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                writeSizeHeader(parcel, fieldId, 0);
            }
            return;
        }
        int headerPos = beginVariableHeader(parcel, fieldId);
        int size = list.size();
        parcel.writeInt(size);
        for (int i = 0; i < size; ++i) {
            Parcelable parcelable = list.get(i);
            if (parcelable == null) {
                parcel.writeInt(0);
                continue;
            }
            writeParcelablePrefixed(parcel, parcelable, 0);
        }
        finishVariableHeader(parcel, headerPos);
    }

    /**
     * A size-0 header gives null; otherwise the bundle is read and the position moves to the
     * field's end.
     */
    public static Bundle readBundle(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Bundle bundle = parcel.readBundle();
        parcel.setDataPosition(position + size);
        return bundle;
    }

    /**
     * 0 and 1 map to FALSE and TRUE; any other byte, such as the -1 from booleanToByte(null),
     * gives null.
     */
    public static Boolean byteToBoolean(byte value) {
        switch (value) {
            case 0: {
                return Boolean.FALSE;
            }
            case 1: {
                return Boolean.TRUE;
            }
        }
        return null;
    }

    /**
     * The inverse of byteToBoolean: true gives 1, false gives 0 and null gives -1, so each value
     * survives a round trip.
     */
    public static byte booleanToByte(Boolean value) {
        if (value != null) {
            return (byte) (value ? 1 : 0);
        }
        return -1;
    }

    /**
     * readSize runs before the id check, so a long-form header's size int is consumed first. The
     * returned end is start plus size; for example, start 8 with size 40 gives 48, which
     * enforceEndPosition later checks.
     */
    public static int readObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if ((65535 & header) != 20293) {
            String hex = Integer.toHexString(header);
            String message = hex.length() != 0 ? "Expected object header. Got 0x".concat(hex) : "Expected object header. Got 0x";
            throw new SafeParcelReader.ParseException(message, parcel);
        }
        int end = size + start;
        // end < start catches a negative size, or an int sum that wrapped past the maximum; end >
        // dataSize rejects an object claiming bytes beyond the parcel.
        if (end < start || end > parcel.dataSize()) {
            StringBuilder stringBuilder = new StringBuilder(54);
            stringBuilder.append("Size read is invalid start=").append(start).append(" end=").append(end);
            String message = stringBuilder.toString();
            throw new SafeParcelReader.ParseException(message, parcel);
        }
        return end;
    }

    /**
     * A null binder is written only as a size-0 header, and only when writeNull is set; readBinder
     * maps that header back to null.
     */
    public static void writeBinder(Parcel parcel, int fieldId, IBinder binder, boolean writeNull) {
        if (binder == null) {
            if (writeNull) {
                writeSizeHeader(parcel, fieldId, 0);
            }
            return;
        }
        int headerPos = beginVariableHeader(parcel, fieldId);
        parcel.writeStrongBinder(binder);
        finishVariableHeader(parcel, headerPos);
    }

    public static IBinder readBinder(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        IBinder binder = parcel.readStrongBinder();
        parcel.setDataPosition(position + size);
        return binder;
    }

    /**
     * Parcel.createTypedArray reads a count, then one int per element, and builds the element
     * whenever that int is nonzero. Afterwards the position moves to the field's end.
     */
    public static <T> T[] readTypedArray(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T[] array = parcel.createTypedArray(creator);
        parcel.setDataPosition(position + size);
        return array;
    }

    public static Objects.ToStringHelper wrapValue(Object object) {
        return Objects.toStringHelper(object);
    }

    /**
     * Which exception type is returned depends only on whether the status has a resolution.
     */
    public static ApiException getStatusException(Status status) {
        return status.getResolution() != null ? new ResolvableApiException(status) : new ApiException(status);
    }

    /**
     * Reads the list the same way as readTypedArray, with createTypedArrayList; a size-0 header
     * returns null rather than an empty list.
     */
    public static <T> ArrayList<T> readTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            ArrayList<T> array = parcel.createTypedArrayList(creator);
            parcel.setDataPosition(position + size);
            return array;
        }
    }
}
