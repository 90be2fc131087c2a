package kd.ebg.egf.common.utils;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the gateway's date helpers. formatDate gives yyyy-MM-dd; parserDate reads yyyyMMdd
 * and yyyy-MM-dd, so parserDate(formatDate(d)) equals d.
 */
public class LocalDateUtil {

    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");

    public static LocalDate parserDate(String date) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        String text = date.trim();
        return text.contains("-") ? LocalDate.parse(text, DateTimeFormatter.ISO_LOCAL_DATE)
                : LocalDate.parse(text, DateTimeFormatter.BASIC_ISO_DATE);
    }

    public static String formatDate(LocalDate date) {
        return date == null ? null : date.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static String formatDate(LocalDate date, String pattern) {
        return date == null ? null : date.format(DateTimeFormatter.ofPattern(pattern));
    }

    /** The months from the month of `from` to the month of `to`, both included, as yyyyMM. */
    public static List<String> getMonthsBetweenDate(LocalDate from, LocalDate to) {
        List<String> months = new ArrayList<>(16);
        for (YearMonth m = YearMonth.from(from); !m.isAfter(YearMonth.from(to)); m = m.plusMonths(1)) {
            months.add(m.format(MONTH));
        }
        return months;
    }

    public static Date localDate2Date(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
