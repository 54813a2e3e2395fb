/*
 * Two JSON endpoints backed by ExternalCheck. get reads step records and process time info for a
 * task and process, then builds them into one JSON array. save hands the request body as JSON text
 * to setJsonData and reports success or a write error. Both handlers share the start and end
 * logging, the JSON content type header and the 400/500 error mapping.
 */
package cht.bss.checkservice.controller;

import static cht.bss.externalcheck.exception.ExternalCheckException.ECErrorCode.DB_WRITE_ERROR;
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
import cht.bss.externalcheck.po.CSLogDataPO;
import cht.bss.externalcheck.util.CSLogUtil;
import cht.bss.externalcheck.util.JsonUtil;

import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Title: TaskRecordsController</p>
 * <p>Description: 取得卡關檢核事件步驟紀錄</p>
 */
public class TaskRecordsController {
    /** API URI */
    private static final String apiName = CSRequest.SubUrl.TASK_RECORDS.getName();

    /**
     * Returns 200 with an array, 204 when no array could be built, 400 for a missing processId or
     * an ExternalCheckException, and 500 otherwise.
     */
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
            String taskId = rc.request().getParam(CSRequest.Param.TASK_ID.getName());
            // Only processId is validated; taskId may be null and is passed as is to both
            // ExternalCheck calls.
            String processId = rc.request().getParam(CSRequest.Param.PROCESS_ID.getName());

            // log info
            LogUtil.info(LogCategory.BATCH, "({}):({}):({})", CSLogUtil.getMethodName(apiName), taskId, processId);

            // processId missing or empty
            if (!CommonUtil.hasData(processId)) {
                String retMsg = "[Error] processId: null";
                LogUtil.error(LogCategory.BATCH, retMsg);
                // Caught below and returned as a 400 whose body carries retMsg.
                throw new ExternalCheckException(MISSING_PARAMS, retMsg);
            }
            // 作業歷程_查詢
            ExternalCheck externalCheck = new ExternalCheck();
            // Two separate calls run on the same ExternalCheck instance. The time info is fetched
            // even when recordList comes back null, and both results feed genTaskRecordJson.
            List<CSLogDataPO> recordList = externalCheck.getLogData(taskId, processId, null, null, null, null, null);
            // 取得處理時間資訊
            String[] timeInfo = externalCheck.getProcessTimeInfo(taskId, processId);
            // convert record list to json array
            JSONArray jsonArray = (recordList == null) ? null : JsonUtil.genTaskRecordJson(recordList, timeInfo);
            // no content
            if (jsonArray == null) {
                // Reached when getLogData returns null or genTaskRecordJson returns null.
                response.setStatusCode(204).end();
            } else {
                // set return message
                // The array is reparsed into a Vert.x JsonArray so that Vert.x produces the body
                // text.
                response.setStatusCode(200).end(new JsonArray(jsonArray.toString()).encode());
            }
        } catch (ExternalCheckException ec) {
            LogUtil.error(LogCategory.BATCH, LogUtil.getDetailMsg(ec));
            JsonObject errorJson = CSResponse.getErrorInfo(ip, ec.getMessage());
            response.setStatusCode(400).end(errorJson.encode());
        } catch (Exception e){
            LogUtil.error(LogCategory.BATCH, LogUtil.getDetailMsg(e));
            JsonObject errorJson = CSResponse.getErrorInfo(ip, INTERNAL_SERVER_ERROR.toString());
            response.setStatusCode(500).end(errorJson.encode());
        } finally {
            LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ED, CSLogUtil.getMethodName(apiName),null,null, new Object[]{});
        }
    }

    /**
     * Returns 200 with a success message, 400 when setJsonData reports false or validation fails,
     * and 500 for any other exception.
     */
    public void save(RoutingContext rc) {
        // Log api start
        LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ST, CSLogUtil.getMethodName(apiName), CSLogUtil.getSysMap(), null, new Object[]{});

        // get client ip
        String ip = CSRequest.getClientIp(rc);
        // set response header
        HttpServerResponse response = rc.response();
        response.putHeader("Content-Type", "application/json; charset=UTF-8");

        try {
            // A body that cannot be turned into a JSON object raises an exception here or on the
            // next line, which the generic catch turns into a 500.
            JsonObject json = rc.body().asJsonObject();
            // The Vert.x map is wrapped in an org.json JSONObject so its toString text can be
            // handed to setJsonData.
            JSONObject jsonObject = new JSONObject(json.getMap());
            // log info
            LogUtil.info(LogCategory.BATCH, "({})", CSLogUtil.getMethodName(apiName));
            // The check runs on the serialized text of the object, not on the presence of any
            // particular field.
            if (!CommonUtil.hasData(jsonObject.toString())) {
                String retMsg = "[Error] jsonObject: null";
                LogUtil.error(LogCategory.BATCH, retMsg);
                throw new ExternalCheckException(MISSING_PARAMS, retMsg);
            }

            // 卡關檢核數據更新
            ExternalCheck externalCheck = new ExternalCheck();
            // The whole request body goes to setJsonData as one JSON string, and a false result is
            // the only failure signal checked.
            boolean result = externalCheck.setJsonData(jsonObject.toString());
            if (!result) {
                // The catch below turns this into a 400. No message text is supplied here, only
                // the DB_WRITE_ERROR code.
                throw new ExternalCheckException(DB_WRITE_ERROR, null);
            }

            // set return message
            // Vert.x JsonObject.toString() yields the encoded JSON, the same text encode() would
            // give.
            response.setStatusCode(200).end(new JsonObject().put(CSResponse.ApiResponseInfo.MESSAGE.getName(), "success").toString());
        } catch (ExternalCheckException ec) {
            LogUtil.error(LogCategory.BATCH, LogUtil.getDetailMsg(ec));
            JsonObject errorJson = CSResponse.getErrorInfo(ip, ec.getMessage());
            response.setStatusCode(400).end(errorJson.encode());
        } catch (Exception e){
            LogUtil.error(LogCategory.BATCH, LogUtil.getDetailMsg(e));
            JsonObject errorJson = CSResponse.getErrorInfo(ip, INTERNAL_SERVER_ERROR.toString());
            // The generic error code text replaces e's message in the reply body; the details go
            // only to the log.
            response.setStatusCode(500).end(errorJson.encode());
        } finally {
            // Runs after the response has been ended, on the success, 400 and 500 paths alike.
            LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ED, CSLogUtil.getMethodName(apiName),null,null, new Object[]{});
        }
    }

    public void update(RoutingContext rc) {
        // Fixed text echoing the postId path parameter, which shows as null when absent.
        rc.response().end("[Test Simulated API Call]  update (ID = " + rc.pathParam("postId") + ") post successfully.");
    }

    public void delete(RoutingContext rc) {
        rc.response().end("[Test Simulated API Call]  delete (ID = " + rc.pathParam("postId") + ") post successfully.");
    }
}
