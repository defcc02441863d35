/*
 * Exercises the AppUtils helpers under Robolectric, which supplies a working Parcel,
 * PackageManager shadows, views and an activity to attach them to. The areas covered are
 * safe-parcel writing and reading with their error messages, the argument and state checks, the
 * tri-state and math helpers, and the reveal animators and listeners. It also covers how a Status
 * becomes an exception, the cached watch-feature checks, and typed-array resolution. Static caches
 * and SDK_INT are reset so the tests do not affect each other.
 */
package app.util;

import static app.util.AppUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.*;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.view.*;
import com.evvelio.bookingapp.R;
import com.google.android.gms.common.api.*;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException;
import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;
import com.google.android.material.transformation.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void safeParcelFieldsReadBackAsWritten() {
        Parcel p = Parcel.obtain();
        // The returned position is what finishVariableHeader needs to write the object's size once
        // all the fields are in.
        int start = beginObjectHeader(p);
        writeInt(p, 2, 42);
        writeLong(p, 3, 1L << 40);
        writeBoolean(p, 4, true);
        writeString(p, 5, "GIZRI", false);
        writeFloatObject(p, 6, 1.5f, false);
        writeParcelable(p, 7, new Point(3, 4), 0, false);
        // Ids 7 and 9 show that field ids need not be consecutive.
        writeParcelableList(p, 9, List.of(new Point(5, 6)), false);
        writeString(p, 10, null, false); // writes nothing
        // With the last argument true, a null is still written as a field, so field 11 exists and
        // reads back as null.
        writeString(p, 11, null, true);
        writeParcelable(p, 12, null, 0, true);
        finishVariableHeader(p, start);

        // Reading restarts at 0, and fields must be read in write order because header() takes the
        // next header in the parcel.
        p.setDataPosition(0);
        // The returned end position is checked by enforceEndPosition after the last field.
        int end = readObjectHeader(p);
        assertEquals(42, readInt(p, header(p, 2)));
        assertEquals(1L << 40, readLong(p, header(p, 3)));
        assertTrue(readBoolean(p, header(p, 4)));
        assertEquals("GIZRI", readString(p, header(p, 5)));
        // A tolerance of zero works because 1.5 is exact in binary floating point.
        assertEquals(1.5f, readFloatObject(p, header(p, 6)), 0f);
        assertEquals(new Point(3, 4), readParcelable(p, header(p, 7), Point.CREATOR));
        // The list is rebuilt with Point.CREATOR, and Point equality compares coordinates.
        assertEquals(List.of(new Point(5, 6)), readTypedList(p, header(p, 9), Point.CREATOR));
        assertNull(readString(p, header(p, 11)));
        assertNull(readParcelable(p, header(p, 12), Point.CREATOR));
        enforceEndPosition(p, end);
    }

    @Test
    public void safeParcelSizeAndHeaderErrors() {
        Parcel p = Parcel.obtain();
        // A long field holds 8 bytes, so checking its header against a size of 4 fails, with both
        // sizes in the message.
        writeLong(p, 2, 7L);
        p.setDataPosition(0);
        int h = p.readInt();
        assertTrue(thrown(ParseException.class, () -> enforceSize(p, h, 4)).startsWith("Expected size 4 got 8 (0x8) Parcel:"));
        p.setDataPosition(0);
        // A plain field header is rejected where an object header is expected.
        assertTrue(thrown(ParseException.class, () -> readObjectHeader(p)).startsWith("Expected object header. Got 0x80002 "));
        Parcel q = Parcel.obtain();
        // The message's start=4 is the position after the header, and end=104 is start plus the
        // claimed 100 bytes, far beyond the data written.
        writeSizeHeader(q, 20293, 100);
        q.setDataPosition(0);
        assertTrue(thrown(ParseException.class, () -> readObjectHeader(q)).startsWith("Size read is invalid start=4 end=104 "));
        // enforceEndPosition throws when the read position is not the given end.
        assertTrue(thrown(ParseException.class, () -> enforceEndPosition(q, 99)).startsWith("Overread allowed size end=99 "));
    }

    @Test
    public void checksEqualityTriStateAndMath() {
        // checkNotNull's own message is "null reference", while the WithMessage variants use the
        // text they are given.
        assertEquals("null reference", thrown(NullPointerException.class, () -> checkNotNull(null)));
        assertEquals("no id", thrown(NullPointerException.class, () -> checkNotNullWithMessage(null, "no id")));
        // checkArgument without a message throws with a null message, so thrown returns null.
        assertNull(thrown(IllegalArgumentException.class, () -> checkArgument(false)));
        assertEquals("bad", thrown(IllegalArgumentException.class, () -> checkArgumentWithMessage(false, "bad")));
        assertEquals("late", thrown(IllegalStateException.class, () -> checkState(false, "late")));
        assertEquals("Given String is empty or null", thrown(IllegalArgumentException.class, () -> checkNotEmpty("")));
        // new String makes a distinct object, so objectsEqual must compare with equals, not
        // identity. Two nulls are equal, but a null and a value are not.
        assertTrue(objectsEqual(null, null) && objectsEqual("a", new String("a")));
        assertFalse(objectsEqual(null, "a") || objectsEqual("a", null));
        assertEquals(List.of(true, false), List.of(byteToBoolean((byte) 1), byteToBoolean((byte) 0)));
        // null is stored as the byte -1 and reads back as null, so all three states survive a
        // round trip.
        assertNull(byteToBoolean(booleanToByte(null)));
        assertEquals(List.of((byte) 1, (byte) 0, (byte) -1), List.of(booleanToByte(true), booleanToByte(false), booleanToByte(null)));
        // A known code maps to its mode even with a null default, while a code with no mode, such
        // as 99, returns the given default.
        assertEquals(PorterDuff.Mode.MULTIPLY, toPorterDuffMode(14, null));
        assertEquals(PorterDuff.Mode.SRC_IN, toPorterDuffMode(99, PorterDuff.Mode.SRC_IN));
        // lerp(5, 10, 0.5) is 5 + (10 - 5) * 0.5 = 7.5, and the distance from (0,0) to (3,4) is 5.
        assertEquals(7.5f, lerp(5, 10, 0.5f), 0f);
        assertEquals(5f, distance(0, 0, 3, 4), 0f);
    }

    @Test
    public void revealListenersAndAnimators() {
        var fab = new FabTransformationSheetBehavior(); // FabTransformationBehavior is abstract
        var reveal = new TransformationChildLayout(context, null);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(reveal); // attached, as the reveal needs
        // The 100 by 100 size fixes the full-reveal radius checked after the reset listener runs.
        reveal.layout(0, 0, 100, 100);
        var overlay = new ColorDrawable(Color.RED);
        var overlaid = new RevealOverlayListener(fab, reveal, overlay);
        overlaid.onAnimationStart(null);
        assertSame(overlay, reveal.getCircularRevealOverlayDrawable());
        overlaid.onAnimationEnd(null);
        assertNull(reveal.getCircularRevealOverlayDrawable());

        // Without reveal info set on the widget, createRevealAnimator throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> createRevealAnimator(reveal, 10, 10, 50));
        reveal.setRevealInfo(new RevealInfo(10, 10, 20));
        // With info set, the result is an AnimatorSet of two animators, the first an
        // ObjectAnimator.
        var parts = ((AnimatorSet) createRevealAnimator(reveal, 10, 10, 50)).getChildAnimations();
        assertTrue(parts.size() == 2 && parts.get(0) instanceof ObjectAnimator);
        new RevealResetListener(fab, reveal).onAnimationEnd(null);
        // an invalid radius reads back as the full reveal
        assertEquals(distance(10, 10, 100, 100), reveal.getRevealInfo().radius, 0.01f);

        View view = new View(context);
        // The animated value is not read, so any animator can be passed in.
        new InvalidateOnUpdateListener(fab, view).onAnimationUpdate(ValueAnimator.ofInt(0, 1));
        assertTrue(shadowOf(view).wasInvalidated());

        // A 300 ms child with a 100 ms start delay ends at 400 ms. After playTogetherWithLeadIn
        // its duration reads 400, and the set holds one more animator than the two given.
        var late = ValueAnimator.ofInt(0, 1).setDuration(300);
        late.setStartDelay(100);
        List<Animator> children = new ArrayList<>(List.of(late, ValueAnimator.ofInt(0, 1).setDuration(250)));
        var together = new AnimatorSet();
        playTogetherWithLeadIn(together, children);
        assertEquals(3, together.getChildAnimations().size());
        assertEquals(400, children.get(0).getDuration());
    }

    @Test
    public void statusBecomesResolvableOnlyWithResolution() {
        var resolution = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // A RESOLUTION_REQUIRED status with a PendingIntent becomes a ResolvableApiException
        // carrying that same intent.
        assertSame(resolution, ((ResolvableApiException) getStatusException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "msg", resolution))).getResolution());
        var plain = getStatusException(new Status(CommonStatusCodes.NETWORK_ERROR, "msg"));
        // Without a resolution, the status becomes a plain exception that keeps its code.
        assertTrue(plain.getStatusCode() == CommonStatusCodes.NETWORK_ERROR && !(plain instanceof ResolvableApiException));
    }

    @Test
    public void watchChecksFollowPackageManagerFeatures() {
        // The feature results are cached in static fields, so they are cleared first to make the
        // checks ask the package manager again.
        watchFeatureCache = cnGoogleFeatureCache = null;
        assertFalse(isWatchDevice(context) || isCnGoogleWatch(context));
        // Only the watch cache is cleared before the features are set, so that isWatchDevice sees
        // the new watch feature.
        watchFeatureCache = null;
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.type.watch", true);
        shadowOf(context.getPackageManager()).setSystemFeature("cn.google", true);
        assertTrue(isWatchDevice(context));
        assertFalse(isCnGoogleWatch(context)); // API 26 and up
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to 25 through reflection and restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            assertTrue(isCnGoogleWatch(context));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            watchFeatureCache = cnGoogleFeatureCache = null; // static: keep other tests clean
        }
    }

    @Test
    public void typedArrayValuesResolveThroughAppCompat() {
        // The attribute set supplies only src, which is requested at index 1. background, at index
        // 0, has no value.
        var a = context.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/icon").build(), new int[]{android.R.attr.background, android.R.attr.src});
        // The drawable resolves through the referenced resource id.
        assertEquals(R.drawable.icon, shadowOf(getDrawable(context, a, 1)).getCreatedFromResId());
        // An attribute with no value gives null instead of throwing.
        assertNull(getColorStateList(context, a, 0));
    }

    /** Reads a field header and checks its id. */
    private static int header(Parcel p, int id) {
        int h = p.readInt();
        // The field id is the header's low 16 bits. The full header is returned because the read
        // methods take it.
        assertEquals(id, h & 0xFFFF);
        return h;
    }

    /**
     * Returns only the message, which is null when the exception has none, so assertions can
     * compare it exactly or by prefix.
     */
    private static String thrown(Class<? extends Throwable> type, ThrowingRunnable run) {
        return assertThrows(type, run).getMessage();
    }
}
