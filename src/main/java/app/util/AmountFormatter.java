package app.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Groups the digits of an amount with commas, so that removing the commas parses back.
 */
public class AmountFormatter {
    /**
     * "1100.0" gives "1,100" and "2000.5" gives "2,000.5". Text that is not a number comes back
     * unchanged.
     */
    public static String formatAmount(String amount) {
        try {
            return new DecimalFormat("#,##0.##").format(new BigDecimal(amount.replaceAll(",", "").trim()));
        } catch (NumberFormatException e) {
            return amount;
        }
    }
}
