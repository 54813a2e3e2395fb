/*
 * Looks up one check-rule configuration by id through ExternalCheck and returns it as JSON. get
 * shares the start and end logging and the 204/200/400/500 mapping used by the other lookup
 * controllers. getAll waits five seconds, then replies with fixed text. save writes start and end
 * log entries around a fixed reply. update and delete echo a path parameter back in fixed text.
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
import cht.bss.externalcheck.dto.CheckRuleDTO;
import cht.bss.externalcheck.exception.ExternalCheckException;
import cht.bss.externalcheck.util.CSLogUtil;

import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import org.json.JSONObject;

/**
 *
 * <p>Title: CheckRuleConfigsController</p>
 * <p>Description: 取得卡關檢核檢核規則函數/目的</p>
 *
 */
public class CheckRuleConfigsController {
    /** API URI */
    private static final String apiName = CSRequest.SubUrl.CHECK_RULE_CONFIGS.getName();

    /**
     * Thread.sleep holds the calling thread for 5000 ms before the reply is written. An interrupt
     * is rethrown as RuntimeException before end is reached.
     */
    public void getAll(RoutingContext rc) {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        rc.response().end("[Test Simulated API Call]  get all posts.");
    }

    /**
     * Query parameter flow: read checkRuleConfigId, validate it, fetch the DTO, convert it, and
     * send it. Every exception inside the try is turned into a JSON error reply.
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
            String checkRuleConfigId = rc.request().getParam(CSRequest.Param.CHECK_RULE_CONFIG_ID.getName());

            // log info
            LogUtil.info(LogCategory.BATCH, "({}):({})", CSLogUtil.getMethodName(apiName), checkRuleConfigId);
            // checkRuleConfigId missing or empty
            if (!CommonUtil.hasData(checkRuleConfigId)) {
                String retMsg = "[Error] procecheckRuleConfigIdssId: null";
                LogUtil.error(LogCategory.BATCH, retMsg);
                // Caught below and sent as a 400 whose body carries retMsg through
                // ec.getMessage().
                throw new ExternalCheckException(MISSING_PARAMS, retMsg);
            }

            // 檢查清單_檢核規則取得
            ExternalCheck externalCheck = new ExternalCheck();
            // A null DTO means no rule was found for this id and leads to the 204 branch.
            CheckRuleDTO checkRuleDTO = externalCheck.getCheckRuleInfo(checkRuleConfigId);
            // The org.json bean constructor builds the object from the DTO's public getters, so
            // only getter-exposed properties reach the reply.
            JSONObject jsonObject = (checkRuleDTO == null) ? null : new JSONObject(checkRuleDTO);
            // no content
            if (jsonObject == null) {
                // The reply has status 204, an empty body, and the JSON content type header set
                // earlier.
                response.setStatusCode(204).end();
            } else {
                // set return message
                // The body is reparsed by Vert.x before it is sent, so Vert.x encoding decides the
                // final text.
                response.setStatusCode(200).end(new JsonObject(jsonObject.toString()).encode());
            }
        } catch (ExternalCheckException ec) {
            LogUtil.error(LogCategory.BATCH, LogUtil.getDetailMsg(ec));
            JsonObject errorJson = CSResponse.getErrorInfo(ip, ec.getMessage());
            response.setStatusCode(400).end(errorJson.encode());
        } catch (Exception e){
            LogUtil.error(LogCategory.BATCH, LogUtil.getDetailMsg(e));
            JsonObject errorJson = CSResponse.getErrorInfo(ip, INTERNAL_SERVER_ERROR.toString());
            // Any unexpected failure, including one from the JSON conversion, yields 500 with the
            // generic error code text.
            response.setStatusCode(500).end(errorJson.encode());
        } finally {
            LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ED, CSLogUtil.getMethodName(apiName),null,null, new Object[]{});
        }
    }

    /**
     * Has no try block, so an exception thrown between the two log calls skips the end log.
     */
    public void save(RoutingContext rc) {
        // Log api start
        LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ST, CSLogUtil.getMethodName(apiName), CSLogUtil.getSysMap(), null, new Object[]{});

        // get client ip
        String ip = rc.request().remoteAddress().host();
        // set response header
        HttpServerResponse response = rc.response();
        response.putHeader("Content-Type", "application/json; charset=UTF-8");
        // Plain text is sent under the JSON content type header, with Vert.x's default status.
        response.end("[Test Simulated API Call]  add new post.");

        LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ED, CSLogUtil.getMethodName(apiName),null,null, new Object[]{});
    }

    /**
     * Fixed-text replies; the checkRuleConfigId path parameter is echoed back unchanged.
     */
    public void update(RoutingContext rc) {
        // String concatenation renders a missing path parameter as the text null.
        rc.response().end("[Test Simulated API Call]  update (ID = " + rc.pathParam("checkRuleConfigId") + ") post successfully.");
    }

    public void delete(RoutingContext rc) {
        rc.response().end("[Test Simulated API Call]  delete (ID = " + rc.pathParam("checkRuleConfigId") + ") post successfully.");
    }
}
