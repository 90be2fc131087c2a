// Stand-in for the receipt common module's currency mapping: ISO codes as they are, CNY when none.
package kd.ebg.receipt.common.framework.utils;

public class CurrencyUtils {

    public static String convert2Bank(String currency) {
        return currency == null || currency.isEmpty() ? "CNY" : currency;
    }
}
