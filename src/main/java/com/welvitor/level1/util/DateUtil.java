package com.welvitor.level1.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateUtil {

    private static final DateUtil INSTANCE = new DateUtil();

    private DateUtil() {
    }

    public static DateUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Now, in the given pattern.
     */
    public String getToday(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Reformats date from fromPattern to toPattern; the input comes back unchanged when it is
     * null or does not parse.
     */
    public String convertDay_Type(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return null;
        }
        try {
            Date d = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(d);
        } catch (ParseException e) {
            return date;
        }
    }
}
