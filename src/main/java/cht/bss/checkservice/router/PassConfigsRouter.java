/*
 * Uses the same five-route layout as the rule-config router, keyed by a :postId path parameter,
 * with each handler moved off the event loop by the base class.
 */
package cht.bss.checkservice.router;

import cht.bss.checkservice.controller.PassConfigsController;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;

public class PassConfigsRouter extends AbstractRouter {
	private final PassConfigsController controller;

	private PassConfigsRouter(Router router, PassConfigsController controller) {
		super(router);
		this.controller = controller;
		configureRoutes();
	}

	private void configureRoutes() {
		addGetRoute("/", controller::getAll);
		addGetRoute("/:postId", controller::get);
		addPostRoute("/", controller::save);
		addPutRoute("/:postId", controller::update);
		addDeleteRoute("/:postId", controller::delete);
	}

	/**
	 * Each call creates a new Router and controller, so separate calls yield independent route
	 * sets.
	 */
	public static PassConfigsRouter router(Vertx vertx) {
		Router router = Router.router(vertx);
		PassConfigsController controller = new PassConfigsController();
		return new PassConfigsRouter(router, controller);
	}
}
