package im.fenqi.android.utils;

import im.fenqi.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Checks a mainland China 18-digit resident identity number (GB 11643-1999): a 6-digit address
 * code whose first two digits name a province, an 8-digit birth date yyyyMMdd, a 3-digit
 * sequence and an ISO 7064 MOD 11-2 check character.
 */
public class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Check character for each remainder 0..10 of the weighted sum modulo 11.
     */
    private static final String CHECK_CHARS = "10X98765432";

    /**
     * Province-level codes (first two digits of the address code).
     */
    private static final Set<String> PROVINCE_CODES = new HashSet<String>(Arrays.asList(
            "11", "12", "13", "14", "15",
            "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65",
            "71", "81", "82", "83", "91"));

    private IdCardUtils() {
    }

    /**
     * Returns R.string.id_correct for a valid number, otherwise the string resource naming the
     * first fault found: length, characters, province, birth date, check character. A lower-case
     * 'x' is accepted as the check character.
     */
    public static int IDCardValidate(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return R.string.idcard_error_length;
        }
        String id = idCard.toUpperCase(Locale.US);
        for (int i = 0; i < 17; i++) {
            if (!isAsciiDigit(id.charAt(i))) {
                return R.string.idcard_error_format;
            }
        }
        char last = id.charAt(17);
        if (!isAsciiDigit(last) && last != 'X') {
            return R.string.idcard_error_format;
        }

        if (!PROVINCE_CODES.contains(id.substring(0, 2))) {
            return R.string.idcard_error_area;
        }

        if (!isValidBirthday(id.substring(6, 14))) {
            return R.string.idcard_error_birthday;
        }

        if (checkChar(id) != last) {
            return R.string.idcard_error_check;
        }
        return R.string.id_correct;
    }

    /**
     * The check character for the first 17 digits of id.
     */
    private static char checkChar(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CHARS.charAt(sum % 11);
    }

    /**
     * A real calendar date yyyyMMdd, from 1900-01-01 up to today.
     */
    private static boolean isValidBirthday(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        Date birthday;
        try {
            birthday = format.parse(text);
        } catch (ParseException e) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        if (calendar.get(Calendar.YEAR) < 1900) {
            return false;
        }
        return !birthday.after(new Date());
    }

    private static boolean isAsciiDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
