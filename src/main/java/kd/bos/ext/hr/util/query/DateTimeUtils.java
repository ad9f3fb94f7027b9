package kd.bos.ext.hr.util.query;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具：查询参数中的日期文本解析
 */
public class DateTimeUtils {

    /**
     * The format is lenient by default, so 2024-13-01 parses as 2025-01-01. Only text not shaped
     * like digits and dashes throws ParseException.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private DateTimeUtils() {
    }

    /**
     * 解析 yyyy-MM-dd 格式的日期文本
     */
    public static Date parseDate(String date) throws ParseException {
        // SimpleDateFormat is not thread-safe, so each call gets its own.
        return new SimpleDateFormat(DATE_PATTERN).parse(date);
    }
}
