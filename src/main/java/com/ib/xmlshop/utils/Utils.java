/*
 * Static helpers for an Android shop app: aligning and rendering semicolon-separated sales-note
 * tags as colored spans, formatting numbers and prices, null-tolerant comparisons, keyboard
 * hiding, recursive file deletion, and display-size calculations. Tag colors, the currency symbol
 * and placement, and the phone mask all come from the SettingsProvider singleton. Tag spans are
 * sized through getSizeInDP using the application context. calculateTags pads two offers' notes to
 * the same tag count, so getTags then yields the same number of lines for each offer.
 */
package com.ib.xmlshop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.SalesNoteDesign;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.views.BackgroundColorWithoutLineHeightSpan;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import timber.log.Timber;

@SuppressWarnings({"SameParameterValue", "unused"})
public class Utils {

    // Decoding the HTML entity gives a single U+00A0 character, which formatDouble relies on when
    // it takes charAt(0) as the grouping separator.
    public static final String NON_BREAKABLE_SPACE = Html.fromHtml("&#160;").toString();

    // Finds a zero followed by any digit, e.g. "05" inside "12.05".
    public static Pattern ZERO_PATTERN = Pattern.compile("0[0-9]");

    // Reverses the whole array in place; a null array is ignored.
    public static void reverseArray(long[] array) {
        if (array == null) return;

        reverse(array, 0, array.length);
    }

    // Reverses the half-open range [startIndex, endIndex) in place, clamping the start to 0 and
    // the end to the array length. Example: [1,2,3,4,5] with (1, 4) gives i=1, j=3, one swap, and
    // the result [1,4,3,2,5].
    public static void reverse(long[] array, int startIndex, int endIndex) {
        if (array == null) return;

        int i = startIndex < 0 ? 0 : startIndex;
        int j = Math.min(array.length, endIndex) - 1;
        while (j > i) {
            long tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }
    }

    // Returns true as soon as any app that handles browsable http VIEW intents also exposes the
    // Custom Tabs connection service in the same package; returns false when no handler qualifies.
    public static boolean supportsCustomTabs(Context ctx) {
        final String ACTION_CUSTOM_TABS_CONNECTION =
                "android.support.customtabs.action.CustomTabsService";

        PackageManager pm = ctx.getPackageManager();
        // Get default VIEW intent handler.
        Intent activityIntent = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null));


        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            // Check if this package also resolves the Custom Tabs service.
            if (pm.resolveService(serviceIntent, 0) != null) return true;
        }

        return false;
    }

    // Matches a non-negative number without leading zeros, optionally followed by a dot and up to
    // two decimals: "0", "12", "3.5" and "3." match, while "012" and "1.234" do not match as a
    // whole.
    public static final String DECIMAL_REGEX = "([0]|[1-9]|([1-9][0-9]+))(\\.[0-9]?[0-9]?)?";
    public static final Pattern DECIMAL_PATTERN = Pattern.compile(DECIMAL_REGEX);

    public static final String SALES_NOTE_STUB = "[   ]";

    // Pads the offer with fewer tags using SALES_NOTE_STUB entries until both have the same count.
    // Example: "A;B;C" and "X" give counts 3 and 1, so the second becomes "X;[   ];[   ]". Null or
    // empty notes count as zero, and the stubs are added without a leading separator.
    public static void calculateTags(Offer o1, Offer o2) {
        String sn1 = o1.getSalesNotes();
        String sn2 = o2.getSalesNotes();
        // String.split drops trailing empty strings, so "A;" counts as one tag.
        int t1 = TextUtils.isEmpty(sn1) ? 0 : sn1.split(";").length;
        int t2 = TextUtils.isEmpty(sn2) ? 0 : sn2.split(";").length;
        if (t1!=t2) {
            int max = Math.max(t1, t2);
            StringBuilder snb1 = new StringBuilder();
            if (sn1!=null) {
                snb1.append(sn1);
            }
            StringBuilder snb2 = new StringBuilder();
            if (sn2 != null) {
                snb2.append(sn2);
            }
            for (int i = 0; i < max-t1; i++) {
                if (snb1.length()>0){
                    snb1.append(";");
                }
                snb1.append(SALES_NOTE_STUB);
            }
            for (int i = 0; i < max-t2; i++) {
                if (snb2.length()>0){
                    snb2.append(";");
                }
                snb2.append(SALES_NOTE_STUB);
            }
            o1.setSalesNotes(snb1.toString());
            o2.setSalesNotes(snb2.toString());
        }
    }

    // Same as the three-argument form, placing each tag except the last on its own line.
    public static SpannableStringBuilder getTags(String notes, HashMap<String, SalesNoteDesign> salesNoteDesignsMap) {
        return getTags(notes, salesNoteDesignsMap, true);
    }

    // Builds a span per tag by padding the tag with two non-breaking spaces on each side and
    // turning its inner spaces into non-breaking ones, so a tag is never wrapped mid-chip. Colors
    // default to the settings values and are overridden by a design keyed on the trimmed tag.
    public static SpannableStringBuilder getTags(String notes, Map<String, SalesNoteDesign> salesNoteDesignsMap, boolean withNL) {
        String[] tags = notes.split(";");
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int p = 0;
        try {
            int index = 1;

            // An empty notes string still produces one tag, "", which renders as a chip of four
            // padding characters.
            for (String tag : tags) {
                // Defaults are reread for every tag so that one tag's design never carries over to
                // the next.
                int salesNoteBG = SettingsProvider.getInstance().getSalesNotesColor();
                int salesNoteTEXT = SettingsProvider.getInstance().getSalesNotesTextColor();

                if (salesNoteDesignsMap != null) {
                    try {
                        Timber.v(tag.trim());
                        SalesNoteDesign design = salesNoteDesignsMap.get(tag.trim());
                        if (design != null) {
                            salesNoteBG = Color.parseColor(design.background);
                            salesNoteTEXT = Color.parseColor(design.textColor);
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }

                BackgroundColorWithoutLineHeightSpan spanner =
                        new BackgroundColorWithoutLineHeightSpan(
                                salesNoteBG,
                                salesNoteTEXT,
                                getSizeInDP(18, XmlShopApplication.getApplication())
                        );

                sb.append(NON_BREAKABLE_SPACE);
                sb.append(NON_BREAKABLE_SPACE);
                sb.append(tag.replace(" ", NON_BREAKABLE_SPACE));
                sb.append(NON_BREAKABLE_SPACE);
                sb.append(NON_BREAKABLE_SPACE);

                // The last tag, or every tag when withNL is false, is followed by a plain space
                // instead of a line break.
                if (index == tags.length || !withNL) {
                    sb.append(" ");
                } else {
                    sb.append("\n");
                }

                // The span covers the padded tag, whose length is tag.length() + 4 because each
                // padding character is one char, and it excludes the separator. Adding 5 moves p
                // past that separator. Example: tag "New" spans [0, 7) and the next tag starts at
                // 8.
                sb.setSpan(spanner, p, p + tag.length() + 4, 0);

                p += tag.length() + 5;
                index++;
            }
        } catch (Exception e) {
            Timber.e(e);
            sb = new SpannableStringBuilder();
            sb.append(notes.replace(";", " "));
            sb.setSpan(new BackgroundColorWithoutLineHeightSpan(
                            SettingsProvider.getInstance().getSalesNotesColor(),
                            SettingsProvider.getInstance().getSalesNotesTextColor(),
                            getSizeInDP(18, XmlShopApplication.getApplication())),
                    0, sb.length(), 0);
        }

        return sb;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    // Divides the screen width in dp into 200dp columns, with at least 2 columns and at least 3 in
    // landscape. Example: 1080 px at density 2.625 is 411 dp, so 2 columns; landscape 2340 px is
    // 891 dp, so 4 columns.
    public static int getRVColumnsNumber(Context context){
        if(context == null){
            return 2;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int columns = (int) (dm.widthPixels / dm.density);
        columns = columns/200;
        if(columns < 2){
            columns = 2;
        }

        //multiple orientation - on landscape will be always 3
        int orientation = context.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(columns < 3){
                columns = 3;
            }
        }

        return columns;
    }

    // Whole values print without decimals, others with exactly two, using a dot and a non-breaking
    // space for grouping. Example: 1234567.0 gives "1 234 567" and 1234.5 gives "1 234.50".
    public static String formatDouble(double value) {
        String formatted;
        if (value == (long) value) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(NON_BREAKABLE_SPACE.charAt(0));
            DecimalFormat df = new DecimalFormat("#,##0", symbols);
            formatted = df.format(value);
        } else {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(NON_BREAKABLE_SPACE.charAt(0));
            DecimalFormat df = new DecimalFormat("#,##0.00", symbols);
            formatted = df.format(value);
        }

        return formatted;
    }

    // Compares only the digits of each string, so "12-34" is read as 1234. Null sorts before
    // non-null. A non-null string with no digits makes Long.parseLong throw NumberFormatException.
    public static int compareStrAsLong(String left, String right) {
        int result = 0;

        if (left == null && right != null) result = -1;
        else if (left != null && right == null) result = 1;
        else if (left == null && right == null) result = 0;
        else {
            Long leftLong = Long.parseLong(left.replaceAll("[^\\d]", ""));
            Long rightLong = Long.parseLong(right.replaceAll("[^\\d]", ""));

            if (leftLong < rightLong) {
                result = -1;
            } else if (leftLong > rightLong) {
                result = 1;
            } else if (leftLong.equals(rightLong)) result = 0;
        }

        return result;
    }

    // Uppercases only the first character with the default locale; null and empty strings are
    // returned unchanged.
    public static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    public static String formatPriceWithCurrency(String s, String currency) {
        // Only the exact string "0" is suppressed; "0.00" is still formatted.
        if ("0".equals(s)) {
            return "";
        }
        // The reversed setting puts the symbol before the amount with no space; otherwise it
        // follows after a non-breaking space.
        if (SettingsProvider.getInstance().isCurrencyReversed()) {
            return SettingsProvider.getInstance().getCurrencySymbol() + s;
        } else {
            return s + NON_BREAKABLE_SPACE + SettingsProvider.getInstance().getCurrencySymbol();
        }
    }

    // Formats the amount with formatDouble first, then places the symbol as in the String
    // overload; exactly zero yields an empty string.
    public static String formatPriceWithCurrency(Double s, String currency) {
        if (0 == s) {
            return "";
        }
        if (SettingsProvider.getInstance().isCurrencyReversed()) {
            return SettingsProvider.getInstance().getCurrencySymbol() + formatDouble(s);
        } else {
            return formatDouble(s) + NON_BREAKABLE_SPACE + SettingsProvider.getInstance().getCurrencySymbol();
        }
    }

    // Compares strings character by character by UTF-16 code unit. When one string is a prefix of
    // the other, the shorter one is smaller, e.g. "ab" versus "abc" gives -1. Null sorts before
    // non-null.
    public static int compareStrings(String left, String right) {
        int result = 0;

        if (left == null && right != null) result = -1;
        else if (left != null && right == null) result = 1;
        else if (left == null && right == null) result = 0;
        else {
            int minStrLen = Math.min(left.length(), right.length());

            for (int i = 0; i < minStrLen; i++) {
                if (left.charAt(i) < right.charAt(i)) {
                    result = -1;
                    break;
                } else if (left.charAt(i) > right.charAt(i)) {

                    result = 1;
                    break;
                }
            }

            //if the beginning of the substrings are the same i return the biggest string
            if (result == 0) {
                if (left.length() > right.length()) result = 1;
                else if (left.length() < right.length()) result = -1;
                else if (left.length() == right.length()) result = 0;
            }
        }

        return result;
    }

    // Returns defaultValue when parsing fails for any reason, including a null input, which makes
    // Double.valueOf throw.
    public static Double tryParseDouble(String toParse, Double defaultValue) {
        Double result = 0D;

        boolean correct = false;
        try {
            double d = Double.valueOf(toParse);
            correct = true;
            result = d;
        } catch (Exception ignored) {
        }

        if (!correct) result = defaultValue;

        return result;
    }

    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // With no focused view there is no window token to close the keyboard from.
            if (view == null) return;
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    // Walks the whole view tree and attaches a touch listener to every view that is not an
    // EditText, so touching outside a text field hides the keyboard. ctx must be an Activity
    // because the listener casts it.
    public static void setupUIforKeyboardClosing(View view, final Context ctx) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard((Activity) ctx);
                    // Returning false leaves the touch unconsumed, so views keep their normal
                    // click and scroll handling.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUIforKeyboardClosing(innerView, ctx);
            }
        }
    }

    // Children are deleted before their directory because File.delete fails on a non-empty
    // directory. Any exception, including a null listFiles result for an unreadable directory,
    // stops the walk at that point and is logged.
    public static void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);
            fileOrDirectory.delete();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    // Multiplies by the display density and rounds to the nearest integer. Example: 18 at density
    // 2.625 is 47.25, plus 0.5 gives 47.75, which truncates to 47.
    public static int getSizeInDP(float size, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (size * scale + 0.5f);
    }

    // Picks the largest unit below the size, using integer division, so values truncate: 1536
    // gives "1 КБайт" and 5,000,000 gives "4 МБайт".
    public static String getFileSize(long fileSize) {
        long kb = 1024;
        long mb = (1024 * kb);
        long GB = (1024 * 1024 * 1024);

        if (fileSize < kb) {
            return fileSize + " Байт";
        } else if (fileSize < mb) {
            fileSize = fileSize / kb;
            return fileSize + " КБайт";
        } else if (fileSize < GB) {
            fileSize = fileSize / mb;
            return fileSize + " МБайт";
        } else {
            fileSize = fileSize / GB;
            return fileSize + " ГБайт";
        }

    }

    // Two dates are the same day when both the year and the day of year match in the default time
    // zone; the formatted log line does not affect the result.
    public static boolean sameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);

        DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Timber.v("Today is: " + sdf.format(date1) + " " + sdf.format(date2));

        return calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)
                && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    public static void applyColorToDrawable(Drawable d, int color) {
        // setTint is used only above API 21; API 21 and older use an SRC_IN color filter, which
        // likewise recolors the drawable's opaque pixels.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            d.setTint(color);
        } else {
            d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    // Wraps the fragment in a body with zero margin and padding, then Base64-encodes the UTF-8
    // bytes so that characters such as '#' and '%' in the markup are not read as URL syntax by
    // loadData.
    public static void loadIntoWebView(WebView wv, String data) {
        String newData = "<html><body style=\"margin: 0; padding: 0\">" + data + "</body></html>";


        String base64 = Base64.encodeToString(newData.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        wv.loadData(base64, "text/html; charset=utf-8", "base64");

    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            // Uses the platform's built-in email regex, which must match the whole input.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    // Accepts any phone whose digit count equals the number of digits in the configured mask; only
    // the count is checked, not the digits themselves. Example: the mask "8 (999) 999-99-99" has
    // 11 digits, so "8 912 345 67 89" is accepted.
    public static boolean isValidPhone(String phone) {
        boolean isValid = false;
        if (phone == null) {
            return isValid;
        }

        String mask = SettingsProvider.getInstance().getPhoneMask();
        mask = mask.replaceAll("[^0-9]", "").trim();
        int maskDigits = mask.length();

        phone = phone.replaceAll("[^0-9]", "").trim();
        int phoneLen = phone.length();
        if (phoneLen == maskDigits) {
            isValid = true;
        }
        return isValid;
    }
}
