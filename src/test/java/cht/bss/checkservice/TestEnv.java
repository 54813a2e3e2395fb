package cht.bss.checkservice;

import static org.junit.jupiter.api.Assertions.fail;

import io.vertx.core.Vertx;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

import stubs.infocenter.InfoCenterStub;

/**
 * Base of the tests: one environment per test JVM, set up before any class of the program loads.
 * The shipped settings are copied under target/it with a database of their own there and the
 * InfoCenter stand-in (started here) on a free port; the service runs as its own JVM.
 */
public abstract class TestEnv {

	public static final Path ROOT = Paths.get("").toAbsolutePath();
	public static final Path WORK = ROOT.resolve("target/it");
	public static final Path OUTBOX = WORK.resolve("outbox");
	public static final Path RULES = ROOT.resolve("config/rules");
	public static final Path SAMPLES = ROOT.resolve("config/samples");
	public static final Path CONFIG = WORK.resolve("checkservice.properties");
	public static final Path SECRET = ROOT.resolve("config/checkservice-secret.properties");
	public static final int STUB_PORT = freePort();
	public static final int SERVICE_PORT = freePort();
	private static final HttpClient HTTP = HttpClient.newHttpClient();
	private static boolean serviceStarted;
	private static boolean samplesLoaded;

	static {
		try {
			if (Files.exists(WORK)) {
				try (Stream<Path> paths = Files.walk(WORK)) {
					paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
			Files.createDirectories(WORK);
			String config = Files.readString(ROOT.resolve("config/checkservice.properties"))
					.replace("./work/db/", WORK.resolve("db").toString() + "/")
					.replace("localhost:7516", "localhost:" + STUB_PORT);
			Files.writeString(CONFIG, config);
			Files.writeString(WORK.resolve("healthcheck.yml"), Files.readString(ROOT.resolve("config/healthcheck.yml"))
					.replace("7516", String.valueOf(STUB_PORT)));
			System.setProperty("CHECKSERVICE.CONFIG.PATH", CONFIG.toString());
			System.setProperty("CHECKSERVICE.SECRET.PATH", SECRET.toString());
			System.setProperty("CHECKSERVICE.CFGPATH", RULES.toString());
			System.setProperty("CHECKSERVICE.REPORT.PATH", WORK.resolve("report").toString());
			System.setProperty("CHECKSERVICE.DOMAIN", "http://localhost:" + SERVICE_PORT);
			InfoCenterStub.start(Vertx.vertx(), STUB_PORT, OUTBOX);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The service (CSProcListener) of the tests, started once. */
	public static synchronized String service() {
		if (!serviceStarted) {
			startService(SERVICE_PORT, Map.of());
			serviceStarted = true;
		}
		return "http://localhost:" + SERVICE_PORT + "/api/checkservice";
	}

	/** Starts CSProcListener in a JVM of its own on the port, with the shipped settings; waits until it logs the port. */
	public static Path startService(int port, Map<String, String> env) {
		return startService(port, env, "Port(" + port + ")");
	}

	/**
	 * The same, waiting until the log holds the text. An env entry named like a -D setting replaces
	 * that setting, and an empty value leaves the variable unset.
	 */
	public static Path startService(int port, Map<String, String> env, String logText) {
		Path log = WORK.resolve("service-" + port + ".log");
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path")));
		for (String name : List.of("CHECKSERVICE.CONFIG.PATH", "CHECKSERVICE.SECRET.PATH", "CHECKSERVICE.CFGPATH", "CHECKSERVICE.REPORT.PATH")) {
			command.add("-D" + name + "=" + env.getOrDefault(name, System.getProperty(name)));
		}
		command.add(CSProcListener.class.getName());
		ProcessBuilder builder = new ProcessBuilder(command).directory(ROOT.toFile()).redirectErrorStream(true)
				.redirectOutput(log.toFile());
		builder.environment().put("HTTP_PORT", String.valueOf(port));
		builder.environment().put("MS.HC.ENV", "local");
		builder.environment().put("MS.HC.YAML", WORK.resolve("healthcheck.yml").toString());
		env.forEach((name, value) -> {
			if (value.isEmpty()) {
				builder.environment().remove(name);
			} else {
				builder.environment().put(name, value);
			}
		});
		try {
			Process process = builder.start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			for (int i = 0; i < 600 && process.isAlive(); i++) {
				if (Files.readString(log).contains(logText)) {
					return log;
				}
				Thread.sleep(100);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return fail("service did not start, see " + log);
	}

	public static HttpResponse<String> get(String url, String... headers) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(url)).GET(), headers);
	}

	public static HttpResponse<String> post(String url, String body, String... headers) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body)), headers);
	}

	public static HttpResponse<String> send(HttpRequest.Builder request, String... headers) throws Exception {
		if (headers.length > 0) {
			request.headers(headers);
		}
		return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	/** Loads the shipped sample logs once: P11212A, P11301A (passes AB1CD23) and P11302A (fails it). */
	public static synchronized void loadSamples() throws Exception {
		if (!samplesLoaded) {
			for (String name : List.of("log-11212.json", "log-11301.json", "log-11302.json")) {
				new cht.bss.externalcheck.ExternalCheck().setJsonData(SAMPLES.resolve(name).toFile());
			}
			samplesLoaded = true;
		}
	}

	/** A sample log JSON with another args.id, written under target/it. */
	public static Path sample(String name, String processId) throws IOException {
		JSONObject json = new JSONObject(Files.readString(SAMPLES.resolve(name)));
		json.put("args.id", processId);
		Path path = WORK.resolve(processId + ".json");
		Files.writeString(path, json.toString());
		return path;
	}

	/** The notifications the stand-in kept, oldest first: notifydata plus the folder's file names under "files". */
	public static List<JSONObject> notifications() throws IOException {
		if (!Files.exists(OUTBOX)) {
			return List.of();
		}
		try (Stream<Path> folders = Files.list(OUTBOX)) {
			List<JSONObject> result = new ArrayList<>();
			for (Path folder : folders.filter(p -> p.getFileName().toString().matches("\\d+"))
					.sorted(Comparator.comparingInt(p -> Integer.parseInt(p.getFileName().toString()))).collect(Collectors.toList())) {
				JSONObject json = new JSONObject(Files.readString(folder.resolve("notifydata.json")));
				try (Stream<Path> files = Files.list(folder)) {
					json.put("files", files.map(p -> p.toString()).filter(p -> !p.endsWith("notifydata.json")).collect(Collectors.toList()));
				}
				result.add(json);
			}
			return result;
		}
	}

	/** The newest notification whose title contains the text. */
	public static JSONObject lastNotification(String titlePart) throws IOException {
		List<JSONObject> all = notifications();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).getString("title").contains(titlePart)) {
				return all.get(i);
			}
		}
		return fail("no notification titled " + titlePart + " in " + all);
	}
}
