/*
 * Calls the service's HTTP routes on one CSProcListener, started in a separate JVM once sample
 * logs are stored, and checks the answers against rows read back with ExternalCheck and notices in
 * the outbox. The routes answer 200 with data, 204 when nothing matches, and 400 when a required
 * parameter is missing or the body is wrong. Tests that read results post doCheckResult and
 * updateTaskInfo themselves first instead of counting on another test. Two tests also try other
 * instances: one deployed in this JVM against a busy port, one started without the health-check
 * variables.
 */
package cht.bss.checkservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cht.bss.externalcheck.ExternalCheck;
import cht.bss.externalcheck.po.CSLogDataPO;

import io.vertx.core.Vertx;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The service's routes, called over HTTP on CSProcListener running with the shipped settings. */
class ServiceJobsTest extends TestEnv {

	private static String url;

	@BeforeAll
	static void startService() throws Exception {
		// Sample logs are stored before the service starts, so every route finds P11301A and
		// P11302A.
		loadSamples();
		url = service();
	}

	@Test
	void startsLogsItsPortAndAnswers() throws Exception {
		assertTrue(Files.readString(WORK.resolve("service-" + SERVICE_PORT + ".log")).contains("Port(" + SERVICE_PORT + ")"));
		assertEquals(400, get(url + "/tasks").statusCode());

		// the yml port held by another socket: the deployment fails instead of counting as started
		ServerSocket holder = null;
		try {
			// A ServerSocket on 7515 keeps that port taken during the deployment below.
			holder = new ServerSocket(7515);
		} catch (IOException inUseAlready) {
			// held by another program: just as busy
		}
		Vertx vertx = Vertx.vertx();
		try {
			// handle turns the deployment's outcome into whether it failed, expected true, and the
			// 60 second bound keeps a hang from stalling the suite.
			assertTrue(vertx.deployVerticle(CSProcListener.class.getName()).toCompletionStage().toCompletableFuture()
					.handle((id, error) -> error != null).get(60, TimeUnit.SECONDS));
		} finally {
			// Closing Vert.x and the socket in finally frees the port whatever the assertion did.
			vertx.close();
			if (holder != null) {
				holder.close();
			}
		}
	}

	@Test
	void healthReportsTheCheckedHosts() throws Exception {
		HttpResponse<String> response = get(url + "/health");
		JSONObject body = new JSONObject(response.body());
		assertEquals("UP", body.getString("status"));
		// The checked host is the entry of the copied healthcheck.yml, whose port TestEnv rewrote
		// to STUB_PORT.
		assertTrue(body.getString("message").contains("localhost:" + STUB_PORT));

		// started without MS.HC.ENV and MS.HC.YAML in its environment, it still answers: DOWN
		int port = freePort();
		// Empty values remove both variables from the new process's environment.
		startService(port, Map.of("MS.HC.ENV", "", "MS.HC.YAML", ""));
		JSONObject down = new JSONObject(get("http://localhost:" + port + "/api/checkservice/health").body());
		assertEquals("DOWN", down.getString("status"));
	}

	@Test
	void taskRecordsStoresDataAndOneTagRowPerColonPart() throws Exception {
		Path log = sample("log-11301.json", "J3POST01");
		HttpResponse<String> response = post(url + "/taskRecords", Files.readString(log));
		assertEquals(200, response.statusCode());
		assertEquals("success", new JSONObject(response.body()).getString("message"));
		ExternalCheck externalCheck = new ExternalCheck();
		// billErr is tagged "OUT:ERR": both tags stored, and a filter needs every tag it names
		List<CSLogDataPO> errRows = externalCheck.getLogData(null, "J3POST01", null, List.of("OUT", "ERR"), null, null, null);
		assertEquals(1, errRows.size());
		assertEquals("billErr", errRows.get(0).getData_itemName());
		// The OUT filter alone matches 3 rows, billErr among them.
		assertEquals(3, externalCheck.getLogData(null, "J3POST01", null, List.of("OUT"), null, null, null).size());
		// billOut has a values list: one row per value
		assertEquals(2, externalCheck.getLogData(null, "J3POST01", "billOut", null, null, null, null).size());

		// An unknown field in the body gives 400.
		assertEquals(400, post(url + "/taskRecords", "{\"args.id\":\"X\",\"unknown\":1}").statusCode());
	}

	@Test
	void taskRecordsAnswersTheStoredRecordsWithTimes() throws Exception {
		HttpResponse<String> response = get(url + "/taskRecords?processId=P11301A&taskId=BC1PY01");
		assertEquals(200, response.statusCode());
		JSONObject record = new JSONArray(response.body()).getJSONObject(0);
		assertEquals("2024-01-05 01:00:00", record.getString("startTime"));
		assertEquals("0:42:10", record.getString("totalTime"));
		assertEquals(5, record.getJSONArray("fileList").length());
		assertEquals(6, new ExternalCheck().getTaskRecord("P11301A", "BC1PY01").size());
		// processId is required, and an unknown one gives 204 instead.
		assertEquals(400, get(url + "/taskRecords?taskId=BC1PY01").statusCode());
		assertEquals(204, get(url + "/taskRecords?processId=NOSUCHID").statusCode());
	}

	@Test
	void updateTaskInfoListsCheckTasksAndTasks() throws Exception {
		// A check is run and task info refreshed so both lists hold the shipped ids.
		assertEquals(200, post(url + "/doCheckResult", "{\"checkTaskId\":\"AB1CD23\",\"processId\":\"P11301A\"}").statusCode());
		JSONObject update = new JSONObject(post(url + "/updateTaskInfo", "").body());
		assertTrue(update.getJSONArray("checkTask").toList().contains("AB1CD23"));
		assertTrue(update.getJSONArray("task").toList().contains("BC1PY01"));
	}

	@Test
	void tasksListCheckAndPlainTasksWithTheirProcesses() throws Exception {
		post(url + "/doCheckResult", "{\"checkTaskId\":\"AB1CD23\",\"processId\":\"P11301A\"}");
		post(url + "/updateTaskInfo", "");
		// Plain tasks are found with freq cycle plus bill month and cycle.
		JSONArray plain = new JSONArray(get(url + "/tasks?taskType=BC&isCheckTask=false&taskFreq=cycle&billYm=11301&cycle=1").body());
		assertEquals("BC1PY01", plain.getJSONObject(0).getString("taskId"));
		assertTrue(plain.getJSONObject(0).getJSONArray("processId").toList().contains("P11301A"));
		// the rule's freq M is found by M@<cycle> too; only processes already checked are listed
		JSONArray check = new JSONArray(get(url + "/tasks?taskType=AB&isCheckTask=true&taskFreq=M&billYm=11301&cycle=1").body());
		assertEquals("AB1CD23", check.getJSONObject(0).getString("taskId"));
		assertEquals(List.of("P11301A"), check.getJSONObject(0).getJSONArray("processId").toList());
		// No rule matches freq D, so 204; a type alone lacks required parameters, so 400.
		assertEquals(204, get(url + "/tasks?taskType=AB&isCheckTask=true&taskFreq=D&cycle=1").statusCode());
		assertEquals(400, get(url + "/tasks?taskType=AB").statusCode());
	}

	@Test
	void doCheckResultStoresResultsAndSendsPassOrFail() throws Exception {
		JSONObject pass = new JSONObject(post(url + "/doCheckResult", "{\"checkTaskId\":\"AB1CD23\",\"processId\":\"P11301A\"}").body());
		assertTrue(pass.getBoolean("currentResult"));
		assertTrue(pass.getBoolean("historyResult"));
		assertTrue(pass.getBoolean("mailSentResult"));
		assertTrue(pass.getString("resultId").startsWith("AB1CD23_"));
		JSONObject passMail = lastNotification("[PASS] 帳單進出檢核 11301C1");
		assertEquals("I", passMail.getString("level"));
		assertTrue(passMail.getJSONArray("files").getString(0).endsWith("IOCheck_BC1PY01_11301C1_P11301A.csv"));

		// Selecting by bill month 11302 and cycle 1 instead of a process id runs the check on data
		// that fails.
		JSONObject failed = new JSONObject(post(url + "/doCheckResult", "{\"checkTaskId\":\"AB1CD23\",\"billYm\":\"11302\",\"cycle\":\"1\"}").body());
		assertFalse(failed.getBoolean("currentResult"));
		assertFalse(failed.getBoolean("historyResult"));
		JSONObject failMail = lastNotification("[FAIL] 帳單進出檢核 11302C1");
		assertEquals("E", failMail.getString("level"));
		String csv = Files.readString(Path.of(failMail.getJSONArray("files").getString(0)));
		// The attached CSV holds the failed eq row with 200 on one side and 150 on the other.
		assertTrue(csv.contains("\"in_eq_out_CNT\",\"相等比對\",\"不通過\",\"200\",\"150\""), csv);

		assertEquals(400, post(url + "/doCheckResult", "{\"processId\":\"P11301A\"}").statusCode());
		// A bill month without its cycle is not enough, so 400.
		assertEquals(400, post(url + "/doCheckResult", "{\"checkTaskId\":\"AB1CD23\",\"billYm\":\"11301\"}").statusCode());
	}

	@Test
	void checkResultsAnswersTheStoredResults() throws Exception {
		post(url + "/doCheckResult", "{\"checkTaskId\":\"AB1CD23\",\"processId\":\"P11301A\"}");
		JSONObject results = new JSONObject(get(url + "/checkResults?checkTaskId=AB1CD23&processId=P11301A").body());
		// Stored results carry the ops group of the rule and the pass count of the run.
		assertEquals("BC-OPS", results.getString("opsGroup"));
		assertEquals(1, results.getInt("currentPassCnt"));
		assertEquals("5%", results.getJSONArray("historyResultItem").getJSONObject(0).getString("ration"));
		assertEquals(400, get(url + "/checkResults?checkTaskId=AB1CD23").statusCode());
		// processId is required; a process with no stored result gives 204.
		assertEquals(204, get(url + "/checkResults?checkTaskId=AB1CD23&processId=NOSUCHID").statusCode());
	}

	@Test
	void checkRuleConfigsRoutes() throws Exception {
		JSONObject rule = new JSONObject(get(url + "/checkRuleConfigs/AB1CD23").body());
		assertEquals("AB1CD23", rule.getJSONObject("ops_info").getString("checker"));
		assertEquals(2, rule.getJSONArray("auto_check").length());
		assertEquals(204, get(url + "/checkRuleConfigs/XX9XX99").statusCode());
		// PUT and DELETE answer with text naming the id.
		assertTrue(send(HttpRequest.newBuilder(URI.create(url + "/checkRuleConfigs/AB1CD23")).PUT(HttpRequest.BodyPublishers.noBody()))
				.body().contains("ID = AB1CD23"));
		assertTrue(send(HttpRequest.newBuilder(URI.create(url + "/checkRuleConfigs/AB1CD23")).DELETE()).body().contains("ID = AB1CD23"));
		// POST with no body still answers 200, and the timeout keeps the call from waiting
		// forever.
		HttpResponse<String> saved = send(HttpRequest.newBuilder(URI.create(url + "/checkRuleConfigs/"))
				.timeout(java.time.Duration.ofSeconds(5)).POST(HttpRequest.BodyPublishers.noBody()));
		assertEquals(200, saved.statusCode());
	}

	@Test
	void genReportWritesTheCsvWithBillNamesAndSendsIt() throws Exception {
		HttpResponse<String> response = post(url + "/genReport",
				"{\"processId\":\"P11301A\",\"reportConfigId\":\"RP1RT01\",\"params\":[{\"name\":\"to\",\"value\":\"BANK {{ billYm }}\"}]}");
		assertEquals("success", new JSONObject(response.body()).getString("message"));
		JSONObject mail = lastNotification("代收帳單送檔單 11301C1");
		String csv = Files.readString(Path.of(mail.getJSONArray("files").getString(0)));
		assertTrue(csv.contains("\"送檔對象\",\"BANK 11301\""), csv);
		assertTrue(csv.contains("\"( 1 個剔錯檔有筆數)\""), csv);
		// "*" finds every BILL item; names come from the CCBS view, whitespace removed
		assertTrue(csv.contains("\"WATER_01_E100_11301.dat\",\"臺北自來水事業處\",\"60\""), csv);
		assertTrue(csv.contains("\"GAS_02_E200_11301.dat\",\"大台北區瓦斯公司\",\"30\""), csv);

		// Without reportConfigId the route answers 400.
		assertEquals(400, post(url + "/genReport", "{\"processId\":\"P11301A\"}").statusCode());
	}

	@Test
	void passConfigsRoutesAreMounted() throws Exception {
		HttpResponse<String> all = get(url + "/passConfigs/");
		assertEquals(200, all.statusCode());
		// The passConfigs routes answer with fixed text.
		assertTrue(all.body().contains("get all posts"));
		assertTrue(send(HttpRequest.newBuilder(URI.create(url + "/passConfigs/7")).PUT(HttpRequest.BodyPublishers.noBody()))
				.body().contains("ID = 7"));
	}
}
