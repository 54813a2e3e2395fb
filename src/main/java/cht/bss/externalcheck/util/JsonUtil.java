/*
 * Builds the org.json replies of the check service from persistence rows, and adds small Jackson
 * helpers for parsing and writing JSON. genCheckResultJson splits check results into current and
 * history arrays with pass, fail and exception counts. genTaskRecordJson folds log rows into one
 * task record with per-file merged values. getTaskInfoList and getUpdateResult turn task rows into
 * task-id and process-id lists, and two of the builders fill every enum-defined key missing from
 * an object with JSONObject.NULL so replies carry a fixed key set. All methods are static and keep
 * no state between calls; those needing ops or process-id lookups create a fresh ExternalCheck per
 * call.
 */
package cht.bss.externalcheck.util;

import cht.bss.checkservice.tools.CSResponse.CheckResult;
import cht.bss.checkservice.tools.CSResponse.TaskInfo;
import cht.bss.checkservice.tools.CSResponse.TaskInfoUpdate;
import cht.bss.checkservice.tools.CSResponse.TaskRecord;
import cht.bss.checkservice.tools.CSResponse.TaskRecord.TaskRecordItem;
import cht.bss.common.DateUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.externalcheck.ExternalCheck;
import cht.bss.externalcheck.dto.CheckRuleDTO;
import cht.bss.externalcheck.dto.SummaryLogDataDTO;
import cht.bss.externalcheck.po.CSCheckResultPO;
import cht.bss.externalcheck.po.CSLogDataPO;
import cht.bss.externalcheck.po.CSTaskInfoPO;
import cht.bss.externalcheck.vo.AutoCheckVO.CheckMainType;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: Json 工具
 */
public class JsonUtil {

    /**
     * Description: 產生檢核結果以json格式的程序ID回覆資訊
     *
     * @param ccbsCheckResultPOList 檢核結果List
     * @return JSONObject
     */
    public static JSONObject genCheckResultJson(List<CSCheckResultPO> ccbsCheckResultPOList) throws Exception {
        // Stays empty when the list is null or empty, so the caller then gets {} with no counts or
        // arrays.
        JSONObject summary = new JSONObject();
        // Counter slots: index 0 counts passes, 1 failures whose target value is not "na", 2
        // failures whose target value is "na" (reported as exceptions); for example current rows
        // (true), (false, "12") and (false, "na") give {1, 1, 1}.
        int[] nowCheck = {0, 0, 0};
        int[] historyCheck = {0, 0, 0};

        if (ccbsCheckResultPOList != null && ccbsCheckResultPOList.size() != 0) {
            JSONArray currentResultItem = new JSONArray();
            JSONArray historyResultJsonArray = new JSONArray();
            for (CSCheckResultPO ccbsCheckResultPO : ccbsCheckResultPOList) {
                boolean checkResultBoolean = ccbsCheckResultPO.getCheck_result_boolean();
                String targetValue = ccbsCheckResultPO.getTarget_value();
                String checkType = ccbsCheckResultPO.getCheck_type();

                // Rows whose check type matches neither HISTORY nor CURRENT are neither counted
                // nor listed; a null check type, or a null target value on a failed row, throws
                // NullPointerException.
                if (checkType.equals(CheckMainType.HISTORY.getName())) {
                    if (checkResultBoolean)
                        historyCheck[0]++;
                    else {
                        if (targetValue.equals("na"))
                            historyCheck[2]++;
                        else
                            historyCheck[1]++;
                    }
                    JSONObject historyResultJsonObject = new JSONObject();
                    historyResultJsonObject.put(CheckResult.RULE_NAME.getName(), ccbsCheckResultPO.getCheck_name());
                    // The history type feeds CHECK_TYPE in both arrays; history rows add threshold
                    // and ratio and report source and target values as current and history values.
                    historyResultJsonObject.put(CheckResult.CHECK_TYPE.getName(), ccbsCheckResultPO.getHistory_type());
                    historyResultJsonObject.put(CheckResult.THRESHOLD.getName(), ccbsCheckResultPO.getHistory_threshold());
                    historyResultJsonObject.put(CheckResult.CHECK_RESULT.getName(), ccbsCheckResultPO.getCheck_result());
                    historyResultJsonObject.put(CheckResult.RATION.getName(), ccbsCheckResultPO.getHistory_ration());
                    historyResultJsonObject.put(CheckResult.CURRENT_VALUE.getName(), ccbsCheckResultPO.getSource_value());
                    historyResultJsonObject.put(CheckResult.HISTORY_VALUE.getName(), ccbsCheckResultPO.getTarget_value());
                    historyResultJsonObject.put(CheckResult.DETAIL.getName(), ccbsCheckResultPO.getSource_detail());
                    historyResultJsonArray.put(historyResultJsonObject);

                } else if (checkType.equals(CheckMainType.CURRENT.getName())) {
                    if (checkResultBoolean)
                        nowCheck[0]++;
                    else {
                        if (targetValue.equals("na"))
                            nowCheck[2]++;
                        else
                            nowCheck[1]++;
                    }
                    JSONObject currentResultJsonObject = new JSONObject();
                    currentResultJsonObject.put(CheckResult.RULE_NAME.getName(), ccbsCheckResultPO.getCheck_name());
                    currentResultJsonObject.put(CheckResult.CHECK_TYPE.getName(), ccbsCheckResultPO.getHistory_type());
                    currentResultJsonObject.put(CheckResult.CHECK_RESULT.getName(), ccbsCheckResultPO.getCheck_result());
                    currentResultJsonObject.put(CheckResult.SOURCE_VALUE.getName(), ccbsCheckResultPO.getSource_value());
                    currentResultJsonObject.put(CheckResult.TARGET_VALUE.getName(), ccbsCheckResultPO.getTarget_value());
                    currentResultJsonObject.put(CheckResult.SOURCE_DETAIL.getName(), ccbsCheckResultPO.getSource_detail());
                    currentResultJsonObject.put(CheckResult.TARGET_DETAIL.getName(), ccbsCheckResultPO.getTarget_detail());
                    currentResultItem.put(currentResultJsonObject);
                }
            }

            // Header fields come from the last row only, so rows from different results or
            // checkers would all be reported under that row's ids; the finish time is its create
            // time formatted with DateUtils style 1.
            CSCheckResultPO last = ccbsCheckResultPOList.get(ccbsCheckResultPOList.size() - 1);
            summary.put(CheckResult.RESULT_ID.getName(), last.getResult_id());
            summary.put(CheckResult.CHECKTASK_ID.getName(), last.getChecker());
            summary.put(CheckResult.TASK_ID.getName(), last.getCheckee());
            summary.put(CheckResult.PROCESS_ID.getName(), last.getArgs_id());
            summary.put(CheckResult.BILL_YM.getName(), last.getArgs_billym());
            summary.put(CheckResult.BILL_CYCLE.getName(), last.getArgs_cycle());
            summary.put(CheckResult.FINISHED_TIME.getName(), DateUtils.DateToString(last.getCreate_time(), 1));
            // 增加 OPS_GROUP
            ExternalCheck externalCheck = new ExternalCheck();
            // The checker id selects the ops group; org.json drops a key put with a null value, so
            // a null ops group leaves OPS_GROUP out of the summary.
            CheckRuleDTO.OpsInfo opsInfo = externalCheck.getOpsInfo(last.getChecker(), null, null);
            summary.put(CheckResult.OPS_GROUP.getName(), opsInfo.getOps_group());
            summary.put(CheckResult.CURRENT_PASS_CNT.getName(), nowCheck[0]);
            summary.put(CheckResult.CURRENT_FAIL_CNT.getName(), nowCheck[1]);
            summary.put(CheckResult.CURRENT_EXCEPTION_CNT.getName(), nowCheck[2]);
            summary.put(CheckResult.HISTORY_PASS_CNT.getName(), historyCheck[0]);
            summary.put(CheckResult.HISTORY_FAIL_CNT.getName(), historyCheck[1]);
            summary.put(CheckResult.HISTORY_EXCEPTION_CNT.getName(), historyCheck[2]);
            summary.put(CheckResult.CURRENT_RESULT_ITEM.getName(), currentResultItem);
            summary.put(CheckResult.HISTORY_RESULT_ITEM.getName(), historyResultJsonArray);
        }
        return summary;
    }


    /**
     * Description: 產生json格式的任務紀錄回覆資訊
     *
     * @param ccbsLogDataPOList List<CSLogDataPO>
     * @param timeInfo          String[]: 放置開始, 結束, 總共所花時間
     * @return JSONArray
     */
    public static JSONArray genTaskRecordJson(List<CSLogDataPO> ccbsLogDataPOList, String[] timeInfo) throws Exception {
        JSONArray summary = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        // The list must be non-empty, since get(0) throws otherwise; timeInfo must hold at least
        // three entries, read as start, end and total time.
        CSLogDataPO first = ccbsLogDataPOList.get(0);
        jsonObject.put(TaskRecord.PROCESS_ID.getName(), first.getArgs_id());
        jsonObject.put(TaskRecord.BILL_YM.getName(), first.getArgs_billym());
        jsonObject.put(TaskRecord.BILL_CYCLE.getName(), first.getArgs_cycle());

        jsonObject.put(TaskRecord.START_TIME.getName(), timeInfo[0]);
        jsonObject.put(TaskRecord.END_TIME.getName(), timeInfo[1]);
        jsonObject.put(TaskRecord.TOTAL_TIME.getName(), timeInfo[2]);


        String separatorChar = ",";
        boolean result = true;
        JSONArray fileJsonArray = new JSONArray();
        // Keeps each program name once, in first-seen order, for the comma-joined TASK_ID.
        LinkedHashSet<String> taskIdSet = new LinkedHashSet<>();

        // Groups rows by real file name, then by data type, so each pair ends with one merged
        // value and note.
        Map<String, Map<String, SummaryLogDataDTO>> fileData = new HashMap<>();

        for (CSLogDataPO ccbsLogDataPO : ccbsLogDataPOList) {
            // The overall result is true only if every row's process result is true.
            result &= ccbsLogDataPO.getProcess_result();
            taskIdSet.add(ccbsLogDataPO.getProg_name());

            String realName = ccbsLogDataPO.getData_realName();
            String type = ccbsLogDataPO.getData_type();
            String note = ccbsLogDataPO.getData_note();
            Object value = ccbsLogDataPO.getData_value();
            fileData.computeIfAbsent(realName, k -> new HashMap<>())
                    .merge(type, new SummaryLogDataDTO(value, note), (existingData, newData) -> {
                        if (existingData.getValue() instanceof BigDecimal && newData.getValue() instanceof BigDecimal) {
                            BigDecimal newValue = ((BigDecimal) existingData.getValue()).add((BigDecimal) newData.getValue());
                            String newNote = existingData.getNote() + separatorChar + newData.getNote();
                            return new SummaryLogDataDTO(newValue, newNote);
                        } else if (existingData.getValue() instanceof String && newData.getValue() instanceof String) {
                            String newValue = (String) existingData.getValue() + (String) newData.getValue();
                            String newNote = existingData.getNote() + separatorChar + newData.getNote();
                            return new SummaryLogDataDTO(newValue, newNote);
                        } else {
                            return existingData;
                        }
                    });
        }

        // HashMap iteration has no fixed order, so the order of FILE_LIST entries and of the types
        // visited per file may vary between calls.
        fileData.forEach((realnameAfter, typeMap) -> {
            JSONObject fileJsonObject = new JSONObject();
            LogUtil.debug(LogCategory.SYSTEM, "realName: " + realnameAfter);
            fileJsonObject.put(TaskRecordItem.FILE_NAME.getName(), realnameAfter);
            typeMap.forEach((typeAfter, data) -> {
                // Each data type becomes a lower-cased key; the single NOTE key is overwritten for
                // every type, so it ends with the merged note of whichever type is visited last.
                fileJsonObject.put(typeAfter.toLowerCase(), data.getValue());
                fileJsonObject.put(TaskRecordItem.NOTE.getName(), data.getNote());
                LogUtil.debug(LogCategory.SYSTEM,"type: " + typeAfter);
                LogUtil.debug(LogCategory.SYSTEM, "value: " + data.getValue());
            });

            // Ensures every file object carries each TaskRecordItem key, with JSONObject.NULL
            // where no row supplied a value.
            for (TaskRecordItem item : TaskRecordItem.values()) {
                if (!fileJsonObject.has(item.getName())) {
                    fileJsonObject.put(item.getName(), JSONObject.NULL);
                }
            }

            fileJsonArray.put(fileJsonObject);
        });

        // Example: program names P1, P2, P1 give "P1,P2".
        jsonObject.put(TaskRecord.TASK_ID.getName(), String.join(separatorChar, taskIdSet));

        jsonObject.put(TaskRecord.RESULT.getName(), result);
        jsonObject.put(TaskRecord.FILE_LIST.getName(), fileJsonArray);
        // jsonObject will contain all fields and set null for non-existing fields
        for (TaskRecord data : TaskRecord.values()) {
            if (!jsonObject.has(data.getName())) {
                jsonObject.put(data.getName(), JSONObject.NULL);
            }
        }

        // The single record is returned wrapped in a one-element array.
        summary.put(jsonObject);
        return summary;
    }

    /**
     * Description: 產生json格式的AP工作資訊回覆資訊
     *
     * @param list         List<CSTaskInfoPO>
     * @param billYm       計費年月
     * @param cycle        計費循環別
     * @param isCheckTask  true: 檢查AP; false: 被檢查AP
     * @return JSONArray
     */
    public static JSONArray getTaskInfoList(List<CSTaskInfoPO> list, String billYm, String cycle, boolean isCheckTask) throws Exception {
        JSONArray summary = new JSONArray();
        ExternalCheck externalCheck = new ExternalCheck();

        for (CSTaskInfoPO task : list) {

            // Process ids are looked up per task for the given bill month and cycle; a null list
            // leaves PROCESS_ID out at first, since org.json drops null puts, and the fill loop
            // then sets it to JSONObject.NULL.
            List<String> processIdList = externalCheck.getProcessId(task, billYm, cycle, isCheckTask);
            JSONArray processIdJsonArray = processIdList == null ? null : new JSONArray(processIdList);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(TaskInfo.TASK_ID.getName(), task.getTask_id());
            jsonObject.put(TaskInfo.NOTE.getName(), task.getTask_note());
            jsonObject.put(TaskInfo.PROCESS_ID.getName(), processIdJsonArray);

            // jsonObject will contain all fields and set null for non-existing fields
            for (TaskInfo type : TaskInfo.values()) {
                if (!jsonObject.has(type.getName())) {
                    jsonObject.put(type.getName(), JSONObject.NULL);
                }
            }

            summary.put(jsonObject);
        }
        return summary;
    }


    /**
     * Description: 產生json格式的更新結果回覆
     *
     * @param ccbsTaskInfoPOList List<CSTaskInfoPO>
     * @return JSONObject
     */
    public static JSONObject getUpdateResult(List<CSTaskInfoPO> ccbsTaskInfoPOList) throws Exception {
        JSONObject summary = new JSONObject();
        JSONArray taskList = new JSONArray();
        JSONArray checkTaskList = new JSONArray();
        // Partitions task ids by the check-task flag into the CHECK_TASK and TASK arrays; an empty
        // input gives two empty arrays.
        for (CSTaskInfoPO ccbsTaskInfoPO : ccbsTaskInfoPOList) {
            if (ccbsTaskInfoPO.getIs_check_task())
                checkTaskList.put(ccbsTaskInfoPO.getTask_id());
            else
                taskList.put(ccbsTaskInfoPO.getTask_id());
        }
        summary.put(TaskInfoUpdate.CHECK_TASK.getName(), checkTaskList);
        summary.put(TaskInfoUpdate.TASK.getName(), taskList);
        return summary;
    }


    /**
     * Returns true when Jackson parses the text into a JSON tree without an IOException, and false
     * when parsing fails.
     */
    public static boolean isJsonObject(String jsonString) {
        try {
            new ObjectMapper().readTree(jsonString);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Jackson maps each value to its natural Java type, which the unchecked cast does not verify;
     * on a parse failure the stack trace is printed and null is returned.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> jsonStringToMap(String jsonString) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // 将 JSON 字符串转换为 Map
            return objectMapper.readValue(jsonString, HashMap.class);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Returns null, after printing the stack trace, when Jackson cannot serialize the object;
     * JsonProcessingException extends IOException, so it lands in this catch.
     */
    public static String objectToJsonString(Object object) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // 将 Object 转换为 JSON 字符串
            return objectMapper.writeValueAsString(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


}
