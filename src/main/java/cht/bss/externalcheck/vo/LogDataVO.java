/*
 * Formats a start and end Date as strings, works out the elapsed time between them, logs all three
 * at debug level and returns them in an array ordered start, end, total.
 */
package cht.bss.externalcheck.vo;

import cht.bss.common.DateUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;

import java.time.Duration;
import java.util.Date;

public class LogDataVO {
	public static String[] getLogTimeInfo(Date startTime, Date endTime) throws Exception {
		// A null date leaves its array slot null, and either null also leaves the total null, so
		// callers get a three-element array in every case.
		String startTimeStr = (startTime != null) ? DateUtils.DateToString(startTime, 1) : null;
		String endTimeStr = (endTime != null) ? DateUtils.DateToString(endTime, 1) : null;
		String totalTimeStr = null;
		if (startTime != null && endTime != null) {
			Duration duration = Duration.between(startTime.toInstant(), endTime.toInstant());
			// Hours are not capped at 24 and no part is zero-padded, so 1 h 5 min 3 s gives
			// "1:5:3" and 26 h gives "26:0:0".
			totalTimeStr = duration.toHours() + ":" + duration.toMinutesPart() + ":" + duration.toSecondsPart();
		}
		
		LogUtil.debug(LogCategory.SYSTEM, "getLogTimeInfo： "+startTimeStr+" / "+endTimeStr+" / "+totalTimeStr);

		return (new String[] { startTimeStr, endTimeStr, totalTimeStr });
	}
	
}
