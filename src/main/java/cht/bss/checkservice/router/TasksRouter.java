/*
 * Exposes one GET route at the router root, backed by the tasks controller's get and run off the
 * event loop by the base class; router(vertx) is the only way to build it because the constructor
 * is private.
 */
package cht.bss.checkservice.router;

import cht.bss.checkservice.controller.TasksController;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;

public class TasksRouter extends AbstractRouter {
	private final TasksController controller;

	private TasksRouter(Router router, TasksController controller) {
		super(router);
		this.controller = controller;
		configureRoutes();
	}

	private void configureRoutes() {
		addGetRoute("/", controller::get);
	}

	public static TasksRouter router(Vertx vertx) {
		Router router = Router.router(vertx);
		TasksController controller = new TasksController();
		return new TasksRouter(router, controller);
	}
}
