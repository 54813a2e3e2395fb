/*
 * Runs the command-line programs Launcher, MailReport and NotifySender through their main methods
 * in the test JVM and checks what they leave behind: the JSON status file Launcher writes, log
 * rows read back with ExternalCheck, CSV files, and notifications found with lastNotification.
 * Tests that run checks call loadSamples first, because P11301A passes AB1CD23 and P11302A fails
 * it only once those logs are stored. Every Launcher call goes through launch, which puts the
 * config path and a fresh output file ahead of the command.
 */
package cht.bss.checkservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cht.bss.externalcheck.ExternalCheck;
import cht.bss.externalcheck.report.MailReport;
import cht.bss.externalcheck.util.NotifySender;
import cht.bss.externalcheck.vo.InfoCenterCommonEvent;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The command-line programs, called through their main with real files. */
class BatchProgramsTest extends TestEnv {

	/**
	 * Builds Launcher's arguments as config, output file, then the given ones, so
	 * launch("inputJson", f) calls main with CONFIG, out, inputJson, f. A new temp file per call
	 * keeps one run's status apart from the next, and the answer is that file parsed as JSON.
	 */
	private static JSONObject launch(String... args) throws Exception {
		Path out = Files.createTempFile(WORK, "out", ".json");
		String[] full = new String[args.length + 2];
		full[0] = CONFIG.toString();
		full[1] = out.toString();
		System.arraycopy(args, 0, full, 2, args.length);
		Launcher.main(full);
		return new JSONObject(Files.readString(out));
	}

	@Test
	void launcherInputJsonLoadsTheLog() throws Exception {
		// sample rewrites args.id to J13INPUT, so the rows counted below are only those of this
		// load.
		JSONObject out = launch("inputJson", sample("log-11301.json", "J13INPUT").toString());
		assertEquals("success", out.getString("status"));
		assertEquals(5, new ExternalCheck().getLogDataSummary(new ExternalCheck().getLogData(null, "J13INPUT", null, null, null, null, null)).size());

		// A missing input file is reported through the output file as fail with the file-missing
		// message, not thrown.
		JSONObject missing = launch("inputJson", WORK.resolve("nothere.json").toString());
		assertEquals("fail", missing.getString("status"));
		assertTrue(missing.getString("message").startsWith("檢核資料JSON輸入檔-檔案不存在"), missing.getString("message"));
	}

	@Test
	void launcherDoCheckResultWritesTheResultFlags() throws Exception {
		loadSamples();
		// The arguments after the rule file are a check type and its value; P11301A passes both
		// the current and the history check.
		JSONObject out = launch("doCheckResult", RULES.resolve("AB1CD23.yml").toString(), "id", "P11301A");
		assertEquals("success", out.getString("status"));
		assertTrue(out.getJSONObject("data").getBoolean("currentResult"));
		assertTrue(out.getJSONObject("data").getBoolean("historyResult"));
		// the check type matches in any case, and ID runs the check of that id
		JSONObject byUpperCaseId = launch("doCheckResult", RULES.resolve("AB1CD23.yml").toString(), "ID", "P11302A");
		assertEquals("success", byUpperCaseId.getString("status"));
		assertFalse(byUpperCaseId.getJSONObject("data").getBoolean("currentResult"));

		// The cycle value 11302_1 selects a run whose current check fails.
		JSONObject byCycle = launch("doCheckResult", RULES.resolve("AB1CD23.yml").toString(), "cycle", "11302_1");
		assertFalse(byCycle.getJSONObject("data").getBoolean("currentResult"));

		// an empty loop list gives no result rows: PASS, written to the default result file
		String rule = Files.readString(RULES.resolve("AB1CD23.yml"));
		Path emptyLoop = Files.createDirectories(WORK.resolve("emptyloop")).resolve("AB1CD23.yml");
		// The copy keeps the rule text before auto_check: and swaps the checks for one eq check
		// with an empty loop, so no {{ item }} tag is expanded and nothing is compared.
		Files.writeString(emptyLoop, rule.substring(0, rule.indexOf("auto_check:")) + "auto_check:\n  - name: per_item\n    rule_type: eq\n"
				+ "    loop: []\n    data_type: [CNT]\n    sources:\n      - itemName: billIn\n        tag: [\"{{ item }}\"]\n"
				+ "    targets:\n      - itemName: billOut\n        tag: [\"{{ item }}\"]\n");
		JSONObject noRows = launch("doCheckResult", emptyLoop.toString(), "id", "P11301A");
		assertEquals("success", noRows.getString("status"));
		assertTrue(noRows.getJSONObject("data").getBoolean("currentResult"));
	}

	@Test
	void launcherWritesFailForBadArguments() throws Exception {
		// Each of these returns fail: inputJson without its file, an unknown command, the check
		// type week, and doCheckResult without a type and value.
		assertEquals("fail", launch("inputJson").getString("status"));
		assertEquals("fail", launch("unknownCommand", SAMPLES.resolve("log-11301.json").toString()).getString("status"));
		assertEquals("fail", launch("doCheckResult", RULES.resolve("AB1CD23.yml").toString(), "week", "1").getString("status"));
		assertEquals("fail", launch("doCheckResult", RULES.resolve("AB1CD23.yml").toString()).getString("status"));
		Path out = WORK.resolve("no-config-out.json");
		// Called directly because launch always passes CONFIG; a missing config file is still
		// reported in the output file.
		Launcher.main(new String[] { WORK.resolve("nothere.properties").toString(), out.toString(), "inputJson", SAMPLES.resolve("log-11301.json").toString() });
		assertTrue(new JSONObject(Files.readString(out)).getString("message").startsWith("DB/InforCenter設定檔-檔案不存在"));
	}

	@Test
	void mailReportSendsAReportOrACheckResult() throws Exception {
		loadSamples();
		Path reportDir = WORK.resolve("mailreport");
		// MailReport takes fourteen positional arguments, with the text null for an absent one;
		// this call gives the process, the report folder in sixth place, the rule folder and
		// RP1RT01.config, so RP1RT01_P11301A.csv is written there and mailed.
		MailReport.main(new String[] { CONFIG.toString(), "P11301A", "null", "null", "null", reportDir.toString(), "null",
				RULES.toString(), "RP1RT01.config", "null", "null", "null", "null", "null" });
		assertTrue(Files.exists(reportDir.resolve("RP1RT01_P11301A.csv")));
		assertTrue(lastNotification("代收帳單送檔單 11301C1").getJSONArray("files").getString(0).endsWith("RP1RT01_P11301A.csv"));

		Path resultFile = WORK.resolve("mailreport/check-P11302A.csv");
		// This call instead fills the last three places with the check task, its rule file and a
		// result file, so P11302A is checked, the result CSV written and a FAIL notice sent at
		// level E.
		MailReport.main(new String[] { CONFIG.toString(), "P11302A", "null", "null", "null", "null", "null", RULES.toString(),
				"null", "null", "null", "AB1CD23", "AB1CD23.yml", resultFile.toString() });
		assertTrue(Files.readString(resultFile).contains("\"作業名稱\",\"AB1CD23\""));
		assertEquals("E", lastNotification("[FAIL] 帳單進出檢核 11302C1").getString("level"));

		// the caller's event and a rule without email_config: the fallback title
		String rule = Files.readString(RULES.resolve("AB1CD23.yml"));
		Path noEmailConfig = Files.createDirectories(WORK.resolve("noemail"));
		// Drops everything from email_config: up to auto_check:, keeping the rest of the rule.
		Files.writeString(noEmailConfig.resolve("AB1CD23.yml"), rule.substring(0, rule.indexOf("email_config:")) + rule.substring(rule.indexOf("auto_check:")));
		InfoCenterCommonEvent event = new InfoCenterCommonEvent();
		event.setSystemCode("CCBS_MID");
		event.setSubSystemCode("BC");
		// The event passed in supplies the system code of the notice, and with no email settings
		// the title falls back to 作業檢核結果通知 with the process id.
		MailReport.mailCheckResultNotify("P11301A", null, null, "AB1CD23", noEmailConfig.toString(), "AB1CD23.yml", null, event);
		assertEquals("CCBS_MID", lastNotification("作業檢核結果通知(P11301A)").getString("systemCode"));
	}

	@Test
	void notifySenderSendsOneNotificationWithFiles() throws Exception {
		Path attachment = Files.writeString(WORK.resolve("notify-attachment.txt"), "attached");
		// Arguments are system code, subsystem code, title, SMS text, detail text, level, then any
		// attachment paths.
		NotifySender.main(new String[] { "CCBS_MID", "BC", "NotifySender 通知", "sms text", "detail text", "E", attachment.toString() });
		JSONObject sent = lastNotification("NotifySender 通知");
		// The title arrives with a [LOCAL] prefix, and level E comes with event code EXCEPTION.
		assertEquals("[LOCAL]NotifySender 通知", sent.getString("title"));
		assertEquals("E", sent.getString("level"));
		assertEquals("EXCEPTION", sent.getString("eventCode"));
		assertEquals("CCBS_MID", sent.getString("systemCode"));
		assertEquals("attached", Files.readString(Path.of(sent.getJSONArray("files").getString(0))));

		// with no files the notification still goes out, as multipart
		NotifySender.main(new String[] { "CCBS_MID", "BC", "NotifySender 無附件", "sms text", "detail text", "I" });
		assertTrue(lastNotification("NotifySender 無附件").getJSONArray("files").isEmpty());
	}
}
