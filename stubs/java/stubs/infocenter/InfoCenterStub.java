/*
 * Runs an in-memory token issuer and notification drop box on Vert.x: start creates the outbox,
 * parses every request body with uploads staged in outbox/.uploads, and routes /token and /notify.
 * Issued tokens stay in a shared concurrent set and are never removed. Notify runs on a worker
 * thread, takes its id from an atomic counter, and moves each upload into the numbered folder
 * under its base file name.
 */
package stubs.infocenter;

import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.FileUpload;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in server for the APIM token endpoint and the InfoCenter notification API, which this
 * project cannot reach. POST /token (form, grant_type=client_credentials) issues an access_token;
 * POST /notify (multipart: text part "notifydata", files "attachfiles", Bearer token from /token)
 * keeps each notification in outbox/&lt;n&gt;/ (notifydata.json and the files) and answers
 * {"status":"200","eventMsgId":n}, n counting up from 1.
 *
 * Start: java -cp "target/checkservice.jar:target/lib/*" stubs.infocenter.InfoCenterStub [port] [outbox]
 * (defaults 7516 and work/outbox).
 */
public class InfoCenterStub {

	private final Path outbox;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final AtomicInteger eventMsgId = new AtomicInteger();

	private InfoCenterStub(Path outbox) {
		this.outbox = outbox;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7516;
		Path outbox = Paths.get(args.length > 1 ? args[1] : "work/outbox");
		start(Vertx.vertx(), port, outbox);
		System.out.println("InfoCenter stand-in listening on port " + port + ", outbox " + outbox.toAbsolutePath());
	}

	/** Starts the server and waits until it listens. */
	public static HttpServer start(Vertx vertx, int port, Path outbox) throws Exception {
		Files.createDirectories(outbox);
		InfoCenterStub stub = new InfoCenterStub(outbox);
		Router router = Router.router(vertx);
		router.route().handler(BodyHandler.create(outbox.resolve(".uploads").toString()));
		router.post("/token").handler(stub::token);
		router.post("/notify").blockingHandler(stub::notify);
		return vertx.createHttpServer().requestHandler(router).listen(port).toCompletionStage().toCompletableFuture()
				.get(30, TimeUnit.SECONDS);
	}

	private void token(RoutingContext rc) {
		if (!"client_credentials".equals(rc.request().getFormAttribute("grant_type"))
				|| rc.request().getFormAttribute("client_id") == null) {
			rc.response().setStatusCode(400).end(new JsonObject().put("error", "invalid_request").encode());
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		rc.response().putHeader("Content-Type", "application/json")
				.end(new JsonObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600).encode());
	}

	private void notify(RoutingContext rc) {
		String auth = rc.request().getHeader("Authorization");
		if (auth == null || !tokens.contains(auth.replaceFirst("(?i)^Bearer\\s*", ""))) {
			rc.response().setStatusCode(401).end(new JsonObject().put("status", "401").put("message", "invalid token").encode());
			return;
		}
		String notifyData = rc.request().getFormAttribute("notifydata");
		if (notifyData == null) {
			rc.response().setStatusCode(400).end(new JsonObject().put("status", "400").put("message", "no notifydata").encode());
			return;
		}
		int id = eventMsgId.incrementAndGet();
		try {
			Path folder = Files.createDirectories(outbox.resolve(String.valueOf(id)));
			Files.write(folder.resolve("notifydata.json"), notifyData.getBytes(StandardCharsets.UTF_8));
			for (FileUpload upload : rc.fileUploads()) {
				Files.move(Paths.get(upload.uploadedFileName()), folder.resolve(Paths.get(upload.fileName()).getFileName()),
						StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (Exception e) {
			rc.response().setStatusCode(500).end(new JsonObject().put("status", "500").put("message", e.getMessage()).encode());
			return;
		}
		rc.response().putHeader("Content-Type", "application/json")
				.end(new JsonObject().put("status", "200").put("eventMsgId", id).encode());
	}
}
