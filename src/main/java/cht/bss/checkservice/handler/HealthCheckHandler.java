package cht.bss.checkservice.handler;

import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.microservice.common.util.MicroServiceHealthCheckUtil;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.Map;
import java.util.Optional;

public class HealthCheckHandler implements Handler<RoutingContext> {

    private HealthCheckHandler() {
    }

    public static HealthCheckHandler create() {
        return new HealthCheckHandler();
    }

    @Override
    public void handle(RoutingContext rc) {
    	// Copies each of the two environment variables that is set into system properties on every
    	// call, so they are set before runEnvCheck runs; an unset one leaves its property as it is.
    	String msHcEnv = "MS.HC.ENV";
    	String msHcYaml = "MS.HC.YAML";
    	Optional.ofNullable(System.getenv(msHcEnv)).ifPresent(value -> System.setProperty(msHcEnv, value));
    	Optional.ofNullable(System.getenv(msHcYaml)).ifPresent(value -> System.setProperty(msHcYaml, value));

    	LogUtil.info(LogCategory.SYSTEM, System.getProperty(msHcEnv) + " / " + System.getProperty(msHcYaml));

        HttpServerResponse response = rc.response();
        response.putHeader("Content-Type", "application/json");
        
        MicroServiceHealthCheckUtil util = new MicroServiceHealthCheckUtil();
        Map<String, Object> hcResult = util.runEnvCheck();
        
        // The HTTP status is always 200. The health state is carried only in the body's status
        // field.
        response.setStatusCode(200).end(new JsonObject().put("status", hcResult.get("status")).put("message", hcResult.get("msg")).encode());
    }

}
