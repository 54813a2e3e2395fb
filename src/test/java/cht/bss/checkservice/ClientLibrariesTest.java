/*
 * Exercises the two caller libraries: JsonLog writes a log file that Launcher's inputJson command
 * loads into the database, and CSClient calls the service's routes on the instance started by
 * service(), its answers coming as ApiResponse with status code, data and error fields. The
 * CSClient test runs in order: records are posted before they are read, and a check is run before
 * its results and tasks are asked for.
 */
package cht.bss.checkservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cht.bss.checkservice.tools.CSClient;
import cht.bss.externalcheck.ExternalCheck;
import cht.bss.externalcheck.dto.ApiCheckResults;
import cht.bss.externalcheck.dto.ApiGenReport;
import cht.bss.externalcheck.dto.ApiResponse;
import cht.bss.externalcheck.dto.ApiTaskRecords;
import cht.bss.externalcheck.dto.ApiTasks;
import cht.bss.externalcheck.dto.CheckResultInfoDTO;
import cht.bss.externalcheck.dto.CheckRuleDTO;
import cht.bss.externalcheck.po.CSLogDataPO;
import cht.bss.externalcheck.util.JsonLog;
import cht.bss.externalcheck.vo.LogJsonVO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The libraries for callers: JsonLog and CSClient against the running service. */
class ClientLibrariesTest extends TestEnv {

	@Test
	void jsonLogWritesALogThatLauncherLoads() throws Exception {
		Path folder = WORK.resolve("jsonlog");
		// The file's name starts with the task id and an underscore, which is how it is found
		// below once the log is closed.
		JsonLog log = JsonLog.create("BC1PY02", folder.toString());
		log.write(null, "billIn", "IN_A.dat", "IN", "CNT", 7);
		// Joining OUT and ERR with JsonLog.tagConn stores both tags, which is what the ERR filter
		// below finds.
		log.write("{\"k\":1}", "billOut", "OUT_A.dat", "OUT" + JsonLog.tagConn + "ERR", "CNT", 3);
		// The billing month 11303 given here becomes the args_billym of the stored rows.
		log.writeJsonLog("BC1PY02", "J17JSONLOG", 11303, "2", "ops", true);
		log.close();
		Path file;
		try (Stream<Path> files = Files.list(folder)) {
			file = files.filter(p -> p.getFileName().toString().startsWith("BC1PY02_")).findFirst().orElseThrow();
		}

		Path out = WORK.resolve("j17-out.json");
		Launcher.main(new String[] { CONFIG.toString(), out.toString(), "inputJson", file.toString() });
		assertEquals("success", new JSONObject(Files.readString(out)).getString("status"));
		// Only the second write carries billOut and ERR, so one row comes back, with its value 3.
		List<CSLogDataPO> rows = new ExternalCheck().getLogData("BC1PY02", "J17JSONLOG", "billOut", List.of("ERR"), null, null, null);
		assertEquals(1, rows.size());
		assertEquals("11303", rows.get(0).getArgs_billym());
		assertEquals(3, rows.get(0).getData_value().intValue());
	}

	@Test
	void csClientCallsEveryRoute() throws Exception {
		loadSamples();
		service();
		// The sample log, given the id J18CLIENT, is read into LogJsonVO to serve as the POST
		// body.
		LogJsonVO log = new ObjectMapper().readValue(sample("log-11301.json", "J18CLIENT").toFile(), LogJsonVO.class);
		assertEquals("success", CSClient.postTaskRecords(log).getData());

		List<ApiTaskRecords> records = CSClient.getTaskRecords("BC1PY01", "J18CLIENT").getData();
		assertEquals("0:42:10", records.get(0).getTotalTime());

		ApiResponse<CheckResultInfoDTO> check = CSClient.doCheckResult("AB1CD23", "P11301A", null, null, null);
		assertEquals(200, check.getStatusCode());
		assertTrue(check.getData().isCurrentResult());

		ApiCheckResults results = CSClient.getCheckResults("AB1CD23", "P11301A").getData();
		assertEquals("P11301A", results.getProcessId());
		assertEquals(1, results.getHistoryResultItem().size());

		CheckRuleDTO rule = CSClient.getCheckRuleConfigs("AB1CD23").getData();
		assertEquals("BC-OPS", rule.getOps_info().getOps_group());

		// Task info is refreshed so the just-posted J18CLIENT process can show up in getTasks.
		new ExternalCheck().updateTaskInfo();
		List<ApiTasks> tasks = CSClient.getTasks("BC", "cycle", "11301", "1", null, false).getData();
		assertTrue(tasks.get(0).getProcessId().contains("J18CLIENT"));
		// a null cycle is left out of the query, not sent as the text null
		assertTrue(CSClient.getTasks("BC", "cycle", "11301", null, null, false).getData().get(0).getProcessId().contains("J18CLIENT"));

		// A Param overrides the report config value of the same name, here csvName, which names
		// the attached CSV.
		ApiResponse<String> report = CSClient.genReport("P11301A", "RP1RT01", new ApiGenReport.Param[] { new ApiGenReport.Param("csvName", "client-report.csv") });
		assertEquals("success", report.getData());
		assertTrue(lastNotification("代收帳單送檔單 11301C1").getJSONArray("files").getString(0).endsWith("client-report.csv"));

		// a 400 body is read into the error, ip and time of the answer
		ApiResponse<CheckResultInfoDTO> missing = CSClient.doCheckResult("AB1CD23", null, null, null, null);
		// With no process id, bill month or cycle the route answers 400, and data stays null.
		assertEquals(400, missing.getStatusCode());
		assertNull(missing.getData());
		assertTrue(missing.getError().startsWith("必要參數未提供"));
		assertNotNull(missing.getIp());
		assertNotNull(missing.getTime());
	}
}
