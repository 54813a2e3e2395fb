/*
 * Serves a check-result lookup over Vert.x. The get handler reads two query parameters and asks
 * ExternalCheck for matching CSCheckResultPO rows. It writes them as JSON with 200, or 204 when
 * nothing usable comes back. Failures become JSON error bodies: 400 for ExternalCheckException and
 * 500 for anything else. Start and end log entries bracket each call. The other handlers reply
 * with fixed text, and the class keeps no state beyond the constant API name used in the logs.
 */
package cht.bss.checkservice.controller;

import static cht.bss.externalcheck.exception.ExternalCheckException.ECErrorCode.INTERNAL_SERVER_ERROR;
import static cht.bss.externalcheck.exception.ExternalCheckException.ECErrorCode.MISSING_PARAMS;

import cht.bss.checkservice.tools.CSRequest;
import cht.bss.checkservice.tools.CSResponse;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogLevel;
import cht.bss.common2.log.LogUtil;
import cht.bss.common2.util.CommonUtil;
import cht.bss.externalcheck.ExternalCheck;
import cht.bss.externalcheck.exception.ExternalCheckException;
import cht.bss.externalcheck.po.CSCheckResultPO;
import cht.bss.externalcheck.util.CSLogUtil;
import cht.bss.externalcheck.util.JsonUtil;

import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.List;

import org.json.JSONObject;

/**
 * <p>Title: CheckResultsController</p>
 * <p>Description: 取得卡關檢核結果</p>
 */
public class CheckResultsController {
    /** API URI */
    private static final String apiName = CSRequest.SubUrl.CHECK_RESULTS.getName();

    /**
     * Outcomes are 204 or 200 on success, 400 for ExternalCheckException and 500 for any other
     * exception. The finally block writes the end log whichever branch runs.
     */
    public void get(RoutingContext rc) {
        // Log api start
        LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ST, CSLogUtil.getMethodName(apiName), CSLogUtil.getSysMap(), null, new Object[]{});
        // get client ip
        String ip = CSRequest.getClientIp(rc);
        // set response header
        HttpServerResponse response = rc.response();
        // The header is set before the try, so the 400 and 500 error replies also carry the JSON
        // content type.
        response.putHeader("Content-Type", "application/json; charset=UTF-8");

        try {
            // Get param
            String checkTaskId = rc.request().getParam(CSRequest.Param.CHECK_TASK_ID.getName());
            // Both parameters are read before validation, so the info log shows their values even
            // when one is missing.
            String processId = rc.request().getParam(CSRequest.Param.PROCESS_ID.getName());

            // log info
            LogUtil.info(LogCategory.BATCH, "({}):({}):({})", CSLogUtil.getMethodName(apiName), checkTaskId, processId);
            // checkTaskId missing or empty
            if (!CommonUtil.hasData(checkTaskId)) {
                String retMsg = "[Error] checkTaskId: null";
                LogUtil.error(LogCategory.BATCH, retMsg);
                // The catch below turns this into a 400 whose body carries the exception message.
                // checkTaskId is checked first, so when both are missing only this message comes
                // back.
                throw new ExternalCheckException(MISSING_PARAMS, retMsg);
            }
            // processId missing or empty
            if (!CommonUtil.hasData(processId)) {
                String retMsg = "[Error] processId: null";
                LogUtil.error(LogCategory.BATCH, retMsg);
                throw new ExternalCheckException(MISSING_PARAMS, retMsg);
            }
            // 取得外部卡關檢核結果
            ExternalCheck externalCheck = new ExternalCheck();
            // The second and fourth arguments are null, so only the check task id and the process
            // id narrow the lookup.
            List<CSCheckResultPO> resultList = externalCheck.getCheckResult(checkTaskId, null, processId, null);
            // convert result list to json
            JSONObject jsonObject = (resultList == null) ? null : JsonUtil.genCheckResultJson(resultList);
            // no content
            if (jsonObject == null) {
                // Both a null list and a null result from genCheckResultJson end here, with an
                // empty body and status 204.
                response.setStatusCode(204).end();
            } else {
                // set return message
                // The org.json text is reparsed into a Vert.x JsonObject, so the body is produced
                // by Vert.x encoding.
                response.setStatusCode(200).end(new JsonObject(jsonObject.toString()).encode());
            }
        } catch (ExternalCheckException ec) {
            LogUtil.error(LogCategory.BATCH, LogUtil.getDetailMsg(ec));
            JsonObject errorJson = CSResponse.getErrorInfo(ip, ec.getMessage());
            response.setStatusCode(400).end(errorJson.encode());
        } catch (Exception e){
            LogUtil.error(LogCategory.BATCH, LogUtil.getDetailMsg(e));
            // The body carries the generic INTERNAL_SERVER_ERROR text, not e's message, which goes
            // only to the log.
            JsonObject errorJson = CSResponse.getErrorInfo(ip, INTERNAL_SERVER_ERROR.toString());
            response.setStatusCode(500).end(errorJson.encode());
        } finally {
            // Runs after the response has been ended on each path, including the 400 and 500
            // branches.
            LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ED, CSLogUtil.getMethodName(apiName),null,null, new Object[]{});
        }
    }

    public void save(RoutingContext rc) {
        // No status is set, so Vert.x sends its default 200 with this plain text.
        rc.response().end("[Test Simulated API Call]  add new post.");
    }

    public void update(RoutingContext rc) {
        rc.response().end("[Test Simulated API Call]  update (ID = " + rc.pathParam("postId") + ") post successfully.");
    }

    public void delete(RoutingContext rc) {
        rc.response().end("[Test Simulated API Call]  delete (ID = " + rc.pathParam("postId") + ") post successfully.");
    }

}
