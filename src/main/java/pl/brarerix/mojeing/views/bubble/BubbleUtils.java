/*
 * Static helpers shared by the bubble content classes. They build an amount text whose currency
 * suffix is drawn smaller, size things against the shorter screen side, turn a hex code point into
 * a character, and tell big types from small ones. Their null-safe equality checks are what the
 * updateBubble methods use to detect changed fields.
 */
package pl.brarerix.mojeing.views.bubble;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class BubbleUtils {

    public static final char NEW_LINE = '\n';
    public static final char SPACE_CHAR = ' ';
    public static final String SPACE_STRING = " ";
    public static final String EMPTY_STRING = "";
    public static final String PERCENTAGE = "%";

    private static final String AMOUNT_DECIMAL_FORMAT_PATTERN = "#,##0.00##";
    private static final char AMOUNT_DECIMAL_SEPARATOR = ',';
    private static final String AMOUNT_NEGATIVE_PREFIX = "-";

    /**
     * Null inputs count as empty, and two empty inputs give an empty span with no styling.
     */
    public static SpannableString createAmountSpan(String amount, String currency) {
        if (amount == null) {
            amount = EMPTY_STRING;
        }
        if (currency == null) {
            currency = EMPTY_STRING;
        }
        SpannableString resultValue = null;

        if (amount.equals(EMPTY_STRING) && currency.equals(EMPTY_STRING)) {
            resultValue = new SpannableString(EMPTY_STRING);
        } else {
            // A percent sign means the amount is used exactly as given, with no number formatting.
            if (PERCENTAGE.equals(currency)) {
                resultValue = new SpannableString(amount + currency);
            } else {
                // For example, "1234.5" and "PLN" give "1 234,50 PLN"; an unparsable amount
                // formats to "", leaving just " PLN".
                amount = formatAmount(amount);
                resultValue = new SpannableString(new String(amount + SPACE_STRING + currency));
            }

            // The span starts at the length of the already formatted amount, so the space and
            // currency, or the "%", are drawn at 75% size.
            resultValue.setSpan(new RelativeSizeSpan(.75f), amount.length(), resultValue.length(),
                    0);
        }

        return resultValue;
    }

    /**
     * Takes the shorter display side, so the result is the same in portrait and landscape; for
     * example, 1080x1920 pixels at 10 gives 108.
     */
    public static float percentOfScreen(Context context, float percent) {
        return Math.round(Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels)
                * percent / 100f);
    }

    /**
     * Reads the string as a base-16 code point; for example, "41" gives "A". Null, non-hex or
     * out-of-range input is caught and gives an empty string.
     */
    public static String hexToString(String s) {
        String character = EMPTY_STRING;
        try {
            character = String.valueOf(Character.toChars(Integer.parseInt(s, 16)));
        } catch (Exception e) {
            // ignore
        }
        return character;
    }

    public static boolean isBigType(BubbleModel.BubbleType type) {
        return type == BubbleModel.BubbleType.BIG_STROKE || type == BubbleModel.BubbleType.BIG_DOTTED
                || type == BubbleModel.BubbleType.BIG_DOTTED_ERROR;
    }

    public static boolean equalsNullSafe(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean equalsFloatNullSafe(Float f1, Float f2) {
        return f1 == null ? f2 == null : f1.equals(f2);
    }

    /**
     * The pattern groups thousands and keeps two to four decimals. Space grouping, a decimal comma
     * and a plain minus prefix replace the locale defaults; for example, "-1234567.5" gives "-1
     * 234 567,50". BigDecimal expects a dot as the decimal point, and input it cannot parse
     * returns "".
     */
    public static String formatAmount(String amount) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance();
        formatter.applyPattern(AMOUNT_DECIMAL_FORMAT_PATTERN);
        formatter.setNegativePrefix(AMOUNT_NEGATIVE_PREFIX);
        formatter.setNegativeSuffix(EMPTY_STRING);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(SPACE_CHAR);
        symbols.setDecimalSeparator(AMOUNT_DECIMAL_SEPARATOR);
        formatter.setDecimalFormatSymbols(symbols);
        String formattedValue = EMPTY_STRING;
        BigDecimal value;
        try {
            value = new BigDecimal(amount);
        } catch (Exception e) {
            return formattedValue;
        }
        formattedValue = formatter.format(value);
        return formattedValue;
    }

}
