/*
 * Registers GET and POST on the router root for task records; the base class runs both handlers on
 * worker threads.
 */
package cht.bss.checkservice.router;

import cht.bss.checkservice.controller.TaskRecordsController;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;

public class TaskRecordsRouter extends AbstractRouter {
	private final TaskRecordsController controller;

	private TaskRecordsRouter(Router router, TaskRecordsController controller) {
		super(router);
		this.controller = controller;
		configureRoutes();
	}

	private void configureRoutes() {
		addGetRoute("/", controller::get);
		// Shares the GET route's path; Vert.x tells the two routes apart by HTTP method.
		addPostRoute("/", controller::save);
	}

	public static TaskRecordsRouter router(Vertx vertx) {
		Router router = Router.router(vertx);
		TaskRecordsController controller = new TaskRecordsController();
		return new TaskRecordsRouter(router, controller);
	}

}
