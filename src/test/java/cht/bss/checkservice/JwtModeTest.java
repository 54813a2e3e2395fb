/*
 * Starts a separate service with CHECKSERVICE.ENV set to it and calls it with HS256 tokens signed
 * by the jwt.secret of SECRET, carrying authEnv and authAdmin claims. A missing token gives 401
 * and a token of another environment 500, while genAuthCode refuses a non-admin token and a
 * partial body. A secret file without that key leaves no listener on the port.
 */
package cht.bss.checkservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.auth.JWTOptions;
import io.vertx.ext.auth.PubSecKeyOptions;
import io.vertx.ext.auth.jwt.JWTAuth;
import io.vertx.ext.auth.jwt.JWTAuthOptions;

import java.io.FileInputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** A service started with CHECKSERVICE.ENV guards its routes with JWT Bearer tokens of that environment. */
class JwtModeTest extends TestEnv {

	@Test
	void guardedRoutesAndGenAuthCode() throws Exception {
		int port = freePort();
		startService(port, Map.of("CHECKSERVICE.ENV", "it"));
		String url = "http://localhost:" + port + "/api/checkservice";
		Properties secret = new Properties();
		try (FileInputStream in = new FileInputStream(SECRET.toFile())) {
			secret.load(in);
		}
		Vertx vertx = Vertx.vertx();
		JWTAuth jwt = JWTAuth.create(vertx, new JWTAuthOptions()
				.addPubSecKey(new PubSecKeyOptions().setAlgorithm("HS256").setBuffer(secret.getProperty("jwt.secret"))));
		// Both tokens are admin and differ only in authEnv: it matches the service, prod does not.
		String admin = jwt.generateToken(new JsonObject().put("authEnv", "it").put("authAdmin", "true"), new JWTOptions());
		String otherEnv = jwt.generateToken(new JsonObject().put("authEnv", "prod").put("authAdmin", "true"), new JWTOptions());
		vertx.close();

		assertEquals(401, get(url + "/health").statusCode());
		assertEquals(200, get(url + "/health", "Authorization", "Bearer " + admin).statusCode());
		assertEquals(500, get(url + "/health", "Authorization", "Bearer " + otherEnv).statusCode());

		String body = "{\"authSystem\":\"billing\",\"authUnit\":\"BC\",\"authAdmin\":\"false\"}";
		// The issued token comes back as message and is then accepted like the admin one.
		String issued = new JSONObject(post(url + "/genAuthCode", body, "Authorization", "Bearer " + admin).body()).getString("message");
		assertEquals(200, get(url + "/health", "Authorization", "Bearer " + issued).statusCode());
		// the issued token carries authAdmin false: it may not issue tokens itself
		assertEquals(400, post(url + "/genAuthCode", body, "Authorization", "Bearer " + issued).statusCode());
		// A body with only authSystem is refused even from an admin.
		assertEquals(400, post(url + "/genAuthCode", "{\"authSystem\":\"billing\"}", "Authorization", "Bearer " + admin).statusCode());
	}

	@Test
	void aSecretFileWithoutTheKeyFailsTheStart() throws Exception {
		Path noKey = Files.writeString(WORK.resolve("no-jwt-secret.properties"), "infoCenterConfig.authCode=x\n");
		int port = freePort();
		// Waits for the secret error in the log instead of the port line.
		startService(port, Map.of("CHECKSERVICE.ENV", "it", "CHECKSERVICE.SECRET.PATH", noKey.toString()), "JWT secret not found.");
		// The pause gives the process time to stop or bind before the port is probed; a
		// ConnectException shows that nothing listens.
		Thread.sleep(2000);
		// no listener is left answering without its routes
		assertThrows(ConnectException.class, () -> new Socket("localhost", port).close());
	}
}
