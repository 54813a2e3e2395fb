package cht.bss.checkservice.handler;

import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.microservice.common.util.MicroServiceHealthCheckUtil;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.ext.web.RoutingContext;

import java.util.Map;

public class HealthCheckHandler implements Handler<RoutingContext> {

    private HealthCheckHandler() {
    }

    public static HealthCheckHandler create() {
        return new HealthCheckHandler();
    }

    @Override
    public void handle(RoutingContext rc) {
    	// Copies both environment variables into system properties on every call, so they are set
    	// before runEnvCheck runs.
    	String msHcEnv = "MS.HC.ENV";
    	String msHcYaml = "MS.HC.YAML";
    	System.setProperty(msHcEnv, System.getenv(msHcEnv));
    	System.setProperty(msHcYaml, System.getenv(msHcYaml));

    	LogUtil.info(LogCategory.SYSTEM, System.getProperty(msHcEnv) + " / " + System.getProperty(msHcYaml));

        HttpServerResponse response = rc.response();
        response.putHeader("Content-Type", "application/json");
        
        MicroServiceHealthCheckUtil util = new MicroServiceHealthCheckUtil();
        Map<String, Object> hcResult = util.runEnvCheck();
        
        // The HTTP status is always 200. The health state is carried only in the body's status
        // field.
        response.setStatusCode(200).end("{\"status\": \"" + hcResult.get("status") + "\", \"message\": \"" + hcResult.get("msg") + "\"}");
    }

}
