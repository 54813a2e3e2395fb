/*
 * Collects one run's check results in a LogJsonVO and writes it as JSON to a single file named
 * from the log name and the start time. create stamps the start time and the file name. write
 * appends detail rows and flushes on every twentieth row. The writeJsonLog overloads fill the run
 * header and always flush, and close flushes once more. Each flush serializes the whole object and
 * replaces the file, so the file holds the latest complete state.
 */
package cht.bss.externalcheck.util;

import cht.bss.common.DateUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.common2.util.DateUtil;
import cht.bss.common2.util.FortifyUtil;
import cht.bss.externalcheck.vo.LogJsonVO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JsonLog {

	/**
	 * This is set in create and serves as the process start for overloads that take no start time.
	 */
	private Date startTime;
	private String logName;
	private String jsonPath;
	private LogJsonVO logJsonVO;

	/**
	 * The detail count at which write triggers a flush, repeated at each multiple.
	 */
	private static final int THRESHOLD = 20;

	private static final String extension = ".json";

	public static final String tagConn = ":";

	/**
	 * 建立
	 * 
	 * @param logName
	 * @param jsonPath
	 * @return
	 */
	public static JsonLog create(String logName, String jsonPath) {
		// The same Date both stamps the run and forms the file name; for example "chk" becomes
		// "chk_" followed by that date in format 4.
		Date startTime = new Date();
		return JsonLog.builder()
				.startTime(startTime)
				.logName(logName + "_" + DateUtils.DateToString(startTime, 4))
				.jsonPath(jsonPath)
				.logJsonVO(new LogJsonVO())
				.build();
	}

	/**
	 * 寫入log
	 * 
	 * @param note
	 * @param itemName
	 * @param realName
	 * @param tag
	 * @param type
	 * @param value
	 * @throws IOException
	 */
	public void write(String note, String itemName, String realName, String tag,
			String type,
			long value)
			throws IOException {

		// The list is created on first use; after that the VO's own list is appended to.
		List<LogJsonVO.LogJsonDetail> logJsonDetails = logJsonVO.getData() == null ? new ArrayList<>() : logJsonVO.getData();
		logJsonDetails.add(new LogJsonVO.LogJsonDetail(note, itemName, realName, tag, type, value));
		logJsonVO.setData(logJsonDetails);

		LogUtil.debug(LogCategory.BATCH, "count of json detail:({})", logJsonDetails.size());

		// Flushes happen at sizes 20, 40, 60 and so on. Rows added after the last multiple reach
		// the file only through writeJsonLog or close.
		if (logJsonDetails.size() % THRESHOLD == 0) {
			flush();
		}
	}

	/**
	 * 寫入log
	 * 
	 * @param taskId
	 * @param processId
	 * @param billYm
	 * @param cycle
	 * @param oprUser
	 * @param result
	 * @throws IOException
	 */
	public void writeJsonLog(String taskId, String processId, Integer billYm, String cycle,
			String oprUser, boolean result) throws IOException {
		// Delegates with a null date, using the create time as the start and now as the end.
		writeJsonLog(taskId, processId, billYm, cycle, null, oprUser, result, startTime, new Date());
	}

	/**
	 * 寫入log
	 * 
	 * @param taskId
	 * @param processId
	 * @param billYm
	 * @param cycle
	 * @param oprUser
	 * @param result
	 * @param processStart
	 * @param processEnd
	 * @throws IOException
	 */
	public void writeJsonLog(String taskId, String processId, Integer billYm, String cycle,
			String oprUser, boolean result, Date processStart, Date processEnd) throws IOException {
		writeJsonLog(taskId, processId, billYm, cycle, null, oprUser, result, processStart, processEnd);
	}

	/**
	 * 寫入log
	 * 
	 * @param taskId
	 * @param processId
	 * @param date
	 * @param oprUser
	 * @param result
	 * @throws IOException
	 */
	public void writeJsonLog(String taskId, String processId, Date date,
			String oprUser, boolean result) throws IOException {
		// Delegates with null billYm and cycle, using the create time as the start and now as the
		// end.
		writeJsonLog(taskId, processId, null, null, date, oprUser, result, startTime, new Date());
	}

	/**
	 * 
	 * 
	 * @param taskId
	 * @param processId
	 * @param date
	 * @param oprUser
	 * @param result
	 * @param processStart
	 * @param processEnd
	 * @throws IOException
	 */
	public void writeJsonLog(String taskId, String processId, Date date,
			String oprUser, boolean result, Date processStart, Date processEnd) throws IOException {
		writeJsonLog(taskId, processId, null, null, date, oprUser, result, processStart, processEnd);
	}

	/**
	 * 寫入log
	 * 
	 * @param taskId
	 * @param processId
	 * @param billYm
	 * @param cycle
	 * @param date
	 * @param oprUser
	 * @param result
	 * @throws IOException
	 */
	public void writeJsonLog(String taskId, String processId, Integer billYm, String cycle, Date date,
			String oprUser, boolean result, Date processStart, Date processEnd) throws IOException {
		logJsonVO.setTaskId(taskId);
		logJsonVO.setProcessId(processId);
		// A null billYm or date leaves any earlier value; cycle and oprUser are set even when
		// null.
		if (billYm != null) {
			logJsonVO.setBillym(String.valueOf(billYm));
		}
		logJsonVO.setCycle(cycle);
		if (date != null) {
			logJsonVO.setDate(DateUtils.DateToString(date, 2));
		}
		logJsonVO.setOpruser(oprUser);
		logJsonVO.setProcessStart(DateUtil.toDatetimeStr(processStart));
		logJsonVO.setProcessEnd(DateUtil.toDatetimeStr(processEnd));
		logJsonVO.setProcessResult(result);
		flush();
	}

	/**
	 * 創建相對應路徑的資料夾
	 * 
	 * @param absoluteFilePathStr
	 * @throws IOException
	 */
	public static void createFileDir(String absoluteFilePathStr) throws IOException {
		Path filePath = Paths.get(absoluteFilePathStr);

		// When the path is not an existing directory, its parent is created instead; for example
		// "/logs/a/chk.json" creates /logs/a.
		if (!Files.isDirectory(filePath)) {
			filePath = filePath.getParent();
		}

		Files.createDirectories(filePath);
	}

	/**
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		flush();
	}

	/**
	 * 
	 * @throws IOException
	 */
	private void flush() throws IOException {

		// Each flush builds a new mapper and serializes the whole VO, header and all details.
		ObjectMapper objectMapper = new ObjectMapper();

		String jsonString = objectMapper.writeValueAsString(logJsonVO);

		// log file
		String path = jsonPath + File.separator + logName + extension;
		createFileDir(path);

		// The stream is opened without append, so each flush overwrites the file with the current
		// full JSON.
		try (FileOutputStream fos = new FileOutputStream(FortifyUtil.getValidFile(path, false));
				OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
				BufferedWriter bw = new BufferedWriter(osw)) {

			bw.write(jsonString);
			bw.newLine();
			bw.flush();
		}
		LogUtil.info(LogCategory.BATCH, "writeJsonLog:({})", path);
	}

	/**
	 * Package-private; outside callers use create or the builder.
	 */
	JsonLog(Date startTime, String logName, String jsonPath, LogJsonVO logJsonVO) {
		this.startTime = startTime;
		this.logName = logName;
		this.jsonPath = jsonPath;
		this.logJsonVO = logJsonVO;
	}

	public static JsonLogBuilder builder() {
		return new JsonLogBuilder();
	}

	/**
	 * Fields left unset on the builder reach the JsonLog as null.
	 */
	public static class JsonLogBuilder {
		private Date startTime;
		private String logName;
		private String jsonPath;
		private LogJsonVO logJsonVO;

		JsonLogBuilder() {
		}

		public JsonLogBuilder startTime(Date startTime) {
			this.startTime = startTime;
			return this;
		}

		public JsonLogBuilder logName(String logName) {
			this.logName = logName;
			return this;
		}

		public JsonLogBuilder jsonPath(String jsonPath) {
			this.jsonPath = jsonPath;
			return this;
		}

		public JsonLogBuilder logJsonVO(LogJsonVO logJsonVO) {
			this.logJsonVO = logJsonVO;
			return this;
		}

		public JsonLog build() {
			return new JsonLog(startTime, logName, jsonPath, logJsonVO);
		}

		@Override
		public String toString() {
			return "JsonLog.JsonLogBuilder(startTime=" + this.startTime + ", logName=" + this.logName + ", jsonPath="
					+ this.jsonPath + ", logJsonVO=" + this.logJsonVO + ")";
		}
	}

	public enum TagType {
		IN, OUT, ERR, COMBINE, SPLIT;
	}

	/**
	 * 判斷count or size
	 */
	public enum DataType {

		CNT, AMT, SIZE, LENGTH;
	}
}
