/*
 * Maps list, fetch, create, update and delete of rule configs onto GET, GET, POST, PUT and DELETE
 * routes, each run on a worker thread by the base class; the static factory builds a fresh Router
 * and controller on every call.
 */
package cht.bss.checkservice.router;

import cht.bss.checkservice.controller.CheckRuleConfigsController;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;

public class CheckRuleConfigsRouter extends AbstractRouter {
	private final CheckRuleConfigsController controller;

	private CheckRuleConfigsRouter(Router router, CheckRuleConfigsController controller) {
		super(router);
		this.controller = controller;
		configureRoutes();
	}

	private void configureRoutes() {
		addGetRoute("/", controller::getAll);
		// The :checkRuleConfigId segment is a path parameter, so a request to /R1 reaches get
		// while / alone reaches getAll.
		addGetRoute("/:checkRuleConfigId", controller::get);
		addPostRoute("/", controller::save);
		addPutRoute("/:checkRuleConfigId", controller::update);
		addDeleteRoute("/:checkRuleConfigId", controller::delete);
	}

	public static CheckRuleConfigsRouter router(Vertx vertx) {
		Router router = Router.router(vertx);
		CheckRuleConfigsController controller = new CheckRuleConfigsController();
		return new CheckRuleConfigsRouter(router, controller);
	}
}
