/*
 * Static HTTP client for the check service. Each public method builds either a query string or a
 * JSON body and sends it through requestGet or requestPost. Those two helpers prepend mainUrl, add
 * a bearer header built from the shared static csAuthCode, and return only the raw status and
 * body. The caller then parses the body: on 200 into typed data, on 400 or 500 into the error, ip
 * and time fields. Any other status comes back with empty or null data and null error fields.
 * csAuthCode is read on every request, so it should be set with setCsAuthCode before the first
 * call; until then the header carries the text null.
 */
package cht.bss.checkservice.tools;

import cht.bss.checkservice.CSBase;
import cht.bss.checkservice.tools.CSRequest.Param;
import cht.bss.checkservice.tools.CSRequest.SubUrl;
import cht.bss.checkservice.tools.CSResponse.ApiResponseInfo;
import cht.bss.checkservice.tools.CSResponse.CheckResultBrief;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.common2.util.Network2Util;
import cht.bss.externalcheck.dto.ApiCheckResults;
import cht.bss.externalcheck.dto.ApiGenReport;
import cht.bss.externalcheck.dto.ApiResponse;
import cht.bss.externalcheck.dto.ApiTaskRecords;
import cht.bss.externalcheck.dto.ApiTasks;
import cht.bss.externalcheck.dto.CheckResultInfoDTO;
import cht.bss.externalcheck.dto.CheckRuleDTO;
import cht.bss.externalcheck.exception.ExternalCheckException;
import cht.bss.externalcheck.exception.ExternalCheckException.ECErrorCode;
import cht.bss.externalcheck.util.CSLogUtil;
import cht.bss.externalcheck.util.JsonUtil;
import cht.bss.externalcheck.vo.LogJsonVO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CSClient {
	/**
	 * Computed once when the class loads, so a later change to the CSBase values does not reach
	 * this client.
	 */
	private static final String mainUrl = CSBase.getCsDomain() + CSBase.getCsSubPath();
	/**
	 * Name and value are joined in one string because Network2Util receives the header as a single
	 * text; the token is appended on each request.
	 */
	private static final String authBear = "Authorization:Bearer ";
	/**
	 * Only these statuses are parsed as the error JSON; a 404, for example, returns with empty or
	 * null data and null error, ip and time.
	 */
	private static final List<Integer> errorCodeList = Arrays.asList(400, 500);
	/**
	 * Public and static, so all threads and every call share one value.
	 */
	public static String csAuthCode; // 維護查核回應認證資訊

	/**
	 * 取得符合查詢條件的task內容，若無資料則回傳空陣列
	 * 
	 * @param taskType
	 * @param taskFreq
	 * @param billYm
	 * @param cycle
	 * @param date
	 * @param isCheckTask
	 * @return
	 * @throws Exception
	 */
	public static ApiResponse<List<ApiTasks>> getTasks(String taskType, String taskFreq, String billYm, String cycle,
			String date, boolean isCheckTask) throws Exception {

		// LinkedHashMap keeps insertion order, so the query keys always appear in this order.
		Map<String, String> paramMap = new LinkedHashMap<>();
		paramMap.put(Param.TASK_TYPE.getName(), taskType);
		paramMap.put(Param.TASK_FREQ.getName(), taskFreq);
		paramMap.put(Param.BILL_YM.getName(), billYm);
		paramMap.put(Param.BILL_CYCLE.getName(), cycle);
		paramMap.put(Param.BILL_DATE.getName(), date);
		// Always present in the query because String.valueOf of a boolean is never null, e.g.
		// "false".
		paramMap.put(Param.IS_CHECK_TASK.getName(), String.valueOf(isCheckTask));

		// A null value is left out. For example, {a="x y", b=null} becomes "?a=x+y".
		String paramString = buildParamsString(paramMap);

		ApiResponse<String> apiResponse = requestGet(SubUrl.TASKS.getName() + paramString);
		int responseCode = apiResponse.getStatusCode();

		String error = null;
		String ip = null;
		String time = null;
		// Starts empty so that any non-200 status returns an empty list, never null.
		List<ApiTasks> list = new ArrayList<>();

		if (responseCode == 200) {
			// A 200 body must be a JSON array; each element is re-serialized and bound to ApiTasks
			// by Jackson.
			JSONArray responseJson = new JSONArray(apiResponse.getData());
			for (int i = 0; i < responseJson.length(); i++) {
				JSONObject jsonObject = responseJson.getJSONObject(i);
				ObjectMapper objectMapper = new ObjectMapper();
				ApiTasks taskInfoPO = objectMapper.readValue(jsonObject.toString(), ApiTasks.class);
				list.add(taskInfoPO);
			}
		} else if (errorCodeList.contains(responseCode)) {
			// JSONObject.get throws JSONException if error, ip or time is absent, and the String
			// cast fails if a value is not a string.
			JSONObject responseJson = new JSONObject(apiResponse.getData());
			error = (String) responseJson.get(ApiResponseInfo.ERROR.getName());
			ip = (String) responseJson.get(ApiResponseInfo.IP.getName());
			time = (String) responseJson.get(ApiResponseInfo.TIME.getName());
		}

		return new ApiResponse<>(responseCode, list, error, ip, time);
	}

	/**
	 * 取得某筆task目前最新的log
	 * 
	 * @param taskId
	 * @return
	 * @throws Exception
	 */
	public static ApiResponse<List<ApiTaskRecords>> getTaskRecords(String taskId, String processId) throws Exception {

		// Either value may be null and is then dropped from the query, e.g. only taskId given
		// yields "?<taskId key>=<value>".
		Map<String, String> paramMap = new LinkedHashMap<>();
		paramMap.put(Param.TASK_ID.getName(), taskId);
		paramMap.put(Param.PROCESS_ID.getName(), processId);

		String paramString = buildParamsString(paramMap);

		ApiResponse<String> apiResponse = requestGet(SubUrl.TASK_RECORDS.getName() + paramString);
		int responseCode = apiResponse.getStatusCode();

		String error = null;
		String ip = null;
		String time = null;
		List<ApiTaskRecords> list = new ArrayList<>();

		// Parsed the same way as getTasks: a JSON array bound element by element, with an empty
		// list for other statuses.
		if (responseCode == 200) {
			JSONArray responseJson = new JSONArray(apiResponse.getData());
			for (int i = 0; i < responseJson.length(); i++) {
				JSONObject jsonObject = responseJson.getJSONObject(i);
				ObjectMapper objectMapper = new ObjectMapper();
				ApiTaskRecords taskInfoPO = objectMapper.readValue(jsonObject.toString(), ApiTaskRecords.class);
				list.add(taskInfoPO);
			}
		} else if (errorCodeList.contains(responseCode)) {
			JSONObject responseJson = new JSONObject(apiResponse.getData());
			error = (String) responseJson.get(ApiResponseInfo.ERROR.getName());
			ip = (String) responseJson.get(ApiResponseInfo.IP.getName());
			time = (String) responseJson.get(ApiResponseInfo.TIME.getName());
		}

		return new ApiResponse<>(responseCode, list, error, ip, time);

	}

	/**
	 * 將task log記錄到查核系統
	 * 
	 * @param jsonInput
	 * @return
	 * @throws Exception
	 */
	public static ApiResponse<String> postTaskRecords(LogJsonVO jsonInput) throws Exception {
		String subUrl = SubUrl.TASK_RECORDS.getName();
		// The VO is serialized to text by JsonUtil and reparsed into a JSONObject because
		// requestPost takes a JSONObject.
		JSONObject jsonObject = new JSONObject(JsonUtil.objectToJsonString(jsonInput));
		ApiResponse<String> apiResponse = requestPost(subUrl, jsonObject);
		int responseCode = apiResponse.getStatusCode();

		String message = null;
		String error = null;
		String ip = null;
		String time = null;

		if (responseCode == 200) {
			JSONObject responseJson = new JSONObject(apiResponse.getData());
			// A 200 reply must contain a string message field; a missing key throws JSONException.
			message = (String) responseJson.get(ApiResponseInfo.MESSAGE.getName());
		} else if (errorCodeList.contains(responseCode)) {
			JSONObject responseJson = new JSONObject(apiResponse.getData());
			error = (String) responseJson.get(ApiResponseInfo.ERROR.getName());
			ip = (String) responseJson.get(ApiResponseInfo.IP.getName());
			time = (String) responseJson.get(ApiResponseInfo.TIME.getName());
		}

		return new ApiResponse<>(responseCode, message, error, ip, time);
	}

	/**
	 * 依查核任務代碼與process_id取得查核結果表內容
	 * 
	 * @param checkTaskId
	 * @param processId
	 * @return
	 * @throws Exception
	 */
	public static ApiResponse<ApiCheckResults> getCheckResults(String checkTaskId, String processId) throws Exception {

		Map<String, String> paramMap = new LinkedHashMap<>();
		paramMap.put(Param.CHECK_TASK_ID.getName(), checkTaskId);
		paramMap.put(Param.PROCESS_ID.getName(), processId);

		String paramString = buildParamsString(paramMap);

		ApiResponse<String> apiResponse = requestGet(SubUrl.CHECK_RESULTS.getName() + paramString);
		int responseCode = apiResponse.getStatusCode();

		String error = null;
		String ip = null;
		String time = null;
		// Unlike the list methods, data stays null for every status other than 200.
		ApiCheckResults apiCheckResultsPO = null;

		if (responseCode == 200) {
			// A 200 body is one JSON object bound directly to ApiCheckResults.
			JSONObject responseJson = new JSONObject(apiResponse.getData());
			ObjectMapper objectMapper = new ObjectMapper();
			apiCheckResultsPO = objectMapper.readValue(responseJson.toString(), ApiCheckResults.class);
		} else if (errorCodeList.contains(responseCode)) {
			JSONObject responseJson = new JSONObject(apiResponse.getData());
			error = (String) responseJson.get(ApiResponseInfo.ERROR.getName());
			ip = (String) responseJson.get(ApiResponseInfo.IP.getName());
			time = (String) responseJson.get(ApiResponseInfo.TIME.getName());
		}

		return new ApiResponse<>(responseCode, apiCheckResultsPO, error, ip, time);
	}

	/**
	 * 依查核規則代碼取得查核規則內容
	 * 
	 * @param checkRuleConfigId
	 * @return
	 * @throws Exception
	 */
	public static ApiResponse<CheckRuleDTO> getCheckRuleConfigs(String checkRuleConfigId) throws Exception {

		// The id goes in as a path segment without URL encoding, unlike query values, and a null
		// id becomes the literal segment null.
		ApiResponse<String> apiResponse = requestGet(SubUrl.CHECK_RULE_CONFIGS.getName() + "/" + checkRuleConfigId);
		int responseCode = apiResponse.getStatusCode();

		String error = null;
		String ip = null;
		String time = null;
		CheckRuleDTO checkRuleDTO = null;

		if (responseCode == 200) {
			JSONObject responseJson = new JSONObject(apiResponse.getData());
			ObjectMapper objectMapper = new ObjectMapper();
			checkRuleDTO = objectMapper.readValue(responseJson.toString(), CheckRuleDTO.class);
		} else if (errorCodeList.contains(responseCode)) {
			JSONObject responseJson = new JSONObject(apiResponse.getData());
			error = (String) responseJson.get(ApiResponseInfo.ERROR.getName());
			ip = (String) responseJson.get(ApiResponseInfo.IP.getName());
			time = (String) responseJson.get(ApiResponseInfo.TIME.getName());
		}

		return new ApiResponse<>(responseCode, checkRuleDTO, error, ip, time);
	}

	/**
	 * 進行查核
	 * 
	 * @param checkTaskId
	 * @param processId
	 * @param billYm
	 * @param cycle
	 * @param date
	 * @return
	 * @throws Exception
	 */
	public static ApiResponse<CheckResultInfoDTO> doCheckResult(String checkTaskId, String processId, String billYm,
			String cycle, String date) throws Exception {

		String subUrl = SubUrl.DO_CHECK_RESULT.getName();

		// With org.json, putting a null value removes the key, so null arguments are left out of
		// the request body.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(Param.CHECK_TASK_ID.getName(), checkTaskId);
		jsonObject.put(Param.PROCESS_ID.getName(), processId);
		jsonObject.put(Param.BILL_YM.getName(), billYm);
		jsonObject.put(Param.BILL_CYCLE.getName(), cycle);
		jsonObject.put(Param.BILL_DATE.getName(), date);

		ApiResponse<String> apiResponse = requestPost(subUrl, jsonObject);

		int responseCode = apiResponse.getStatusCode();
		CheckResultInfoDTO checkResultInfoPO = null;
		String error = null;
		String ip = null;
		String time = null;

		if (responseCode == 200) {
			JSONObject responseJson = new JSONObject(apiResponse.getData());
			checkResultInfoPO = new CheckResultInfoDTO();
			// These casts need JSON booleans; a missing key throws JSONException and a string such
			// as "true" throws ClassCastException.
			checkResultInfoPO.setCurrentResult((Boolean) responseJson.get(CheckResultBrief.CURRENT_RESULT.getName()));
			checkResultInfoPO.setHistoryResult((Boolean) responseJson.get(CheckResultBrief.HISTORY_RESULT.getName()));
			checkResultInfoPO.setMailSentResult((Boolean) responseJson.get(CheckResultBrief.MAIL_SENT_RESULT.getName()));
			checkResultInfoPO.setMessage((String) responseJson.get(CheckResultBrief.MESSAGE.getName()));

		} else if (errorCodeList.contains(responseCode)) {
			JSONObject responseJson = new JSONObject(apiResponse.getData());
			error = (String) responseJson.get(ApiResponseInfo.ERROR.getName());
			ip = (String) responseJson.get(ApiResponseInfo.IP.getName());
			time = (String) responseJson.get(ApiResponseInfo.TIME.getName());
		}

		return new ApiResponse<>(responseCode, checkResultInfoPO, error, ip, time);
	}

	/**
	 * 產生報表內容
	 * 
	 * @param processId
	 * @param reportConfigId
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static ApiResponse<String> genReport(String processId, String reportConfigId, ApiGenReport.Param[] params)
			throws Exception {

		String subUrl = SubUrl.GEN_REPORT.getName();

		// The params array is serialized by JsonUtil and reparsed so that it nests as a real JSON
		// array rather than as a quoted string.
		JSONArray paramsJsonArray = new JSONArray(JsonUtil.objectToJsonString(params));
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(Param.PROCESS_ID.getName(), processId);
		jsonObject.put(Param.REPORT_CONFIG_ID.getName(), reportConfigId);
		jsonObject.put(Param.REPORT_PARAMS.getName(), paramsJsonArray);

		ApiResponse<String> apiResponse = requestPost(subUrl, jsonObject);
		int responseCode = apiResponse.getStatusCode();

		String message = null;
		String error = null;
		String ip = null;
		String time = null;

		if (responseCode == 200) {
			JSONObject responseJson = new JSONObject(apiResponse.getData());
			message = (String) responseJson.get(ApiResponseInfo.MESSAGE.getName());
		} else if (errorCodeList.contains(responseCode)) {
			JSONObject responseJson = new JSONObject(apiResponse.getData());
			error = (String) responseJson.get(ApiResponseInfo.ERROR.getName());
			ip = (String) responseJson.get(ApiResponseInfo.IP.getName());
			time = (String) responseJson.get(ApiResponseInfo.TIME.getName());
		}

		return new ApiResponse<>(responseCode, message, error, ip, time);
	}

	/**
	 * Any failure while sending is logged and rethrown as ExternalCheckException with
	 * API_CONNECTION_ERROR, keeping only the message of the cause.
	 */
	private static ApiResponse<String> requestGet(String subUrl) throws Exception {
		Network2Util net = new Network2Util();
		String apiUrl = mainUrl + subUrl;
		String[] ret;

		try {
			LogUtil.info(LogCategory.BATCH, "{}:({})", CSLogUtil.getMethodName(null), apiUrl);
			StringBuffer header = new StringBuffer();
			header.append(authBear + csAuthCode);
			// Judging by its use below, the returned array holds the status code text at index 0
			// and the body at index 1.
			ret = net.httpCliGet(apiUrl, header.toString(), "UTF-8", 60, null, null);
		} catch (Exception e) {
			LogUtil.error(LogCategory.SYSTEM, LogUtil.getDetailMsg(e));
			throw new ExternalCheckException(ECErrorCode.API_CONNECTION_ERROR, e.getMessage());

		}

		LogUtil.info(LogCategory.BATCH, "CheckService response : " + ret[0] + " " + ret[1]);

		// This runs outside the try, so a non-numeric status text throws NumberFormatException
		// unwrapped.
		int responseCode = Integer.valueOf(ret[0]);
		// error, ip and time stay null here; the public callers fill them from the parsed body.
		return new ApiResponse<>(responseCode, ret[1], null, null, null);
	}

	/**
	 * Follows the same steps as requestGet but sends the JSON body as text and passes 120 where
	 * requestGet passes 60.
	 */
	private static ApiResponse<String> requestPost(String subUrl, JSONObject jsonObject) throws Exception {
		Network2Util net = new Network2Util();
		String apiUrl = mainUrl + subUrl;
		String[] ret;
		try {
			LogUtil.info(LogCategory.BATCH, "{}:({})({})", CSLogUtil.getMethodName(null), apiUrl, jsonObject);
			StringBuffer header = new StringBuffer();
			header.append(authBear + csAuthCode);
			ret = net.httpCliPost(apiUrl, header.toString(), jsonObject.toString(), "UTF-8", 120, null, null);
		} catch (Exception e) {
			LogUtil.error(LogCategory.SYSTEM, LogUtil.getDetailMsg(e));
			throw new ExternalCheckException(ECErrorCode.API_CONNECTION_ERROR, e.getMessage());

		}

		LogUtil.info(LogCategory.BATCH, "CheckService response : " + ret[0] + " " + ret[1]);

		int responseCode = Integer.valueOf(ret[0]);
		return new ApiResponse<>(responseCode, ret[1], null, null, null);
	}

	/**
	 * Builds "?k=v&k=v", leaving out null values. An empty map gives "".
	 */
	private static String buildParamsString(Map<String, String> params) {
		StringBuffer query = new StringBuffer();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			String value = URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8);
			// The separator depends on whether a '?' is already present; encoding turns any '?' in
			// a value into %3F, so only the leading one counts. Given {a="x y", b=null, c="1"},
			// the loop yields "?a=x+y&c=1". Keys are appended without encoding.
			query.append(query.indexOf("?") >= 0 ? "&" : "?").append(entry.getKey()).append("=").append(value);
		}

		return query.toString();
	}

	public static String getCsAuthCode() {
		return csAuthCode;
	}

	/**
	 * The new value takes effect from the next request, since both helpers read the field each
	 * time they build the header.
	 */
	public static void setCsAuthCode(String csAuthCode) {
		CSClient.csAuthCode = csAuthCode;
	}
}
