/*
 * Exercises the check engine's building blocks directly, without running a job. The values helper
 * builds subject lists from short strings, and the result helper flattens
 * AutoCheckBO.getOperationResult into one line that a single assertEquals can compare. The
 * validation test feeds CheckRuleBO.validateConfig copies of a sample rule whose auto_check
 * section has been replaced. CSRequest is checked against a hand-built JSON request. RULES and
 * WORK are inherited from TestEnv.
 */
package cht.bss.externalcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cht.bss.checkservice.TestEnv;
import cht.bss.checkservice.tools.CSRequest;
import cht.bss.externalcheck.bo.AutoCheckBO;
import cht.bss.externalcheck.bo.CheckRuleBO;
import cht.bss.externalcheck.dto.SubjectInfoDTO;
import cht.bss.externalcheck.exception.ExternalCheckException;
import cht.bss.externalcheck.exception.ExternalCheckException.ECErrorCode;
import cht.bss.externalcheck.po.CSCheckResultPO;
import cht.bss.externalcheck.po.CSLogDataPO;
import cht.bss.externalcheck.vo.AutoCheckVO;

import io.vertx.core.json.JsonObject;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: check operators, history kinds, rule validation, request parameters. */
class RulesTest extends TestEnv {

	/**
	 * Each string becomes one subject of field f. A leading minus marks it "sub" instead of "add"
	 * and is stripped, and the word null gives a subject with no value; for example, values("90",
	 * "-10") gives f=90 added and f=10 subtracted.
	 */
	private static List<SubjectInfoDTO> values(String... values) {
		List<SubjectInfoDTO> list = new ArrayList<>();
		for (String value : values) {
			String operator = value.startsWith("-") ? "sub" : "add";
			BigDecimal number = value.equals("null") ? null : new BigDecimal(value.replace("-", ""));
			list.add(new SubjectInfoDTO(new CSLogDataPO("f", number), operator));
		}
		return list;
	}

	/**
	 * Joins the check result, source value, target value and history ratio with slashes, so a
	 * field that is null prints as null.
	 */
	private static String result(String operation, List<SubjectInfoDTO> source, List<SubjectInfoDTO> target, String threshold) throws Exception {
		CSCheckResultPO po = new AutoCheckBO().getOperationResult(source, target, operation, threshold);
		return po.getCheck_result() + "/" + po.getSource_value() + "/" + po.getTarget_value() + "/" + po.getHistory_ration();
	}

	@Test
	void currentCheckOperators() throws Exception {
		// Targets are combined by their operators: 90 + 10 = 100 equals the source, but 90 - 10 =
		// 80 does not.
		assertEquals("true/100/100/null", result("eq", values("100"), values("90", "10"), null));
		assertEquals("false/100/80/null", result("eq", values("100"), values("90", "-10"), null));
		// gt and lt compare source against target: 100 > 80 holds, but 100 < 80 does not.
		assertEquals("true/100/80/null", result("gt", values("100"), values("80"), null));
		assertEquals("false/100/80/null", result("lt", values("100"), values("80"), null));
		// A target subject without a value gives na for both the result and the target value,
		// instead of an exception.
		assertEquals("na/100/na/null", result("eq", values("100"), values("90", "null"), null));
		// the first subject's operator is never shown, so it may be unset
		List<SubjectInfoDTO> subjects = values("100", "-10");
		subjects.get(0).setOperator(null);
		// The detail prints each subject as name(value) and puts the sign only before the later
		// subjects.
		assertEquals("f(100) - f(10)", new AutoCheckVO().genCheckDetailForCurrent(subjects));
	}

	@Test
	void historyChecks() throws Exception {
		// History rules express (source - target) / target as a percentage and pass when its size
		// is within the threshold. Here (110 - 100) / 100 = 10% is within 20%, while 130 gives
		// 30%, and -10% against 10% shows the bound is inclusive; targets print with two decimals.
		assertEquals("true/110/100.00/10%", result("history_last_month", values("110"), values("100"), "20%"));
		assertEquals("false/130/100.00/30%", result("history_last_year", values("130"), values("100"), "20%"));
		// the three months are averaged: 300 / 3
		assertEquals("true/90/100.00/-10%", result("history_last_three_month_avg", values("90"), values("100", "100", "100"), "10%"));
		// A missing history value gives na for the result, the target and the ratio.
		assertEquals("na/90/na/na", result("history_last_month", values("90"), values("null"), "20%"));
		// A zero target under a nonzero source leaves no ratio to compute, so the result is zero
		// and the ratio is na.
		assertEquals("zero/90/0.00/na", result("history_last_month", values("90"), values("0"), "20%"));
		// Zero against zero counts as no change: true, with ratio 0.
		assertEquals("true/0/0.00/0", result("history_last_month", values("0"), values("0"), "20%"));
		// Stepping back one month from 11301 gives 11212, so month 01 rolls to 12 and the leading
		// part drops by one.
		assertEquals("11212", AutoCheckVO.getPreBillYm("11301", 1));
	}

	/**
	 * Keeps the sample rule up to its auto_check: key, appends the given text in a temp file under
	 * WORK, and returns the error code that validateConfig throws. The sample must contain
	 * auto_check: for the cut to work.
	 */
	private static ECErrorCode invalid(String autoCheck) throws Exception {
		String rule = Files.readString(RULES.resolve("AB1CD23.yml"));
		Path file = Files.createTempFile(WORK, "rule", ".yml");
		Files.writeString(file, rule.substring(0, rule.indexOf("auto_check:")) + autoCheck);
		return assertThrows(ExternalCheckException.class, () -> CheckRuleBO.validateConfig(file.toString())).getErrorCode();
	}

	@Test
	void ruleValidationRefusesBadRules() throws Exception {
		// The untouched sample must pass, so each failure below comes only from the replaced
		// section.
		assertTrue(CheckRuleBO.validateConfig(RULES.resolve("AB1CD23.yml").toString()));
		// An empty auto_check list and a missing section give different codes.
		assertEquals(ECErrorCode.CONFIG_INVAILD_RULEINFO, invalid("auto_check: []\n"));
		assertEquals(ECErrorCode.CONFIG_INVAILD_AUTOCHECK, invalid("\n"));
		// A shared CNT source block, indented to sit inside one rule.
		String source = "    data_type: [CNT]\n    sources:\n      - itemName: billIn\n";
		// ne is not an accepted rule type.
		assertEquals(ECErrorCode.CONFIG_INVAILD_RULETYPE, invalid("auto_check:\n  - name: r\n    rule_type: ne\n" + source
				+ "    targets:\n      - itemName: billOut\n"));
		// A history threshold written as a plain fraction instead of a percentage is refused.
		assertEquals(ECErrorCode.CONFIG_INVAILD_THRESHOLD, invalid("auto_check:\n  - name: r\n    rule_type: history_last_month\n    threshold: \"0.2\"\n" + source));
		// A history rule that also lists targets is refused.
		assertEquals(ECErrorCode.CONFIG_INVAILD_TARGETS_HISTORY, invalid("auto_check:\n  - name: r\n    rule_type: history_last_month\n    threshold: 20%\n"
				+ source + "    targets:\n      - itemName: billOut\n"));
		// An eq rule without targets is refused.
		assertEquals(ECErrorCode.CONFIG_INVAILD_TARGETS, invalid("auto_check:\n  - name: r\n    rule_type: eq\n" + source));
		// A {{ item }} placeholder in a tag, in a rule that defines no loop, gives the loop error
		// code.
		assertEquals(ECErrorCode.CONFIG_INVAILD_LOOP, invalid("auto_check:\n  - name: r\n    rule_type: eq\n    data_type: [CNT]\n"
				+ "    sources:\n      - itemName: billIn\n        tag: [\"{{ item }}\"]\n    targets:\n      - itemName: billOut\n"));
	}

	@Test
	void requestParameterValidation() {
		// Every value arrives as a string, and the getters parse it per parameter: billYm becomes
		// an int and TRUE becomes a boolean.
		JsonObject json = new JsonObject().put("billYm", "11301").put("cycle", "7").put("checkTaskId", "AB1CD23").put("authAdmin", "TRUE");
		assertEquals(11301, CSRequest.getInt(json, CSRequest.Param.BILL_YM));
		assertEquals("AB1CD23", CSRequest.getString(json, CSRequest.Param.CHECK_TASK_ID));
		assertEquals(true, CSRequest.get(json, CSRequest.Param.AUTH_ADMIN));
		// A cycle of 7 is refused for BILL_CYCLE.
		assertThrows(IllegalArgumentException.class, () -> CSRequest.get(json, CSRequest.Param.BILL_CYCLE));
		// Month 13 is refused; put also changes json for the calls after it.
		assertThrows(IllegalArgumentException.class, () -> CSRequest.get(json.put("billYm", "11313"), CSRequest.Param.BILL_YM));
		// A parameter missing from the JSON throws instead of giving null.
		assertThrows(IllegalArgumentException.class, () -> CSRequest.get(json, CSRequest.Param.PROCESS_ID));
		// Each key=value argument becomes a JSON field, and a second = makes the argument invalid.
		assertEquals("b", CSRequest.formatJsonObject(new String[] { "a=b" }).getString("a"));
		assertThrows(IllegalArgumentException.class, () -> CSRequest.formatJsonObject(new String[] { "a=b=c" }));
	}
}
