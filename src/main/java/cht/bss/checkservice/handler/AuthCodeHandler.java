/*
 * Issues signed JWT tokens to callers whose own token claims mark them as admin, and answers with
 * the new token as JSON. handle() logs the request and moves token generation onto the worker
 * executor, then maps the outcome to an HTTP response on completion. A result becomes 200 with
 * JSON, a null result becomes 204, an ExternalCheckException becomes 400 with its message, and any
 * other failure becomes 500 with a generic error code. genAuthCode checks the provider, the
 * caller's admin claim and the three body fields, in that order, before it signs anything.
 */
package cht.bss.checkservice.handler;

import cht.bss.checkservice.CSBase;
import cht.bss.checkservice.tools.CSRequest;
import cht.bss.checkservice.tools.CSResponse;
import cht.bss.common.DateUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogLevel;
import cht.bss.common2.log.LogUtil;
import cht.bss.common2.util.CommonUtil;
import cht.bss.externalcheck.exception.ExternalCheckException;
import cht.bss.externalcheck.util.CSLogUtil;

import io.vertx.core.Handler;
import io.vertx.core.WorkerExecutor;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.auth.JWTOptions;
import io.vertx.ext.auth.jwt.JWTAuth;
import io.vertx.ext.web.RoutingContext;

import java.util.NoSuchElementException;
import java.util.Objects;

public class AuthCodeHandler implements Handler<RoutingContext> {

    /**
     * Runs genAuthCode off the event loop, because it calls the token provider and logging
     * synchronously.
     */
    private final WorkerExecutor executor;
    /**
     * May be null, and then every request fails with EXEC_ERROR and is answered with 400.
     */
    private final JWTAuth authProvider;

    /**
     * Read once, when the class is loaded, and copied into every token this handler issues.
     */
    private final static String ENV_NAME = CSBase.getCsEnvName();

    public AuthCodeHandler(final WorkerExecutor executor, final JWTAuth authProvider) {
        this.executor = executor;
        this.authProvider = authProvider;
    }

    public static AuthCodeHandler create(final WorkerExecutor executor, final JWTAuth authProvider) {
        return new AuthCodeHandler(executor, authProvider);
    }

    @Override
    public void handle(RoutingContext rc) {
        final String ip = CSRequest.getClientIp(rc);
        String path = rc.request().path();
        LogUtil.info(LogCategory.BATCH, "({}):({}):({}):({})", rc.body().asJsonObject());
        LogUtil.info(LogCategory.BATCH, "[{}] \u6211\u63a5\u5230\u9060\u8655\u7684\u8acb\u6c42\u547c\u558a ({})", ip, path);
        // The ordered flag is false, so requests sharing this executor may run in parallel rather
        // than one after another.
        executor.executeBlocking(promise -> {
            try {
                Object message = this.genAuthCode(rc, this.authProvider);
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
            // Used only in the error body; a success response carries no timestamp.
            String current = DateUtils.getCurrentDate(1);
            rc.response().putHeader("Content-Type", "application/json; charset=utf-8");

            if (res.succeeded()) {
                Object data = res.result();
                int httpStatusCode = 200;
                // A null result comes from the NoSuchElementException branch above and gets an
                // empty 204 body.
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
                // Only an ExternalCheckException exposes its own message to the client. Any other
                // cause, such as a runtime error in genAuthCode, gets the fixed
                // INTERNAL_SERVER_ERROR code and 500.
                if (cause instanceof ExternalCheckException) {
                    error.put(CSResponse.ApiResponseInfo.ERROR.getName(), cause.getMessage());
                    rc.response().setStatusCode(400).end(error.encode());
                } else {
                    error.put(CSResponse.ApiResponseInfo.ERROR.getName(), ExternalCheckException.ECErrorCode.INTERNAL_SERVER_ERROR.toString());
                    rc.response().setStatusCode(500).end(error.encode());
                }
                LogUtil.error(LogCategory.BATCH, "[{}] \u4f5c\u696d\u8acb\u6c42\u9001\u51fa\u57f7\u884c\u767c\u751f\u7570\u5e38\uff0c\u7570\u5e38\u4ee3\u78bc : {}, \u932f\u8aa4\u8a0a\u606f : {}", ip, res.cause().getClass().getSimpleName(), res.cause().getMessage());
            }
            LogUtil.info(LogCategory.BATCH, "[{}] \u4f5c\u696d\u8acb\u6c42({})\u9001\u51fa\u57f7\u884c\u5b8c\u6210.", ip, path);
        });
    }

    private Object genAuthCode(RoutingContext rc, JWTAuth authProvider) throws Exception {
        if (authProvider == null) throw new ExternalCheckException(ExternalCheckException.ECErrorCode.EXEC_ERROR, "\u672a\u555f\u7528\u9a57\u8b49\u6a5f\u5236");

        // A request with no JSON body is treated as an empty object. Every getString below then
        // returns null, and the request ends as MISSING_PARAMS.
        JsonObject json = Objects.requireNonNullElse(rc.body().asJsonObject(), new JsonObject());
        // These are the caller's claims, stored on the routing context under the CLAIMS key by an
        // earlier routing step.
        JsonObject userClaims = rc.get(CSRequest.Param.CLAIMS.getName());
        LogUtil.debug(LogCategory.BATCH, "genAuthCode debug - ({})", json);

        // Boolean.parseBoolean is true only for "true" in any letter case. "TRUE" passes, while
        // "yes", "1" or a missing claim all give API_FORBIDDEN.
        boolean isAdmin = Boolean.parseBoolean(userClaims.getString(CSRequest.Param.AUTH_ADMIN.getName()));
        if (!isAdmin) throw new ExternalCheckException(ExternalCheckException.ECErrorCode.API_FORBIDDEN, null);
        
        // The start marker is logged only after the admin check has passed.
        LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ST, CSLogUtil.getMethodName(null), CSLogUtil.getSysMap(), null);
        String authSystem = json.getString(CSRequest.Param.AUTH_SYSTEM.getName());
        String authUnit = json.getString(CSRequest.Param.AUTH_UNIT.getName());
        String authAdmin = json.getString(CSRequest.Param.AUTH_ADMIN.getName());
        String retMsg;
        JsonObject response;
        String newAuthCode = null;
        boolean authAdminBoolean;
        // All three fields must have data, or nothing is signed. Supplying system and unit without
        // admin fails with MISSING_PARAMS.
        if (CommonUtil.hasData(authSystem) && CommonUtil.hasData(authUnit) && CommonUtil.hasData(authAdmin)) {
            response = new JsonObject();
            // The requested admin flag is parsed the same lenient way. "1" becomes false, and the
            // token is still issued, as non-admin.
            authAdminBoolean = Boolean.parseBoolean(authAdmin);
            try {
                JsonObject newClaims = new JsonObject()
                        .put(CSRequest.Param.AUTH_ENV.getName(), ENV_NAME)
                        .put(CSRequest.Param.AUTH_SYSTEM.getName(), authSystem)
                        .put(CSRequest.Param.AUTH_UNIT.getName(), authUnit)
                        .put(CSRequest.Param.AUTH_ADMIN.getName(), authAdminBoolean)
                ;
                // Signs the environment, system, unit and admin claims with default JWTOptions.
                newAuthCode = authProvider.generateToken(newClaims, new JWTOptions());
                LogUtil.info(LogCategory.BATCH, "[{}]({}):({}):({}):({})", CSLogUtil.getMethodName(null), authSystem, authUnit, ENV_NAME, authAdminBoolean);
            } catch (Exception e) {
                throw e;
            } finally {
                // Logs the end marker whether signing succeeds or throws. The missing-parameter
                // branch never reached the try, so it logs no end marker.
                LogUtil.mslog(LogLevel.INFO, LogCategory.SVC_ED, CSLogUtil.getMethodName(null), null, null);
            }
        } else {
            retMsg = "\u5fc5\u8981\u53c3\u6578\u672a\u63d0\u4f9b";
            LogUtil.error(LogCategory.BATCH, retMsg);
            throw new ExternalCheckException(ExternalCheckException.ECErrorCode.MISSING_PARAMS, null);
        }
        // The body is a single MESSAGE field holding the encoded token.
        response.put(CSResponse.ApiResponseInfo.MESSAGE.getName(), newAuthCode);
        return response;
    }

}
