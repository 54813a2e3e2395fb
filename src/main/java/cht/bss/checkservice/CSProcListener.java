/*
 * Vert.x verticle that starts the check-service HTTP listener: it builds one router with body
 * parsing and CORS, and mounts REST sub-routers for tasks, task records, check results and pass
 * settings. It then reads configuration from a YAML file and the environment, plus a properties
 * file with a JWT secret when an environment name is set. That configuration is fetched twice. The
 * first callback registers health, rule-config and program routes, with JWT and environment-claim
 * checks when an environment is set. The second picks the port, starts the server and completes
 * the start promise.
 */
package cht.bss.checkservice;

import cht.bss.checkservice.handler.AuthCodeHandler;
import cht.bss.checkservice.handler.CSProgramHandler;
import cht.bss.checkservice.handler.HealthCheckHandler;
import cht.bss.checkservice.router.CheckResultsRouter;
import cht.bss.checkservice.router.CheckRuleConfigsRouter;
import cht.bss.checkservice.router.PassConfigsRouter;
import cht.bss.checkservice.router.TaskRecordsRouter;
import cht.bss.checkservice.router.TasksRouter;
import cht.bss.checkservice.tools.CSRequest;
import cht.bss.common.StringUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogConfigurator;
import cht.bss.common2.log.LogLevel;
import cht.bss.common2.log.LogUtil;
import cht.bss.externalcheck.exception.ExternalCheckException;

import io.netty.handler.codec.http.HttpHeaderNames;
import io.vertx.config.ConfigRetriever;
import io.vertx.config.ConfigRetrieverOptions;
import io.vertx.config.ConfigStoreOptions;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.WorkerExecutor;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.auth.PubSecKeyOptions;
import io.vertx.ext.auth.jwt.JWTAuth;
import io.vertx.ext.auth.jwt.JWTAuthOptions;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;
import io.vertx.ext.web.handler.CorsHandler;
import io.vertx.ext.web.handler.JWTAuthHandler;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class CSProcListener extends AbstractVerticle {
    /* UTF-8 without BOM */

    private static final String VERSION = "2022-12-14T14:40";

    /**
     * A relative file name, so the yaml store looks it up against the process working directory.
     */
    private static final String DEFAULT_CHECKSERVICE_PROCESS_LISTENER_CONFIG = "checkservice-listener.yml";

    /**
     * Assigned only in handleConfigResult once configuration loads; stop logs it, so it reads 0 if
     * no port was ever resolved.
     */
    private int port;

    /**
     * Shared pool named progs with at most 10 threads, where a task may run up to 12 hours before
     * Vert.x reports it blocked; it is handed to AuthCodeHandler and CSProgramHandler so their
     * work stays off the event loop.
     */
    private WorkerExecutor progWorker;

    // 區分正式環境與測試環境，呼叫 API 需帶入辨識的 subject name
    private static final String csEnv = CSBase.getCsEnvName();


    /**
     * The start promise succeeds only once handleConfigResult has the server listening, while
     * either config callback can fail it first.
     */
    @Override
    public void start(Promise<Void> startPromise) throws Exception {

        LogUtil.info(LogCategory.BATCH, "\u958b\u59cb\u555f\u52d5 CheckService Listener(Version:{})...", VERSION);


        LogConfigurator.setLoggerLevel("io.netty", LogLevel.INFO);

        // 初始化 worker，與 vertx 的 EventLoop 區隔，供所有設定為 worker handler 使用
        progWorker = this.vertx.createSharedWorkerExecutor("progs", 10, 12L, TimeUnit.HOURS);

        // Create a Router
        Router router = Router.router(vertx);
        // Handles the actual request body
        router.route().handler(BodyHandler.create());


        // cors 預先處理 allow-origin
        router.route().handler(
                CorsHandler.create(".*.")
                        .allowedHeaders(Set.of(HttpHeaderNames.AUTHORIZATION.toString(), HttpHeaderNames.CONTENT_TYPE.toString(),
                                HttpHeaderNames.CONTENT_ENCODING.toString()))
                        .allowedMethods(Set.of(HttpMethod.GET, HttpMethod.POST, HttpMethod.PUT, HttpMethod.DELETE)).allowCredentials(true));


        // 從 yaml 載入列出的參數
        var yamlStore = new ConfigStoreOptions().setType("file").setFormat("yaml")
                .setConfig(new JsonObject().put("path", DEFAULT_CHECKSERVICE_PROCESS_LISTENER_CONFIG));

        // 從環境變數載入 HTTP_PORT
        var envStore = new ConfigStoreOptions().setType("env").setConfig(new JsonObject().put("keys", new JsonArray().add("HTTP_PORT")));

        // 未設定 CHECKSERVICE.ENV 時不載入 secret 設定檔
        var secretStore = csEnv == null ? null : new ConfigStoreOptions().setType("file").setFormat("properties")
                .setConfig(new JsonObject().put("path", CSBase.getSecretPath()));

        // Logs the location of the secret file, never its contents.
        LogUtil.info(LogCategory.BATCH, "CSBase.getSecretPath(): {}", CSBase.getSecretPath());


        // 有設定環境時另載入 secret 設定檔
        ConfigRetriever cfgRetriever = csEnv == null ? ConfigRetriever.create(vertx, new ConfigRetrieverOptions().addStore(yamlStore).addStore(envStore)) : ConfigRetriever.create(vertx,
                new ConfigRetrieverOptions().addStore(yamlStore).addStore(envStore).addStore(secretStore));


        // Each sub-router path ends in *, so every URL below the sub path plus that route name,
        // whatever follows, is handed to that router; these mounts exist before any configuration
        // is read.
        String subPath = CSBase.getCsSubPath();
        // set route restful 任務
        router.route(subPath + CSRequest.SubUrl.TASKS.getName() + "*").subRouter(TasksRouter.router(vertx).getRouter());

        // set route restful 任務執行紀錄
        router.route(subPath + CSRequest.SubUrl.TASK_RECORDS.getName() + "*").subRouter(TaskRecordsRouter.router(vertx).getRouter());

        // set route restful 檢核項目結果
        router.route(subPath + CSRequest.SubUrl.CHECK_RESULTS.getName() + "*").subRouter(CheckResultsRouter.router(vertx).getRouter());

        // set route restful 跳關設定
        router.route(subPath + CSRequest.SubUrl.PASS_CONFIGS.getName() + "*").subRouter(PassConfigsRouter.router(vertx).getRouter());


        // First configuration read, used only to register routes. With csEnv set, a failed read
        // throws inside the callback, and a blank jwt.secret fails the start promise and returns
        // before these routes exist; with csEnv null the result is not inspected at all.
        cfgRetriever.getConfig(ar -> {
            String secretKey = null;
            String secretAlgo = null;
            if (csEnv != null) {
                if (ar.succeeded()) {
                    JsonObject config = ar.result();

                    // 從 secret 設定檔取得 JWT 密鑰
                    secretKey = config.getString("jwt.secret");
                    if (StringUtils.isBlank(secretKey)) {
                        LogUtil.error(LogCategory.BATCH, "JWT secret not found.");
                        startPromise.tryFail(new RuntimeException("JWT secret not found."));
                        return;
                    }
                    // The algorithm falls back to HS256 when the secret file names none, and the
                    // secret string itself becomes the key buffer below.
                    secretAlgo = config.getString("jwt.algo", "HS256");

                    LogUtil.info(LogCategory.BATCH, "JWT secret import done.");
                } else {
                    throw new RuntimeException("JWT secret import failed.");
                }

                // 建立 JWT 驗證提供者
                JWTAuth provider = JWTAuth.create(vertx,
                        new JWTAuthOptions().addPubSecKey(new PubSecKeyOptions().setAlgorithm(secretAlgo).setBuffer(secretKey)));

                // 檢查 Authorization Bearer jwt
                JWTAuthHandler jwtAuthHandler = JWTAuthHandler.create(provider);

                // 發行 authCode 需經 JWT 驗證
                router.post(subPath + CSRequest.SubUrl.GEN_AUTHCODE.getName()).handler(jwtAuthHandler).handler(ctx -> CSProcListener.handleClaims(ctx))
                        .handler(AuthCodeHandler.create(progWorker, provider));

                // The authCode route above is added only in this branch, so without an environment
                // name there is no authCode endpoint.
                setRouteWithAuth(router, jwtAuthHandler);

            } else {
                // Without an environment name the same paths are registered with no token or claim
                // checks.
                setRouteWithAuth(router, null);
            }
        });


        // Now that we got the configuration we can now deploy the server instances
        Handler<AsyncResult<JsonObject>> handler = ar -> handleConfigResult(startPromise, router, ar);

        // A second, independent configuration read; its result decides the port and starts the
        // server.
        cfgRetriever.getConfig(handler);
    }


    /**
     * With a handler, each path first gets a route that validates the JWT and then the env claim.
     * Vert.x tries routes in registration order, and handleClaims calls next, so a request passes
     * those checks before reaching the real handler registered later on the same path. With null,
     * only the real handlers are added.
     */
    private void setRouteWithAuth(Router router, JWTAuthHandler jwtAuthHandler) {
        String subPath = CSBase.getCsSubPath();

        // checkservice -> HTTP GET health
        if (jwtAuthHandler != null) {
            // With authentication on, even the health check needs a valid token carrying the right
            // env claim.
            router.get(subPath + CSRequest.SubUrl.HEALTH.getName()).handler(jwtAuthHandler).handler(ctx -> handleClaims(ctx));
            // set route 檢核規則組態
            router.route(subPath + CSRequest.SubUrl.CHECK_RULE_CONFIGS.getName() + "*").handler(jwtAuthHandler).handler(ctx -> handleClaims(ctx));
            // checkservice -> HTTP POST update task info (body 帶 task info)
            router.post(subPath + CSRequest.SubUrl.UPDATE_TASK_INFO.getName()).handler(jwtAuthHandler).handler(ctx -> handleClaims(ctx));
            // checkservice -> HTTP POST do check for one
            router.post(subPath + CSRequest.SubUrl.DO_CHECK_RESULT.getName()).handler(jwtAuthHandler).handler(ctx -> handleClaims(ctx));
            // checkservice -> HTTP POST generate batch report
            router.post(subPath + CSRequest.SubUrl.GEN_REPORT.getName()).handler(jwtAuthHandler).handler(ctx -> handleClaims(ctx));
        }
        //checkservice -> HTTP GET health
        router.get(subPath + CSRequest.SubUrl.HEALTH.getName()).handler(HealthCheckHandler.create());

        // set route 檢核規則組態
        router.route(subPath + CSRequest.SubUrl.CHECK_RULE_CONFIGS.getName() + "*").subRouter(CheckRuleConfigsRouter.router(vertx).getRouter());


        // checkservice -> HTTP POST update task info (body 帶 task info)
        // 呼叫一個 Program 開始取得並更新 task info
        router.post(subPath + CSRequest.SubUrl.UPDATE_TASK_INFO.getName()).handler(CSProgramHandler.create(progWorker));
        // checkservice -> HTTP POST do check for one
        // 呼叫一個 Program 開始檢核一個
        router.post(subPath + CSRequest.SubUrl.DO_CHECK_RESULT.getName()).handler(CSProgramHandler.create(progWorker));
        // checkservice -> HTTP POST generate batch report
        // 呼叫一個 Program 開始產出批次報表
        router.post(subPath + CSRequest.SubUrl.GEN_REPORT.getName()).handler(CSProgramHandler.create(progWorker));
    }

    @Override
    public void stop() throws Exception {
        super.stop();
        LogUtil.info(LogCategory.BATCH, "\u5df2\u505c\u6b62 CheckService Listener\uff0c\u91cb\u51fa Port({})", port);
    }

    /**
     * Standalone entry point: creates its own Vertx and deploys one instance by class name; args
     * are not used.
     */
    public static void main(String[] args) {
        Vertx vertx = Vertx.vertx();
        vertx.deployVerticle(CSProcListener.class.getName());
    }


    private void handleConfigResult(Promise<Void> promise, Router router, AsyncResult<JsonObject> asyncResult) {
        // Load the configuration of the application.
        if (asyncResult.succeeded()) {
            // 找 ENV PORT env > yaml
            JsonObject config = asyncResult.result();
            // HTTP_PORT from the environment wins over http.port in the yaml, so HTTP_PORT=8080
            // listens on 8080 whatever the file says. A non-numeric value makes parseInt throw,
            // and without HTTP_PORT the yaml must hold an http object with a port.
            port = Optional.ofNullable(config.getString("HTTP_PORT")).map(Integer::parseInt)
                    .orElseGet(() -> config.getJsonObject("http").getInteger("port"));

            // A start that has failed already (JWT secret not found) closes the server again.
            vertx.createHttpServer().requestHandler(router).listen(port).onSuccess(server -> {
                    // tryComplete returns false when the first config callback has already failed
                    // the promise for a missing secret. In that case the server that just opened
                    // is closed rather than left listening.
                    if (promise.tryComplete()) {
                        LogUtil.info(LogCategory.BATCH, "\u5df2\u65bc Port({}) \u555f\u52d5 CheckService Listener\uff0c\u53ef\u958b\u59cb\u63a5\u6536\u9060\u7aef\u547c\u53eb\u57f7\u884c\u7a0b\u5e8f\uff01", port);
                    } else {
                        server.close();
                    }
                }).onFailure(err -> {
                    LogUtil.error(LogCategory.BATCH, "\u7121\u6cd5\u6b63\u5e38\u555f\u52d5 Listener\uff0c\u8acb\u6aa2\u67e5 PORT({}) \u662f\u5426\u5df2\u88ab\u4f54\u7528\uff01", port);
                    // tryFail rather than fail, since the promise may already have been failed by
                    // the first config callback.
                    promise.tryFail(err);
                });
        } else {
            LogUtil.error(LogCategory.BATCH, "\u7121\u6cd5\u6b63\u5e38\u555f\u52d5 Listener\uff0c\u914d\u7f6e\u6a94\u8b80\u53d6\u5931\u6557: {}", asyncResult.cause().getMessage());
            // A failed read fails the start here whether or not an environment name is set,
            // carrying the retriever's cause.
            promise.fail(asyncResult.cause());
        }
    }

    /**
     * Runs after JWTAuthHandler, so ctx.user() holds the token's principal. The token's AUTH_ENV
     * claim must equal this process's CHECKSERVICE.ENV, or an API_AUTH_ERROR
     * ExternalCheckException is thrown and next is never reached.
     */
    public static void handleClaims(RoutingContext ctx) {
        if (ctx.user() != null) {
            JsonObject claims = ctx.user().principal();
            String authEnv = claims.getString(CSRequest.Param.AUTH_ENV.getName());
            if (!StringUtils.equals(csEnv, authEnv)) {
                throw new ExternalCheckException(ExternalCheckException.ECErrorCode.API_AUTH_ERROR, csEnv);
            }

            // Stored before printRequest, which reads the claims back from the context to log
            // them, and left there for later handlers.
            ctx.put(CSRequest.Param.CLAIMS.getName(), claims);

            printRequest(ctx);
            // Passes control to the next handler on this route, or to the later route registered
            // for the same path.
            ctx.next();
        } else {
            throw new ExternalCheckException(ExternalCheckException.ECErrorCode.API_AUTH_ERROR, null);
        }
    }

    private static void printRequest(RoutingContext ctx) {
        String ip = CSRequest.getClientIp(ctx);
        // Logs client address, method, URI and the stored claims, then every header except
        // Authorization, matched by name without regard to case.
        LogUtil.info(LogCategory.BATCH, "[{}] CSRequest({}):({}):({})", ip, ctx.request().method(), ctx.request().uri(), ctx.get(CSRequest.Param.CLAIMS.getName()));
        // Authorization 帶有 token，不寫入 log
        LogUtil.info(LogCategory.BATCH, "[{}] CSHeader({}) ", ip, ctx.request().headers().entries().stream()
                .filter(entry -> !HttpHeaderNames.AUTHORIZATION.contentEqualsIgnoreCase(entry.getKey()))
                .collect(Collectors.toList()));
    }
}
