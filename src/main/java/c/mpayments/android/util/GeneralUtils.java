/*
 * Static helpers that convert dp to pixels, find a price in a price list, move a view's scrollbar,
 * check permissions, clean and normalize phone numbers, and write SMS rows to the SMS content
 * provider. The class holds no mutable state. The string and int constants are the column names
 * and values used by the two save methods. normalizePhone depends on DeviceInfo and CountryCodes
 * for the device's country prefix.
 */
package c.mpayments.android.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.util.TypedValue;
import android.view.View;
import c.mpayments.android.model.status.PriceList;
import c.mpayments.android.model.status.Product;
import java.lang.reflect.Method;

public final class GeneralUtils {

    public static final String LOG_TAG = "Utils";

    public static final String PDUS_KEY = "pdus";

    public static final String SMS_URI = "content://sms";

    public static final String ADDRESS = "address";

    public static final String PERSON = "person";

    public static final String DATE = "date";

    public static final String READ = "read";

    public static final String STATUS = "status";

    public static final String TYPE = "type";

    public static final String BODY = "body";

    public static final String SEEN = "seen";

    public static final int TYPE_INBOX = 1;

    public static final int TYPE_SENT = 2;

    public static final int READ_FALSE = 0;

    public static final int READ_TRUE = 1;

    public static final int SEEN_FALSE = 0;

    public static final int SEEN_TRUE = 1;

    public static int dpToPx(Context context, float dps) {

        // The cast truncates toward zero, so 1.5 dp at density 1.5 gives 2.25 and then 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
    }

    /**
     * Linear search that returns the index of the first amount whose price equals sum, or -1 when
     * pl is null or nothing matches.
     */
    public static int indexOfAmount(Double sum, PriceList pl) {

        if (pl == null) {

            return -1;
        }

        for (int i = 0; i < pl.getAmounts().size(); i++) {

            // Prices must be exactly equal; Double.compare treats NaN as equal to NaN and 0.0 as
            // different from -0.0. A null sum throws when unboxed.
            int x = Double.compare(pl.getAmounts().get(i).getPrice(), sum);

            if (x == 0) {

                return i;
            }
        }

        return -1;
    }

    /**
     * Same search over the alternative amounts; the returned index refers to that list, not to
     * getAmounts.
     */
    public static int indexOfAltAmount(Double sum, PriceList pl) {

        if (pl == null) {

            return -1;
        }

        for (int i = 0; i < pl.getAlternativeAmounts().size(); i++) {

            int x = Double.compare(pl.getAlternativeAmounts().get(i).getPrice(), sum);

            if (x == 0) {

                return i;
            }
        }

        return -1;
    }


    /**
     * Any failure, such as the method not existing, is only logged and the view keeps its
     * scrollbar position.
     */
    public static void setScrollbarLeft(View view) {

        try {

            // looked up by reflection since the method is missing on older API levels
            Method method = view.getClass().getMethod("setVerticalScrollbarPosition", Integer.TYPE);
            method.invoke(view, View.SCROLLBAR_POSITION_LEFT);

        } catch (Exception e) {

            Logger.log("Cannot display scroll bar on LEFT side.", LOG_TAG);
        }
    }


    public static boolean hasPermission(String permission, Context context) {

        PackageManager pm = context.getPackageManager();
        int hasPerm = pm.checkPermission(permission, context.getPackageName());
        // Any result other than PERMISSION_DENIED counts as granted; the check is made for this
        // app's own package.
        if (hasPerm == PackageManager.PERMISSION_DENIED) {

            return false;

        } else {

            return true;
        }
    }

    /**
     * Keeps ASCII digits, and a "+" only in first position: "+1 (555) 0-12" gives "+1555012" and
     * "1+2" gives "12". An empty input returns "", and null throws.
     */
    public static String extractDigits(String phoneNumber) {

        String ret = "";
        for (int i = 0; i < phoneNumber.length(); i++) {

            String curr = phoneNumber.substring(i, i + 1);

            if (curr.equals("+") && i == 0) {

                ret += curr;

            } else if ("0123456789".indexOf(curr) > -1) {

                ret += curr;
            }
        }
        return ret;
    }

    public static boolean isValidPhone(String phoneNumber) {

        // The regex allows an optional "+", then any single character, then only digits. The
        // length bounds of 5 to 25 include the "+", so "+1234" passes.
        if (phoneNumber.matches("\\+?.[0-9]*") && (phoneNumber.length() >= 5) && (phoneNumber.length() <= 25)) {

            return true;

        } else {

            return false;
        }
    }

    // returns the number in international form without "+" or "00", or null if the country prefix is unknown
    public static String normalizePhone(String phoneNumber) {

        // parseInt throws NumberFormatException if the country code is not numeric.
        int countryCode = Integer.parseInt(DeviceInfo.getCountryCode());
        String prefix = CountryCodes.getPrefix(countryCode);

        if (prefix == null) {

            return null;
        }

        // The steps run in order: drop a leading "00", remove every "+", drop one copy of the
        // prefix, then drop one leading zero. With prefix "44", both "0044123" and "0123" become
        // "44123".
        if (phoneNumber.startsWith("00")) {

            phoneNumber = phoneNumber.substring(2);
        }

        phoneNumber = phoneNumber.replace("+", "");

        if (phoneNumber.startsWith(prefix)) {

            phoneNumber = phoneNumber.substring(prefix.length());
        }

        if (phoneNumber.startsWith("0")) {

            phoneNumber = phoneNumber.substring(1);
        }

        return prefix + phoneNumber;
    }

    public static boolean isNonEmpty(String phoneNumber) {

        // Besides rejecting "", it also rejects anything over 25 characters; null throws.
        if ((phoneNumber.length() > 0) && (phoneNumber.length() <= 25)) {

            return true;

        } else {

            return false;
        }
    }

    public static void saveIncomingSms(ContentResolver cr, SmsMessage[] msgs, String incomingSmsBody) {

        try {

            // Only the first PDU supplies the address, timestamp and status, while the body comes
            // from incomingSmsBody. An empty array throws inside the try and is only logged.
            ContentValues values = new ContentValues();
            values.put(ADDRESS, msgs[0].getOriginatingAddress());
            values.put(DATE, msgs[0].getTimestampMillis());
            values.put(READ, READ_FALSE);
            values.put(STATUS, msgs[0].getStatus());
            values.put(TYPE, TYPE_INBOX);
            values.put(SEEN, SEEN_FALSE);
            values.put(BODY, incomingSmsBody);
            cr.insert(Uri.parse(SMS_URI), values);

        } catch (Exception e) {

            Logger.log("Error while putting incoming sms to inbox database: " + e.getLocalizedMessage(), LOG_TAG);
        }
    }

    public static void saveOutgoingSms(ContentResolver cr, String address, String body) {

        ContentValues values = new ContentValues();
        values.put(ADDRESS, address);
        values.put(TYPE, TYPE_SENT);
        values.put(BODY, body);

        try {

            cr.insert(Uri.parse(SMS_URI + "/sent"), values);

        } catch (Exception e) {

            Logger.log("Error while putting outgoing sms to outbox database: " + e.getLocalizedMessage(), LOG_TAG);
        }
    }
}
