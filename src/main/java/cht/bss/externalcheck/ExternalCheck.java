/*
 * Provides one entry point for an external data-check service: it validates arguments, resolves
 * the YAML check-rule config file, and hands work to AutoCheckBO, LogDataBO, CheckRuleBO and
 * TaskInfoBO to run checks, query log records and results, and read ops and email settings. Log
 * JSON comes in through the setJsonData overloads, is parsed with Jackson into LogJsonVO, and is
 * stored through a single static LogDataBO shared by all instances. Importers for external data
 * are loaded by class name through reflection and cached in a static map, so every instance reuses
 * one importer per class. Building an instance first checks the database connection and fails at
 * once if it cannot reach it.
 */
package cht.bss.externalcheck;

import cht.bss.checkservice.CSBase;
import cht.bss.common.StringUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.common2.util.FortifyUtil;
import cht.bss.externalcheck.bo.AutoCheckBO;
import cht.bss.externalcheck.bo.CheckRuleBO;
import cht.bss.externalcheck.bo.ImportExternalData;
import cht.bss.externalcheck.bo.LogDataBO;
import cht.bss.externalcheck.bo.TaskInfoBO;
import cht.bss.externalcheck.dto.CheckRuleDTO;
import cht.bss.externalcheck.dto.CheckRuleDTO.EmailConfig;
import cht.bss.externalcheck.dto.CheckRuleDTO.OpsInfo;
import cht.bss.externalcheck.exception.ExternalCheckException;
import cht.bss.externalcheck.exception.ExternalCheckException.ECErrorCode;
import cht.bss.externalcheck.po.CSCheckResultPO;
import cht.bss.externalcheck.po.CSLogDataPO;
import cht.bss.externalcheck.po.CSLogDataSummaryPO;
import cht.bss.externalcheck.po.CSTaskInfoPO;
import cht.bss.externalcheck.vo.AutoCheckVO;
import cht.bss.externalcheck.vo.CheckRuleVO.DataType;
import cht.bss.externalcheck.vo.LogDataVO;
import cht.bss.externalcheck.vo.LogJsonVO;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalCheck {

    /**
     * Read once when the class loads; this is the default config directory whenever a caller
     * passes no absolutePath.
     */
    private static String basePath = CSBase.getCsCfgPath();
    /**
     * Importer cache keyed by fully qualified class name, shared by all ExternalCheck instances
     * for the life of the class.
     */
    private static Map<String, ImportExternalData>  boMap = new HashMap<String, ImportExternalData>();
    /**
     * Shared LogDataBO used by the constructor's connection check, the setJsonData overloads and
     * getProcessIdFromLog; the other query methods build their own local LogDataBO.
     */
    private static LogDataBO logDataBO = new LogDataBO();
    /**
     * Used only by updateTaskInfo; getTaskInfo declares a local TaskInfoBO that shadows this
     * field.
     */
    private static TaskInfoBO taskInfoBO = new TaskInfoBO();

    public ExternalCheck() {
        // 建立物件時先確認DB連線
        try {
            logDataBO.checkDbConnection();
        } catch (Exception e) {
            LogUtil.error(LogCategory.SYSTEM, ECErrorCode.DB_CONNECTION_ERROR.name() + ": "+ e.getMessage());
            // Any failure is logged and rethrown unchecked, so constructing an instance fails when
            // the database is unreachable.
            throw new ExternalCheckException(ECErrorCode.DB_CONNECTION_ERROR, e.getMessage());
        }
    }

    /**
     * Both ids must have content; the config is resolved and validated before AutoCheckBO runs, so
     * a missing or invalid file stops the call before any check work starts.
     */
    public List<CSCheckResultPO> runExternalCheck(
            String processId, String checkTaskId, String absolutePath, String fileName) throws Exception {

        checkData(processId, ECErrorCode.INVALID_PROCESSID, "參數值不可為空");
        checkData(checkTaskId, ECErrorCode.INVALID_CHECKTASKID, "參數值不可為空");

        String configFilePath = checkConfigFilePath(checkTaskId, absolutePath, fileName);

        CheckRuleBO.validateConfig(configFilePath);

        AutoCheckBO acBO = new AutoCheckBO();
        // 只帶process id來執行auto check，時間設為null
        List<CSCheckResultPO> resultList = acBO.runAutoCheck(processId, null, null, null, checkTaskId, configFilePath);

        return resultList;
    }

    /**
     * billYm, cycle and date are passed through unchecked; only checkTaskId must have content.
     */
    public List<CSCheckResultPO> runExternalCheck(
            String billYm, String cycle, String date, String checkTaskId, String absolutePath, String fileName) throws Exception {

        checkData(checkTaskId, ECErrorCode.INVALID_CHECKTASKID, "參數值不可為空");

        String configFilePath = checkConfigFilePath(checkTaskId, absolutePath, fileName);

        CheckRuleBO.validateConfig(configFilePath);

        AutoCheckBO acBO = new AutoCheckBO();
        // 只帶時間來執行auto check，process id設為null
        List<CSCheckResultPO> resultList = acBO.runAutoCheck(null, billYm, cycle, date, checkTaskId, configFilePath);

        return resultList;
    }

    public List<CSLogDataPO> getLogData(String taskId, String processId, String itemName,
            List<String> tagList, DataType dataType, BigDecimal minValue, BigDecimal maxValue) throws Exception {

        // Only processId is validated; taskId, the filters and the value bounds go to LogDataBO as
        // given.
        checkData(processId, ECErrorCode.INVALID_PROCESSID, "參數值不可為空");

        LogDataBO ldBO = new LogDataBO();
        List<CSLogDataPO> data = ldBO.getLogData(taskId, processId, itemName, tagList, dataType, minValue, maxValue);

        return data;
    }

    public List<CSLogDataSummaryPO> getLogDataSummary(List<CSLogDataPO> dataPOList) throws Exception {

        // A null input gives null rather than an empty list.
        List<CSLogDataSummaryPO> summaryList = dataPOList == null ? null : AutoCheckVO.getSummaryData(dataPOList);

        return summaryList;
    }

    public List<CSCheckResultPO> getCheckResult(String checkTaskId, String taskId, String processId, String checkName) throws Exception {

        checkData(processId, ECErrorCode.INVALID_PROCESSID, "參數值不可為空");

        AutoCheckBO autoCheckBO = new AutoCheckBO();
        List<CSCheckResultPO> resultList = autoCheckBO.getCheckResult(checkTaskId, taskId, processId, checkName);

        return resultList;
    }

    public CSLogDataSummaryPO getLastLogData(String processId) throws Exception {

        checkData(processId, ECErrorCode.INVALID_PROCESSID, "參數值不可為空");

        LogDataBO ldBO = new LogDataBO();
        // The single latest record is wrapped in a one-element list so the shared summary builder
        // can be reused; null is returned when no record exists.
        CSLogDataPO data = ldBO.getLastLogData(processId);

        if (data != null) {
            List<CSLogDataPO> tempList = new ArrayList<CSLogDataPO>();
            tempList.add(data);

            List<CSLogDataSummaryPO> summaryList = AutoCheckVO.getSummaryData(tempList);

            return summaryList.get(0);
        }

        return null;
    }

    public List<CSLogDataPO> getTaskRecord(String processId, String taskId) throws Exception {

        checkData(processId, ECErrorCode.INVALID_PROCESSID, "參數值不可為空");

        LogDataBO ldBO = new LogDataBO();

        // Same query as getLogData, with every filter except taskId and processId set to null.
        return ldBO.getLogData(taskId, processId, null, null, null, null, null);
    }

    /**
     * processId is not validated here; the start and end records come from two separate lookups.
     */
    public String[] getProcessTimeInfo(String taskId, String processId) throws Exception {

        LogDataBO ldBO = new LogDataBO();

        CSLogDataPO startTimePO = ldBO.getStartOrEndTime(taskId, processId, true);
        CSLogDataPO endTimePO = ldBO.getStartOrEndTime(taskId, processId, false);

        // Both records must exist, otherwise null is returned instead of a half-filled range.
        if (startTimePO != null && endTimePO != null) {

            return LogDataVO.getLogTimeInfo(startTimePO.getProcess_start(), endTimePO.getProcess_end());

        } else {

            return null;
        }
    }

    public int getTotalErrFileForValueGtZero(String processId, String itemName, List<String> tagList, DataType dataType) throws Exception {

        checkData(processId, ECErrorCode.INVALID_PROCESSID, "參數值不可為空");

        LogDataBO ldBO = new LogDataBO();

        return ldBO.getTotalErrFileForValueGtZero(processId, itemName, tagList, dataType);
    }

    /**
     * checkerName is not checked for content, so a null name with no fileName resolves to
     * "null.yml" in the chosen directory.
     */
    public void validateConfigFile(String checkerName, String absolutePath, String fileName) throws Exception {

        String configFilePath = checkConfigFilePath(checkerName, absolutePath, fileName);

        CheckRuleBO.validateConfig(configFilePath);
    }

    public CheckRuleDTO getCheckRuleInfo(String checkRuleConfigId) {

        // Built directly from basePath, without the existence check in checkConfigFilePath, so a
        // missing file is left to parseYamlFile to handle.
        String checkRuleConfigPath = basePath + File.separator + checkRuleConfigId + ".yml";

        return CheckRuleBO.parseYamlFile(checkRuleConfigPath);
    }

    /**
     * 檢查組態設定檔路徑
     */
    private String checkConfigFilePath(String checkerName, String absolutePath, String fileName) throws Exception {

        String configFilePath = "";

        // The directory is absolutePath when it is non-empty, otherwise basePath; the file is
        // fileName when it is non-empty, otherwise checkerName plus ".yml". Example: absolutePath
        // empty, fileName null and checkerName "T1" give basePath/T1.yml; absolutePath "/cfg" and
        // fileName "a.yml" give /cfg/a.yml.
        if (absolutePath == null || absolutePath.isEmpty()) {

            if (fileName == null || fileName.isEmpty()) {
                configFilePath = basePath + File.separator + checkerName + ".yml";
            } else {
                configFilePath = basePath + File.separator + fileName;
            }

        } else {

            if (fileName == null || fileName.isEmpty()) {
                configFilePath = absolutePath + File.separator + checkerName + ".yml";
            } else {
                configFilePath = absolutePath + File.separator + fileName;
            }
        }

        // A null from FortifyUtil.getValidFile counts as not found; on success only the path
        // string is returned, not the File.
        File file = FortifyUtil.getValidFile(configFilePath);

        if (file == null) {
            LogUtil.error(LogCategory.SYSTEM, "組態檔不存在: " + configFilePath);
            throw new ExternalCheckException(ECErrorCode.CONFIG_NOTFOUND, configFilePath);
        }

        return configFilePath;
    }

    /**
     * The rule file is resolved as in runExternalCheck but is not passed through validateConfig
     * before the ops info is read.
     */
    public OpsInfo getOpsInfo(String checkTaskId, String absolutePath, String rulefile) throws Exception {

        checkData(checkTaskId, ECErrorCode.INVALID_CHECKTASKID, "參數值不可為空");

        String configFilePath = checkConfigFilePath(checkTaskId, absolutePath, rulefile);

        CheckRuleBO checkRuleBO = new CheckRuleBO();
        CheckRuleDTO.OpsInfo opsInfo = checkRuleBO.getOpsInfo(configFilePath);

        return opsInfo;
    }

    /**
     * Same resolution as getOpsInfo, and likewise without validateConfig.
     */
    public EmailConfig getEmailConfig(String checkTaskId, String absolutePath, String rulefile) throws Exception {

        checkData(checkTaskId, ECErrorCode.INVALID_CHECKTASKID, "參數值不可為空");

        String configFilePath = checkConfigFilePath(checkTaskId, absolutePath, rulefile);

        CheckRuleBO checkRuleBO = new CheckRuleBO();
        CheckRuleDTO.EmailConfig emailConfig = checkRuleBO.getEmailConfig(configFilePath);

        return emailConfig;
    }

    public List<CSTaskInfoPO> updateTaskInfo() throws Exception {

        return taskInfoBO.updateTaskInfo();
    }

    public List<CSTaskInfoPO> getTaskInfo(String taskType, String taskFreq, String cycle, boolean isCheckTask) throws Exception {

        TaskInfoBO taskInfoBO = new TaskInfoBO();

        return taskInfoBO.getTaskInfo(taskType, taskFreq, cycle, isCheckTask);
    }

    public List<String> getProcessId(CSTaskInfoPO task, String billYm, String cycle, boolean isCheckTask) throws Exception {

        // Check tasks look up raw log records through task_ref and keep only the ids that also
        // appear in this task's check results; other tasks look up their own log records by
        // task_id.
        if (isCheckTask) {
            // 取得原始紀錄的process id (使用task_ref)
            List<String> logList = getProcessIdFromLog(task.getTask_ref(), billYm, cycle);
            // 取得檢核紀錄的process id (只用task_id)
            List<String> resultList = getProcessIdFromResult(task.getTask_id(), billYm, cycle);
            // 只保留已進行檢核的紀錄，讓紀錄中的process id與結果檔中的process id相符
            logList.removeIf(elementA -> !resultList.stream().anyMatch(elementB -> elementB.contains(elementA)));

            return logList;

        } else {
            // 只帶task_id尋找即可
            return getProcessIdFromLog(task.getTask_id(), billYm, cycle);
        }
    }

    /**
     * 解析log json檔並放入Memory(DB)
     */
    public boolean setJsonData(File file) throws Exception {

        // The default ObjectMapper fails on unknown properties; here every Jackson error, that one
        // included, propagates unchanged, unlike the String overload.
        ObjectMapper objectMapper = new ObjectMapper();
        LogJsonVO inputJsonPO = objectMapper.readValue(file, LogJsonVO.class);

        return logDataBO.setLogData(inputJsonPO);
    }

    public boolean setJsonData(String jsonString) throws Exception {

        ObjectMapper objectMapper = new ObjectMapper();
        LogJsonVO inputJsonPO = null;
        try {
            inputJsonPO = objectMapper.readValue(jsonString, LogJsonVO.class);
        } catch (UnrecognizedPropertyException e) {
            // Only unrecognized fields are mapped to INVALID_JSON; other parse errors propagate as
            // Jackson threw them.
            throw new ExternalCheckException(ECErrorCode.INVALID_JSON, e.getMessage());
        }
        return logDataBO.setLogData(inputJsonPO);
    }

    public boolean setJsonData(LogJsonVO jsonInputPO) throws Exception {

        return logDataBO.setLogData(jsonInputPO);
    }

    /**
     * 依classKeyword動態建立對應的BO物件(快取重用)，並取得外部資料
     * ex : ExCBSCheck --> cht.bss.externalcheck.bo.ExCBSCheckBO
     */
    public void getExternalData(String classKeyword, List<CSLogDataPO> csLogDataPOs) throws Exception {

        try {
            // classKeyword is concatenated verbatim, so it must match the class name exactly,
            // including case.
            String className = "cht.bss.externalcheck.bo." + classKeyword + "BO";
            ImportExternalData classObject = boMap.get(className);

            // The first call for a class name creates the importer and caches it; later calls
            // reuse that instance, so any state it keeps carries over between calls and between
            // ExternalCheck instances.
            if (classObject == null) {
                LogUtil.info(LogCategory.SYSTEM, "getExternalData - create new instance: "+ className);

                @SuppressWarnings("unchecked")
                Class<ImportExternalData> clazz = (Class<ImportExternalData>) Class.forName(className);

                // Needs an accessible no-arg constructor; a loaded class that does not implement
                // ImportExternalData fails with ClassCastException, which the catch below does not
                // handle.
                classObject = clazz.newInstance();
                boMap.put(className, classObject);
            }

            classObject.getExternalData(csLogDataPOs);

        } catch (ClassNotFoundException| IllegalAccessException| InstantiationException e) {
            // The three reflection failures are printed and rethrown as an unchecked
            // RuntimeException that names the keyword.
            e.printStackTrace();
            throw new RuntimeException("無法建立指定的Bo: " + classKeyword);
        }
    }

    private List<String> getProcessIdFromLog(String taskId, String billYm, String cycle) {

        // Goes through the shared static LogDataBO.
        List<CSLogDataPO> list = logDataBO.getProcessIdList(taskId, billYm, cycle);
        List<String> processIdList = new ArrayList<String>();

        // A null list from the BO becomes an empty list, so callers can always call removeIf or
        // iterate over it.
        if (list != null) {

            for (CSLogDataPO data : list) {
                processIdList.add(data.getArgs_id());
            }
        }

        return processIdList;
    }

    private List<String> getProcessIdFromResult(String checkTaskId, String billYm, String cycle) throws Exception {

        AutoCheckBO autoCheckBO = new AutoCheckBO();

        // Runs after the BO is created but before any query; a task_id with no content throws
        // INVALID_CHECKTASKID out through getProcessId.
        checkData(checkTaskId, ECErrorCode.INVALID_CHECKTASKID, "參數值不可為空");

        List<CSCheckResultPO> list = autoCheckBO.getProcessIdList(checkTaskId, billYm, cycle);
        List<String> processIdList = new ArrayList<String>();

        // A null result list becomes an empty list, which getProcessId's filter then treats as no
        // checked ids, leaving an empty log list.
        if (list != null) {

            for (CSCheckResultPO data : list) {
                processIdList.add(data.getArgs_id());
            }
        }

        return processIdList;
    }

    /**
     * 檢查字串資料，若內容為空則拋出 ExternalCheckException
     *
     * @param data 要檢查的字串資料
     * @param errorCode 錯誤代碼
     * @param message 錯誤訊息
     * @throws Exception 如果字串資料為空，則拋出 ExternalCheckException
     */
    private void checkData(String data, ECErrorCode errorCode, String message) throws Exception {

        if (!StringUtils.hasContent(data)) {
            throw new ExternalCheckException(errorCode, message);
        }
    }
}
