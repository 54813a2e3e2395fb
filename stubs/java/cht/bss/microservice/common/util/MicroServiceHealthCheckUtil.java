package cht.bss.microservice.common.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the maker's health check (not served by any registry). The YAML named by system
 * property MS.HC.YAML maps each environment name (system property MS.HC.ENV) to a list of
 * {name, host, port} entries; each must accept a TCP connection for the status to be UP.
 */
public class MicroServiceHealthCheckUtil {

	private static final int CONNECT_TIMEOUT_MS = 3000;

	@SuppressWarnings("unchecked")
	public Map<String, Object> runEnvCheck() {
		String env = System.getProperty("MS.HC.ENV");
		String yamlPath = System.getProperty("MS.HC.YAML");
		StringBuilder msg = new StringBuilder();
		boolean up = true;
		try (InputStream in = new FileInputStream(yamlPath)) {
			Map<String, Object> all = new Yaml().load(in);
			List<Map<String, Object>> checks = all == null ? null : (List<Map<String, Object>>) all.get(env);
			if (checks == null) {
				up = false;
				msg.append("no health check entry for env ").append(env);
			} else {
				for (Map<String, Object> check : checks) {
					String target = check.get("host") + ":" + check.get("port");
					try (Socket socket = new Socket()) {
						socket.connect(new InetSocketAddress(String.valueOf(check.get("host")),
								Integer.parseInt(String.valueOf(check.get("port")))), CONNECT_TIMEOUT_MS);
						msg.append(check.get("name")).append("(").append(target).append(") UP; ");
					} catch (Exception e) {
						up = false;
						msg.append(check.get("name")).append("(").append(target).append(") DOWN: ").append(e.getMessage()).append("; ");
					}
				}
			}
		} catch (Exception e) {
			up = false;
			msg.append("cannot read ").append(yamlPath).append(": ").append(e.getMessage());
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("status", up ? "UP" : "DOWN");
		result.put("msg", msg.toString().trim());
		return result;
	}
}
