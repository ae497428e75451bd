package app.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The day/month/year format that dates are parsed and shown in, and the month names.
 */
public class DateUtils {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    public static final String[] monthNames = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};
}
