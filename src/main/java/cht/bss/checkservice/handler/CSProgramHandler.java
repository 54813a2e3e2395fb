/*
 * Serves three check-service endpoints behind one handler, choosing the operation by request path.
 * handle() logs the request and runs executeCSProgram on the worker executor, then turns the
 * result into a response. A JSON result becomes 200, null becomes 204, ExternalCheckException
 * becomes 400 and other failures become 500. executeCSProgram dispatches to doCheck,
 * updateTaskInfo or genReport. doCheck and genReport validate body fields and delegate to
 * MailReport, while updateTaskInfo delegates to ExternalCheck. Each operation brackets its work
 * with SVC_ST and SVC_ED log markers.
 */
package cht.bss.checkservice.handler;

import cht.bss.checkservice.tools.CSRequest;
import cht.bss.checkservice.tools.CSResponse;
import cht.bss.common.DateUtils;
import cht.bss.common.StringUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogLevel;
import cht.bss.common2.log.LogUtil;
import cht.bss.common2.util.CommonUtil;
import cht.bss.externalcheck.ExternalCheck;
import cht.bss.externalcheck.dto.ApiGenReport;
import cht.bss.externalcheck.dto.CheckResultInfoDTO;
import cht.bss.externalcheck.exception.ExternalCheckException;
import cht.bss.externalcheck.po.CSTaskInfoPO;
import cht.bss.externalcheck.report.MailReport;
import cht.bss.externalcheck.util.CSLogUtil;
import cht.bss.externalcheck.util.JsonUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.vertx.core.Handler;
import io.vertx.core.WorkerExecutor;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONObject;

public class CSProgramHandler implements Handler<RoutingContext> {

	/**
	 * Blocking check, report and mail work runs here instead of on the event loop.
	 */
	private final WorkerExecutor executor;

	private CSProgramHandler(final WorkerExecutor executor) {
		this.executor = executor;
	}

	public static CSProgramHandler create(final WorkerExecutor executor) {
		return new CSProgramHandler(executor);
	}

	@Override
	public void handle(RoutingContext rc) {
		final String ip = CSRequest.getClientIp(rc);
		String path = rc.request().path();
		LogUtil.info(LogCategory.BATCH, "({}):({}):({}):({})", rc.body().asJsonObject());
		LogUtil.info(LogCategory.BATCH, "[{}] \u6211\u63a5\u5230\u9060\u8655\u7684\u8acb\u6c42\u547c\u558a ({})", ip, path);
		// The ordered flag is false, so concurrent requests on this executor are not serialized.
		executor.executeBlocking(promise -> {
			try {
				Object message = this.executeCSProgram(rc);
				promise.complete(message);
			} catch (NoSuchElementException ne) {
				// no data: answered with 204
				LogUtil.error(LogCategory.BATCH, LogUtil.getDetailMsg(ne));
				promise.complete(null);
			} catch (ExternalCheckException ec) {
				LogUtil.error(LogCategory.BATCH, LogUtil.getDetailMsg(ec));
				promise.fail(ec);
			} catch (Exception e) {
				LogUtil.error(LogCategory.SYSTEM, LogUtil.getDetailMsg(e));
				promise.fail(e);
			}
		}, false, res -> {
			LogUtil.info(LogCategory.BATCH, "succeeded.({})", res.succeeded());
			String current = DateUtils.getCurrentDate(1);
			rc.response().putHeader("Content-Type", "application/json; charset=utf-8");

			if (res.succeeded()) {
				Object data = res.result();
				int httpStatusCode = 200;
				// Null covers three cases: an unrecognised path, an empty task update and any
				// NoSuchElementException. Each is answered with an empty 204.
				if (data == null) {
					rc.response().setStatusCode(204).end();
				} else if (data instanceof JsonObject) {
					rc.response().setStatusCode(httpStatusCode).end(((JsonObject) data).encode());
				} else if (data instanceof JsonArray) {
					rc.response().setStatusCode(httpStatusCode).end(((JsonArray) data).encode());
				}
			} else {
				Throwable cause = res.cause();
				JsonObject error = new JsonObject();
				error.put(CSResponse.ApiResponseInfo.IP.getName(), ip);
				error.put(CSResponse.ApiResponseInfo.TIME.getName(), current);
				// Validation and mail failures arrive as ExternalCheckException and are shown to
				// the client with their message. Everything else is reduced to the generic
				// INTERNAL_SERVER_ERROR code.
				if (cause instanceof ExternalCheckException) {
					error.put(CSResponse.ApiResponseInfo.ERROR.getName(), cause.getMessage());
					rc.response().setStatusCode(400).end(error.encode());
				} else {
					error.put(CSResponse.ApiResponseInfo.ERROR.getName(), ExternalCheckException.ECErrorCode.INTERNAL_SERVER_ERROR.toString());
					rc.response().setStatusCode(500).end(error.encode());
				}
				LogUtil.error(LogCategory.BATCH, "[{}] \u4f5c\u696d\u8acb\u6c42\u9001\u51fa\u57f7\u884c\u767c\u751f\u7570\u5e38\uff0c\u7570\u5e38\u4ee3\u78bc : {}, \u932f\u8aa4\u8a0a\u606f : {}", ip, res.cause().getClass().getSimpleName(), ExternalCheckException.getErrMsg(res.cause()));
			}
			LogUtil.info(LogCategory.BATCH, "[{}] \u4f5c\u696d\u8acb\u6c42({})\u9001\u51fa\u57f7\u884c\u5b8c\u6210.", ip, path);
		});
	}


	private Object executeCSProgram(RoutingContext rc) throws Exception {
		Object responseInfo = null;
		String path = rc.request().path();
		// Parsed once here and passed to doCheck and genReport; updateTaskInfo does not read the
		// body.
		JsonObject json = rc.body().asJsonObject();

		switch (path) {
		case "/api/checkservice/updateTaskInfo":
			responseInfo = this.updateTaskInfo();
			break;
		case "/api/checkservice/doCheckResult":
			responseInfo = this.doCheck(json);
			break;
		case "/api/checkservice/genReport":
			responseInfo = this.genReport(json);
			break;
		// An unknown path is only logged, and its null result leads to a 204 rather than an error
		// status.
		default:
			LogUtil.error(LogCategory.BATCH, "checkservice not found:({})", path);
			break;
		}
		return responseInfo;
	}

	/**
	 * Runs one check task and reports the current, history and mail-sent outcomes, keyed either by
	 * processId or by bill year-month and cycle.
	 */
	private JsonObject doCheck(JsonObject json) throws Exception {
		LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ST, CSLogUtil.getMethodName(null), CSLogUtil.getSysMap(), null);
		LogUtil.info(LogCategory.BATCH, "({}):({}):({}):({})", json);
		String billYm = json.getString(CSRequest.Param.BILL_YM.getName());
		String cycle = json.getString(CSRequest.Param.BILL_CYCLE.getName());
		String date = json.getString(CSRequest.Param.BILL_DATE.getName());
		String processId = json.getString(CSRequest.Param.PROCESS_ID.getName());
		String checkTaskId = json.getString(CSRequest.Param.CHECK_TASK_ID.getName());

		String retMsg;
		// checkTaskId is always required, and after that either processId or both billYm and
		// cycle. checkTaskId with processId passes, and so does checkTaskId with billYm and cycle.
		// checkTaskId with only billYm fails with MISSING_PARAMS. The date is never required.
		if (!CommonUtil.hasData(checkTaskId)) {
			retMsg = "\u53c3\u6578\u5167\u672a\u63d0\u4f9b[checkTaskId]\uff0c\u8acb\u78ba\u8a8d\u767c\u9001\u7aef\u529f\u80fd\u6216\u8a2d\u5b9a\u662f\u5426\u6b63\u78ba\uff01";
			LogUtil.error(LogCategory.BATCH, retMsg);
			throw new ExternalCheckException(ExternalCheckException.ECErrorCode.MISSING_PARAMS, retMsg);
		} else if (!CommonUtil.hasData(processId)) {
			if (!CommonUtil.hasData(billYm) || !CommonUtil.hasData(cycle)) {
				retMsg = "\u53c3\u6578\u5167\u672a\u63d0\u4f9b[\u8b58\u5225ID]\u6216[\u51fa\u5e33\u5e74\u6708/\u9031\u671f]\uff0c\u8acb\u78ba\u8a8d\u767c\u9001\u7aef\u529f\u80fd\u6216\u8a2d\u5b9a\u662f\u5426\u6b63\u78ba\uff01";
				LogUtil.error(LogCategory.BATCH, retMsg);
				throw new ExternalCheckException(ExternalCheckException.ECErrorCode.MISSING_PARAMS, retMsg);
			}
		}
		LogUtil.info(LogCategory.BATCH, "({}):({}):({}):({})", checkTaskId, processId, billYm, cycle);

		JsonObject response = new JsonObject();
		String resultId = null;
		Boolean currentResult = null;
		Boolean historyResult = null;
		Boolean mailSentResult = null;
		String msg = null;

		CheckResultInfoDTO checkResultInfoPO = null;
		try {
			// When processId and billYm with cycle are all supplied, processId wins and the
			// time-based lookup is not used.
			if (StringUtils.hasContent(processId)) {
				checkResultInfoPO = MailReport.mailCheckResultNotify(processId
						, null, null, checkTaskId, null, null, null, null);
			} else if (StringUtils.hasContent(billYm) && StringUtils.hasContent(cycle)) {
				checkResultInfoPO = MailReport.mailCheckResultNotifyByTime(billYm, cycle, date
						, null, null, checkTaskId, null, null, null, null);
			}

			// The three outcome flags and the result id and message are copied unchanged into the
			// response, under the CheckResultBrief names.
			currentResult = checkResultInfoPO.isCurrentResult();
			historyResult = checkResultInfoPO.isHistoryResult();
			mailSentResult = checkResultInfoPO.isMailSentResult();

			resultId = checkResultInfoPO.getResultId();
			msg = checkResultInfoPO.getMessage();

			LogUtil.info(LogCategory.BATCH, "\u6aa2\u6838\u7d50\u679c({}):({}):({}):({})", resultId, currentResult, historyResult, mailSentResult);

			response.put(CSResponse.CheckResultBrief.RESULT_ID.getName(), resultId);
			response.put(CSResponse.CheckResultBrief.CURRENT_RESULT.getName(), currentResult);
			response.put(CSResponse.CheckResultBrief.HISTORY_RESULT.getName(), historyResult);
			response.put(CSResponse.CheckResultBrief.MAIL_SENT_RESULT.getName(), mailSentResult);
			response.put(CSResponse.CheckResultBrief.MESSAGE.getName(), msg);
		} catch (Exception e) {
			throw e;
		} finally {
			// The end marker is logged whether the check succeeds or throws.
			LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ED, CSLogUtil.getMethodName(null), null, null);
		}

		return response;
	}

	/**
	 * Refreshes task information through ExternalCheck and returns the update summary built by
	 * JsonUtil.
	 */
	private Object updateTaskInfo() throws Exception {
		LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ST, CSLogUtil.getMethodName(null), CSLogUtil.getSysMap(), null);
		ExternalCheck externalCheck = new ExternalCheck();
		List<CSTaskInfoPO> allTaskList = externalCheck.updateTaskInfo();
		JSONObject jsonObject = allTaskList == null ? null : JsonUtil.getUpdateResult(allTaskList);
		// Both a null task list and a null summary become a NoSuchElementException, which handle()
		// turns into a 204.
		if (jsonObject == null) throw new NoSuchElementException("");
		// Converts the org.json summary into a Vert.x JsonObject by round-tripping it through its
		// string form.
		JsonObject response = new JsonObject(jsonObject.toString());
		// Unlike in the other operations, this end marker is not in a finally block, so it is
		// skipped when the update throws.
		LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ED, CSLogUtil.getMethodName(null), null, null);
		return response;
	}

	/**
	 * Generates a report for a process and mails it, answering only with a fixed success message.
	 */
	private JsonObject genReport(JsonObject json) throws Exception {
		LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ST, CSLogUtil.getMethodName(null), CSLogUtil.getSysMap(), null);
		LogUtil.info(LogCategory.BATCH, "genReport - ({}):({}):({}):({})", json);
		String processId = json.getString(CSRequest.Param.PROCESS_ID.getName());
		String reportConfigId = json.getString(CSRequest.Param.REPORT_CONFIG_ID.getName());
		JsonArray reportParams = json.getJsonArray(CSRequest.Param.REPORT_PARAMS.getName());

		String retMsg;
		// Both ids are required; reportParams is optional.
		if (!CommonUtil.hasData(processId) || !CommonUtil.hasData(reportConfigId)) {
			retMsg = "\u53c3\u6578\u5167\u672a\u63d0\u4f9b\u6aa2\u6838[\u4f5c\u696d\u6d41\u7a0b\u8b58\u5225\u78bc]\u6216[reportConfigId]\uff0c\u8acb\u78ba\u8a8d\u767c\u9001\u7aef\u529f\u80fd\u6216\u8a2d\u5b9a\u662f\u5426\u6b63\u78ba\uff01";
			LogUtil.error(LogCategory.BATCH, retMsg);
			throw new ExternalCheckException(ExternalCheckException.ECErrorCode.MISSING_PARAMS, retMsg);
		}
		LogUtil.info(LogCategory.BATCH, "({}):({}):({}):({})", CSLogUtil.getMethodName(null), processId, reportConfigId, reportParams);

		JsonObject response = new JsonObject();

		try {
			ApiGenReport.Param[] params = null;
			// The config name is the id with a suffix added, so "monthly" becomes
			// "monthly.config".
			String reportConfig = reportConfigId + ".config";
			if (reportParams != null) {
				ObjectMapper objectMapper = new ObjectMapper();
				// Jackson maps the JSON array onto ApiGenReport.Param objects. A mapping failure
				// is not an ExternalCheckException, so the client sees 500.
				params = objectMapper.readValue(reportParams.toString(), ApiGenReport.Param[].class);
			}
			boolean mailSentResult = MailReport.genReportNotify(processId
					, null, null, null, reportConfig, null, params);
			// A false mail result becomes SEND_EMAIL_ERROR, answered with 400.
			if (!mailSentResult) throw new ExternalCheckException(ExternalCheckException.ECErrorCode.SEND_EMAIL_ERROR, null);
		} catch (Exception e) {
			throw e;
		} finally {
			LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ED, CSLogUtil.getMethodName(null), null, null);
		}

		// No report content is returned; the caller only learns that generation and mailing did
		// not fail.
		response.put(CSResponse.ApiResponseInfo.MESSAGE.getName(), "success");

		return response;
	}
}
