package cht.bss.common2.util;

import cht.bss.common.DateUtils;

import java.util.Date;

/**
 * Stand-in for the maker's DateUtil (not served by any registry): date and time text in the form
 * that cht.bss.common.DateUtils reads as format 1.
 */
public class DateUtil {

	public static String toDatetimeStr(Date date) {
		return DateUtils.DateToString(date, 1);
	}
}
