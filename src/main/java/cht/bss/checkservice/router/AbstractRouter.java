/*
 * Wraps a Vert.x Router so that each route registered through the four add*Route helpers runs its
 * handler on a worker thread rather than on the event loop. Each request is logged with client IP
 * and path when it arrives, and the handler's outcome is logged when it finishes; an exception
 * thrown by the handler fails the routing context.
 */
package cht.bss.checkservice.router;

import cht.bss.checkservice.tools.CSRequest;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;

public abstract class AbstractRouter {
	private final Router router;

	public AbstractRouter(Router router) {
		this.router = router;
	}

	protected void addGetRoute(String path, Handler<RoutingContext> handler) {
		router.get(path).handler(ctx -> callAsync(ctx, handler));
	}

	protected void addPostRoute(String path, Handler<RoutingContext> handler) {
		router.post(path).handler(ctx -> callAsync(ctx, handler));
	}

	protected void addPutRoute(String path, Handler<RoutingContext> handler) {
		router.put(path).handler(ctx -> callAsync(ctx, handler));
	}

	protected void addDeleteRoute(String path, Handler<RoutingContext> handler) {
		router.delete(path).handler(ctx -> callAsync(ctx, handler));
	}

	@SuppressWarnings({ "deprecation", "rawtypes" })
	private void callAsync(RoutingContext ctx, Handler<RoutingContext> handler) {
		String ip = CSRequest.getClientIp(ctx);
		String path = ctx.request().path();

		LogUtil.info(LogCategory.BATCH, "[{}] 我接到遠處的請求呼喊 ({})", ip, path);
		Vertx vertx = ctx.vertx();
		// Passing false for ordered lets blocking calls from one context run in parallel on the
		// worker pool, so two requests to the same route are not serialized.
		vertx.executeBlocking(promise -> {
			try {
				handler.handle(ctx);
				promise.complete();
			} catch (Exception e) {
				promise.fail(e);
			}
		}, false, result -> {
			if (!result.succeeded()) {
				LogUtil.error(LogCategory.BATCH, "[{}] Handler API ({}) ({})異步執行異常，異常代碼 : {}, 錯誤訊息 : {}", ip, path,
						handler.getClass().getSimpleName(), result.cause().getClass().getSimpleName(), result.cause());
				// Passing the cause to ctx.fail hands the request to the router's failure
				// handling.
				ctx.fail(result.cause());
			} else {
				LogUtil.info(LogCategory.BATCH, "[{}] Handler API ({}) ({})異步執行完成", ip, path,
						handler.getClass().getSimpleName());

			}
		});
	}

	public Router getRouter() {
		return router;
	}

}
