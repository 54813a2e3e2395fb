/*
 * Queries task information through ExternalCheck and returns it as a JSON array. get reads five
 * query parameters and requires taskType and isCheckTask. It passes the filters to getTaskInfo and
 * then to JsonUtil.getTaskInfoList, which also takes billYm. The response is 200 with the array,
 * 204 when no array results, 400 for validation or ExternalCheckException, and 500 otherwise.
 * save, update and delete reply with fixed text.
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
import cht.bss.externalcheck.po.CSTaskInfoPO;
import cht.bss.externalcheck.util.CSLogUtil;
import cht.bss.externalcheck.util.JsonUtil;

import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.List;

import org.json.JSONArray;

/**
 * <p>Title: TasksController</p>
 * <p>Description: 取得作業歷程查詢</p>
 */
public class TasksController {
    /** API URI */
    private static final String apiName = CSRequest.SubUrl.TASKS.getName();

    public void get(RoutingContext rc) {
        // Log api start
        LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ST, CSLogUtil.getMethodName(apiName), CSLogUtil.getSysMap(), null, new Object[]{});

        // get client ip
        String ip = CSRequest.getClientIp(rc);
        // set response header
        HttpServerResponse response = rc.response();
        response.putHeader("Content-Type", "application/json; charset=UTF-8");

        try {
            // Get param
            String taskType = rc.request().getParam(CSRequest.Param.TASK_TYPE.getName());
            String taskFreq = rc.request().getParam(CSRequest.Param.TASK_FREQ.getName());
            String billYm = rc.request().getParam(CSRequest.Param.BILL_YM.getName());
            String cycle = rc.request().getParam(CSRequest.Param.BILL_CYCLE.getName());
            String isCheckTaskString = rc.request().getParam(CSRequest.Param.IS_CHECK_TASK.getName());
            // parseBoolean gives true only for "true" in any letter case. Any other text,
            // including "yes" or null, yields false.
            boolean isCheckTaskBoolean = Boolean.parseBoolean(isCheckTaskString);
            // log info
            LogUtil.info(LogCategory.BATCH, "({}):({}):({}):({}):({}):({})", CSLogUtil.getMethodName(apiName), taskType, taskFreq, billYm, cycle, isCheckTaskBoolean);
            // taskType missing or empty
            if (!CommonUtil.hasData(taskType)) {
                String retMsg = "[Error] taskType: null";
                LogUtil.error(LogCategory.BATCH, retMsg);
                throw new ExternalCheckException(MISSING_PARAMS, retMsg);
            }
            // isCheckTask missing or empty
            if (!CommonUtil.hasData(isCheckTaskString)) {
                String retMsg = "[Error] isCheckTask: null";
                LogUtil.error(LogCategory.BATCH, retMsg);
                // Caught below and returned as a 400 whose body carries retMsg.
                throw new ExternalCheckException(MISSING_PARAMS, retMsg);
            }
            // 取得任務資訊
            ExternalCheck externalCheck = new ExternalCheck();
            // billYm is not part of this query; it is used only when building the JSON. cycle and
            // the flag feed both calls. taskFreq and cycle are not validated and may be null.
            List<CSTaskInfoPO> ccbsTaskInfoPOList = externalCheck.getTaskInfo(taskType, taskFreq, cycle, isCheckTaskBoolean);
            // convert task info list to json array
            JSONArray jsonArray = (ccbsTaskInfoPOList == null) ? null : JsonUtil.getTaskInfoList(ccbsTaskInfoPOList, billYm, cycle, isCheckTaskBoolean);
            // no content
            if (jsonArray == null) {
                // Reached when getTaskInfo returns null or getTaskInfoList returns null.
                response.setStatusCode(204).end();
            } else {
                // set return message
                // The array is reparsed by Vert.x so that Vert.x encoding produces the body.
                response.setStatusCode(200).end(new JsonArray(jsonArray.toString()).encode());
            }
        } catch (ExternalCheckException ec) {
            LogUtil.error(LogCategory.BATCH, LogUtil.getDetailMsg(ec));
            JsonObject errorJson = CSResponse.getErrorInfo(ip, ec.getMessage());
            // The ExternalCheckException message becomes the error text of the 400 body, alongside
            // the client ip.
            response.setStatusCode(400).end(errorJson.encode());
        } catch (Exception e){
            LogUtil.error(LogCategory.BATCH, LogUtil.getDetailMsg(e));
            JsonObject errorJson = CSResponse.getErrorInfo(ip, INTERNAL_SERVER_ERROR.toString());
            // Any other failure, including JSON conversion errors, yields 500 with the generic
            // error code text.
            response.setStatusCode(500).end(errorJson.encode());
        } finally {
            // The end log runs after the response is ended, whichever branch was taken.
            LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ED, CSLogUtil.getMethodName(apiName),null,null, new Object[]{});
        }
    }

    public void save(RoutingContext rc) {
        // No status is set, so Vert.x's default 200 goes out with this plain text.
        rc.response().end("[Test Simulated API Call]  add new post.");
    }

    public void update(RoutingContext rc) {
        rc.response().end("[Test Simulated API Call]  update (ID = " + rc.pathParam("postId") + ") post successfully.");
    }

    public void delete(RoutingContext rc) {
        rc.response().end("[Test Simulated API Call]  delete (ID = " + rc.pathParam("postId") + ") post successfully.");
    }
}
