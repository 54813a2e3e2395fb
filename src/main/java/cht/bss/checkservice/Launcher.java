/*
 * Command-line batch entry point that runs one of two check jobs and always reports the outcome as
 * a JSON file when an output path was given. main reads the config path, output path, command and
 * input path from the arguments, then publishes the config path as system properties and loads the
 * output encoding from the config. It then dispatches to inputJson, which loads a JSON data file
 * into ExternalCheck, or to doCheckResult, which runs a rule file through MailReport. Every
 * success or failure becomes a JsonOutput that the finally block serialises with status, message
 * and data keys.
 */
package cht.bss.checkservice;

import cht.bss.checkservice.tools.CSRequest;
import cht.bss.checkservice.tools.CSResponse;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.common2.util.FortifyUtil;
import cht.bss.externalcheck.ExternalCheck;
import cht.bss.externalcheck.dto.CheckResultInfoDTO;
import cht.bss.externalcheck.dto.JsonOutput;
import cht.bss.externalcheck.exception.ExternalCheckException;
import cht.bss.externalcheck.report.MailReport;
import cht.bss.externalcheck.util.CSCommUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Properties;

import org.json.JSONObject;

/**
 * BatchJar Launcher
 */
public class Launcher {

	/** JSON檔編碼, 預設為 UTF-8 */
	public static String outputJsonEncoding = "UTF-8";
	
	/**
	 * Arguments are config path, output JSON path, command and input file path, plus check type
	 * and check value for the check command.
	 */
	public static void main(String[] args) {

		String serviceName = "[CheckService] ";

		// ---- 0.Init ----
		JsonOutput jsonOutputPO = null;
		// These are declared outside the try so that the catch blocks and the finally writer can
		// still read whatever was set before a failure.
		String defaultConfigPathString = null;
		String outputJsonPathString = null;
		String exeCommand = null;
		String inputFilePathString = null;
		String inputInfo = null;

		File outputJson = null;
		
		try {

			// check args length
			if (args.length >= 2) {
				// The output path is resolved before the argument-count check, so a call with only
				// two or three arguments still gets its MISSING_PARAMS failure written to the
				// output file.
				defaultConfigPathString = args[0];
				outputJsonPathString = args[1];
				outputJson = checkFile(outputJsonPathString, false);
			}
			if (args.length < 4) {
				throw new ExternalCheckException(ExternalCheckException.ECErrorCode.MISSING_PARAMS, null);
			}

			// init input param
			exeCommand = args[2];
			inputFilePathString = args[3];

			// This summary is appended to every failure message; if the failure happens before
			// this line, the message ends in "[null]".
			inputInfo = 
				"defaultConfig:" + defaultConfigPathString 
				+ "; outputJson:" + outputJsonPathString 
				+ "; exeCommand:" + exeCommand 
				+ "; inputFile:" + inputFilePathString;
			LogUtil.debug(LogCategory.SYSTEM, inputInfo);

			// ---- 1.CheckFile ----
			File defaultConfig = checkFile(defaultConfigPathString, true);
			if (defaultConfig == null) {
				throw new ExternalCheckException(ExternalCheckException.ECErrorCode.JAR_DEFAULT_CONFIG_NOTFOUND, defaultConfigPathString);
			}
			System.setProperty(CSCommUtil.oldConfigPathAttrName, defaultConfig.getAbsolutePath());
			System.setProperty(CSCommUtil.csConfigPathAttrName, defaultConfig.getAbsolutePath());
			// This must run before the finally block writes the file, because it may replace the
			// UTF-8 default encoding used there.
			getDefaultConfigValue(defaultConfig);
			
			// The output file was resolved where its path was read, without requiring it to exist, since it is created below.
			if (outputJson == null) {
				throw new ExternalCheckException(ExternalCheckException.ECErrorCode.JAR_OUTPUT_PATH_NOTFOUND, outputJsonPathString);
			}

			// ---- 2.processJsonFile ----
			// 指令區分
			CSRequest.InputExeCommand command = null;
			// Commands are matched by name, ignoring case.
			for (CSRequest.InputExeCommand commandItem : CSRequest.InputExeCommand.values()) {
				if (commandItem.getName().equalsIgnoreCase(exeCommand)) {
					command = commandItem;
					break;
				}
			}
			if (command == null) {
				throw new ExternalCheckException(ExternalCheckException.ECErrorCode.JAR_INVAILD_PARAMS, exeCommand);
			}
			
			switch (command) {
			// 寫入檢核資料
			case INPUT_JSON:
				LogUtil.info(LogCategory.SYSTEM, serviceName + "寫入檢核資料");
				jsonOutputPO = inputJson(inputFilePathString);
				break;
			// 執行檢核作業
			case DO_CHECK_RESULT:
				LogUtil.info(LogCategory.SYSTEM, serviceName + "執行檢核作業");
				String checkRuleFile = inputFilePathString;	// 規則檔
				// The check command reads two extra arguments. With fewer than six arguments, the
				// resulting index exception falls into the generic catch and is reported as FAIL.
				String checkTimeType = args[4];				// 檢核作業執行時間類型 (ID/DATE...)
				String checkTimeVar = args[5];				// 檢核作業執行時間 (ID/Date)
				jsonOutputPO = doCheckResult(checkRuleFile, checkTimeType, checkTimeVar);
				break;

			default:
				break;
			}
			
		} catch (ExternalCheckException eException) {
			// Known failures keep their own message and log their error code. The output message
			// is that message followed by the bracketed argument summary.
			String errorMsg = eException.getMessage();
			LogUtil.error(LogCategory.SYSTEM, "[" + eException.getErrorCode() + "]" + errorMsg);
			LogUtil.error(LogCategory.SYSTEM, LogUtil.getDetailMsg(eException));
			jsonOutputPO = new JsonOutput();
			jsonOutputPO.setStatus(CSResponse.JsonOutputStatus.FAIL.getName());
			jsonOutputPO.setMessage(errorMsg + " [" + inputInfo + "]");
		} catch (Exception exception) {
			// Any other exception is logged under the generic EXEC_ERROR description, but the file
			// still carries the exception's own message.
			String errorMsg = exception.getMessage();
			LogUtil.error(LogCategory.SYSTEM, ExternalCheckException.ECErrorCode.EXEC_ERROR.getDescription());
			LogUtil.error(LogCategory.SYSTEM, LogUtil.getDetailMsg(exception));
			jsonOutputPO = new JsonOutput();
			jsonOutputPO.setStatus(CSResponse.JsonOutputStatus.FAIL.getName());
			jsonOutputPO.setMessage(errorMsg + " [" + inputInfo + "]");
		} finally {

			// ---- finally.write to json file ----
			try {
				// Without an output path, nothing can be written, so the result is only logged.
				if (outputJsonPathString != null) {
					LogUtil.info(LogCategory.SYSTEM, serviceName + "輸出執行結果JSON檔...");
					JSONObject jsonObject = new JSONObject();
					jsonObject.put(CSResponse.JsonOutput.STATUS.getName(), jsonOutputPO.getStatus());
					jsonObject.put(CSResponse.JsonOutput.MESSAGE.getName(), jsonOutputPO.getMessage());
					jsonObject.put(CSResponse.JsonOutput.DATA.getName(), jsonOutputPO.getData());
					// 未設定的欄位補上 null
					for(CSResponse.JsonOutput type : CSResponse.JsonOutput.values()) {
						if(!jsonObject.has(type.getName())) {
							jsonObject.put(type.getName(), JSONObject.NULL);
						}
					}
					// FileOutputStream replaces any existing file at this path.
					FileOutputStream fos = new FileOutputStream(outputJson);
					LogUtil.debug(LogCategory.SYSTEM,  "JSON檔編碼： " + outputJsonEncoding);
					OutputStreamWriter osw = new OutputStreamWriter(fos, outputJsonEncoding);
					osw.write(jsonObject.toString());
					osw.flush();
					osw.close();
				} else {
					LogUtil.error(LogCategory.SYSTEM, serviceName + "缺少輸出執行結果JSON檔路徑");
				}
			} catch (Exception e) {
				// A failure while writing is only logged, and no result file is produced.
				LogUtil.error(LogCategory.SYSTEM, LogUtil.getDetailMsg(e));
			}
		}
		
	}

	/**
	 * 寫入檢核資料
	 *
	 * @param inputJsonPath
	 * @return
	 * @throws Exception
	 */
	private static JsonOutput inputJson(String inputJsonPath) throws Exception {

		JsonOutput jsonOutputPO = null;
		ExternalCheck externalCheck = null;

		// The data file must already exist; a null from checkFile means it was not found.
		File inputJson = checkFile(inputJsonPath, true);
		if (inputJson == null) {
			throw new ExternalCheckException(ExternalCheckException.ECErrorCode.JAR_INPUT_JSON_NOTFOUND, inputJsonPath);
		}

		externalCheck = new ExternalCheck();
		// SUCCESS is set only if handing the file to ExternalCheck returns without throwing. The
		// message and data stay unset.
		externalCheck.setJsonData(inputJson);

		jsonOutputPO = new JsonOutput();
		jsonOutputPO.setStatus(CSResponse.JsonOutputStatus.SUCCESS.getName());

		return jsonOutputPO;
	}

	/**
	 * 執行檢核作業
	 *
	 * @param checkRuleFilePath
	 * @param checkType
	 * @param checkVar
	 * @return
	 * @throws Exception
	 */
	private static JsonOutput doCheckResult(String checkRuleFilePath, String checkType, String checkVar) throws Exception {

		String id = null;
		String billYm = null;
		String cycle = null;
		String date = null;

		// The rule file must exist; its name and folder are passed on to the report call.
		File checkRule = checkFile(checkRuleFilePath, true);
		if (checkRule == null) {
			throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_NOTFOUND, checkRuleFilePath);
		}
		// 檢核類型判斷
		CSRequest.InputCheckType type = null;
		// The check type is matched by name, ignoring case. An unknown type is rejected before any
		// report runs.
		for (CSRequest.InputCheckType checkTypeItem : CSRequest.InputCheckType.values()) {
			if (checkTypeItem.getName().equalsIgnoreCase(checkType)) {
				type = checkTypeItem;
				break;
			}
		}

		if (type == null) {
			throw new ExternalCheckException(ExternalCheckException.ECErrorCode.JAR_INVAILD_PARAMS, checkType);
		} else {
			switch (type) {
			case ID:
				LogUtil.info(LogCategory.SYSTEM, "依據作業流程識別碼執行檢核");
				id = checkVar;
				break;
			case DATE:
				LogUtil.info(LogCategory.SYSTEM, "依據作業日期執行檢核");
				date = checkVar;
				break;
			case CYCLE:
				LogUtil.info(LogCategory.SYSTEM, "依據作業年月週期執行檢核");
				// For CYCLE, characters 0 to 4 become billYm and the character at index 6 becomes
				// cycle, with index 5 skipped. For example, "ABCDE_F" gives "ABCDE" and "F". A
				// value shorter than 7 characters throws.
				billYm = checkVar.substring(0, 5);
				cycle = checkVar.substring(6, 7);
				break;
			default:
				LogUtil.error(LogCategory.SYSTEM, "檢核類型錯誤: " + checkType);
				break;
			}
		}

		CheckResultInfoDTO checkResult = null;
		String checkRuleName = checkRule.getName();
		String checkRuleFolder = checkRule.getParent();
		// 規則名稱取檔名去除副檔名
		if (type == CSRequest.InputCheckType.ID) {
			// The rule name is the file name without its last extension, so "rule.json" gives
			// "rule". A name with no dot makes substring(0, -1) throw, which main reports as FAIL.
			checkResult = MailReport.mailCheckResultNotify(id, null, null, checkRuleName.substring(0, checkRuleName.lastIndexOf('.')), checkRuleFolder, checkRuleName, null, null);
		} else {
			checkResult = MailReport.mailCheckResultNotifyByTime(billYm, cycle, date, null, null, checkRuleName.substring(0, checkRuleName.lastIndexOf('.')), checkRuleFolder, checkRuleName, null, null);
		}

		JSONObject result = new JSONObject();

		// The data object carries only the current and history result flags.
		result.put(CSResponse.CheckResultBrief.CURRENT_RESULT.getName(), checkResult.isCurrentResult());
		result.put(CSResponse.CheckResultBrief.HISTORY_RESULT.getName(), checkResult.isHistoryResult());

		JsonOutput jsonOutputPO = new JsonOutput();

		// The status follows whether the mail was sent, not whether the checks passed.
		if (checkResult.isMailSentResult()) {
			jsonOutputPO.setStatus(CSResponse.JsonOutputStatus.SUCCESS.getName());
		} else {
			jsonOutputPO.setStatus(CSResponse.JsonOutputStatus.FAIL.getName());
		}

		jsonOutputPO.setMessage(checkResult.getMessage());
		jsonOutputPO.setData(result);

		return jsonOutputPO;
	}

	/**
	 * 檔案路徑檢核(FileExist and FortifyVaild)
	 *
	 * @param filePathString
	 * @param chkExist
	 * @return
	 * @throws Exception
	 */
	private static File checkFile(String filePathString, boolean chkExist) throws Exception {

		// get absolutePath
		String absolutePathString = CSCommUtil.getAbsolutePathString(Launcher.class, filePathString);
		// The path is first made absolute relative to Launcher's location and then validated. With
		// chkExist false, as used for the output file, the file need not exist yet.
		File file = FortifyUtil.getValidFile(absolutePathString, chkExist);
		return file;
	}

	/**
	 * 取得Default Config檔設定值
	 */
	private static void getDefaultConfigValue(File config) {
		Properties properties = new Properties();
		// try-with-resources closes the stream even when load fails.
		try (FileInputStream fis = new FileInputStream(config);) {
			properties.load(fis);
			fis.close();
			// The encoding changes only when the key is present. A read error is printed and
			// leaves UTF-8 in place.
			if (properties.getProperty("json.output.encoding") != null) {
				outputJsonEncoding = properties.getProperty("json.output.encoding");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
