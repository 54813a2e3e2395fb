package cht.bss.common;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's cht.bss.common.DateUtils (not served by any registry). The int picks a
 * format: 1 date and time (as cht.bss.common2.util.DateUtil.toDatetimeStr writes it), 2 date,
 * 3 time, 4 a compact time stamp for file names and result ids, 5 a compact date.
 */
public class DateUtils {

	private static final String[] FORMATS = { null, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm:ss",
			"yyyyMMddHHmmssSSS", "yyyyMMdd" };

	private static SimpleDateFormat format(int type) {
		if (type < 1 || type >= FORMATS.length) {
			throw new IllegalArgumentException("unknown date format: " + type);
		}
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATS[type]);
		sdf.setLenient(false);
		return sdf;
	}

	public static String DateToString(Date date, int type) {
		return date == null ? null : format(type).format(date);
	}

	public static Date StringToDate(String str, int type) throws ParseException {
		return str == null ? null : format(type).parse(str);
	}

	public static String getCurrentDate(int type) {
		return DateToString(new Date(), type);
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	public static Timestamp toSqlTimestamp(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}
}
