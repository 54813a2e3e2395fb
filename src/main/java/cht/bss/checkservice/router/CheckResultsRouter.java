/*
 * Registers one GET route at the router root that dispatches to the results controller's get, run
 * on a worker thread by the base class.
 */
package cht.bss.checkservice.router;

import cht.bss.checkservice.controller.CheckResultsController;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;

public class CheckResultsRouter extends AbstractRouter {
	private final CheckResultsController controller;

	private CheckResultsRouter(Router router, CheckResultsController controller) {
		super(router);
		this.controller = controller;
		// Must come after the controller is assigned: controller::get evaluated on a null field
		// throws NullPointerException.
		configureRoutes();
	}

	private void configureRoutes() {
		addGetRoute("/", controller::get);
	}

	public static CheckResultsRouter router(Vertx vertx) {
		Router router = Router.router(vertx);
		CheckResultsController controller = new CheckResultsController();
		return new CheckResultsRouter(router, controller);
	}
}
