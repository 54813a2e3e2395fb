/*
 * Runs configured automatic checks for one billing run and stores their results. runAutoCheck
 * fixes the bill month, cycle and date, either from the last log record of a given process id or
 * from the caller's arguments, then loads the YAML rule file and passes each rule to
 * executeCheckLogic. For each loop item and data type, doCheckProcess builds source groups,
 * checkCalculation turns sources and targets (current values or past months) into totals, and
 * getOperationResult compares them. genCheckReport stamps the run context onto each result and
 * appends it to resultList, which runAutoCheck saves row by row. The private helpers read state
 * that runAutoCheck writes into instance fields, so they only work after it has set that state.
 */
package cht.bss.externalcheck.bo;

import static cht.bss.externalcheck.vo.CheckRuleVO.EQ;
import static cht.bss.externalcheck.vo.CheckRuleVO.GT;
import static cht.bss.externalcheck.vo.CheckRuleVO.HISTORY_LAST_MONTH;
import static cht.bss.externalcheck.vo.CheckRuleVO.HISTORY_LAST_THREE_MONTH_AVG;
import static cht.bss.externalcheck.vo.CheckRuleVO.HISTORY_LAST_YEAR;
import static cht.bss.externalcheck.vo.CheckRuleVO.LT;

import cht.bss.common.DateUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.common2.util.CommonUtil;
import cht.bss.externalcheck.dao.AutoCheckDAO;
import cht.bss.externalcheck.dao.DaoCreator;
import cht.bss.externalcheck.dao.LogDataDAO;
import cht.bss.externalcheck.dto.CheckRuleDTO;
import cht.bss.externalcheck.dto.CheckRuleDTO.ItemInfo;
import cht.bss.externalcheck.dto.CheckRuleDTO.RuleInfo;
import cht.bss.externalcheck.dto.CompareResultDTO;
import cht.bss.externalcheck.dto.SubjectInfoDTO;
import cht.bss.externalcheck.exception.ExternalCheckException;
import cht.bss.externalcheck.po.CSCheckResultPO;
import cht.bss.externalcheck.po.CSLogDataPO;
import cht.bss.externalcheck.util.CSLogUtil;
import cht.bss.externalcheck.vo.AutoCheckVO;
import cht.bss.externalcheck.vo.ReportFormVO;
import cht.bss.externalcheck.vo.ReportFormVO.ConfigSignal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

public class AutoCheckBO {

    /**
     * Passed to CSLogUtil.getMethodName so debug lines in searchItemName carry this class's name.
     */
    private static final String className = AutoCheckBO.class.getSimpleName();

    private String checkerName = ""; // 作業名稱
    private String resultId = ""; // 存入資料庫的結果代號，由作業名稱產生
    /**
     * billYm, cycle and date hold the run's billing context; runAutoCheck overwrites them and
     * every lookup and result row reads them.
     */
    private String billYm = "";
    private String cycle = "";
    private Date date = null;

    /**
     * Insertion order matters: lookups use only the first id, while reports join every id
     * collected so far in the run.
     */
    private LinkedHashSet<String> argsIdSet = new LinkedHashSet<>(); // 作業流程識別碼
    private LinkedHashSet<String> checkeeNameSet = new LinkedHashSet<>(); // 被檢查者，由規則檔決定

    /**
     * True only when no process id was given and billYm or date was; it makes
     * getSubjectListFromCurrent find process ids by billing time instead.
     */
    private boolean noArgsId = false; // 有指定argsId就為false
    /**
     * Index for the next insert into resultList; since only genCheckReport adds to the list and
     * increments this right after, it always equals the list size, so each insert appends.
     */
    private int resultNum = 0;
    private List<CSCheckResultPO> resultList = new ArrayList<>();
    private AutoCheckDAO autoCheckDAO = DaoCreator.create(AutoCheckDAO.class);
    private LogDataDAO logDataDAO = DaoCreator.create(LogDataDAO.class);
    private AutoCheckVO acVO = new AutoCheckVO();

    /**
     * With a process id, the billYm, cycle and date arguments are ignored and taken from that
     * process's last log record; without one, at least billYm or date must be given or
     * MISSING_PARAMS is thrown. Each result is saved through autoCheckDAO before the list is
     * returned.
     */
    public List<CSCheckResultPO> runAutoCheck(String argsId, String billYm, String cycle, String date, String checkerName, String configPath) throws Exception {

        LogUtil.debug(LogCategory.SYSTEM, "執行作業檢核 ({}):({}):({}):({}):({}):({})", argsId, billYm, cycle, date, checkerName, configPath);
        // 將可能需要複寫的值存入class變數裡
        if (CommonUtil.hasData(argsId)) {
            // An unknown process id fails the whole run with DB_NO_PROCESSID before any rule is
            // read.
            CSLogDataPO info = logDataDAO.getLastLogData(argsId);
            if (info == null) {
                throw new ExternalCheckException(ExternalCheckException.ECErrorCode.DB_NO_PROCESSID, argsId);
            }
            argsIdSet.add(argsId);
            this.billYm = info.getArgs_billym();
            this.cycle = info.getArgs_cycle();
            this.date = info.getArgs_date();

        } else {
            if (CommonUtil.hasData(billYm) || date != null) {
                noArgsId = true;
                this.billYm = billYm;
                this.cycle = cycle;
                // The date string is parsed with DateUtils.StringToDate using format code 5; a
                // null date stays null and is passed to the billing-time lookups as is.
                this.date = (date == null) ? null : DateUtils.StringToDate(date, 5);
            } else {
                throw new ExternalCheckException(ExternalCheckException.ECErrorCode.MISSING_PARAMS, null);
            }
        }
        this.checkerName = checkerName;
        this.resultId = acVO.genResultId(checkerName);
        CheckRuleDTO checkRulePO = CheckRuleBO.parseYamlFile(configPath);

        // Duplicate checkee names collapse in the LinkedHashSet, keeping first-seen order for the
        // joined checkee column.
        for (String checkee : checkRulePO.getOps_info().getCheckee()) {
            checkeeNameSet.add(checkee);
        }

        executeCheckLogic(checkRulePO);

        if (!resultList.isEmpty()) {
            for (CSCheckResultPO checkResultVO : resultList) {
                autoCheckDAO.saveCheckResult(checkResultVO);
            }
        }

        LogUtil.info(LogCategory.SYSTEM, "作業檢核結果總筆數：" + resultList.size(), new Object[0]);
        return resultList;
    }

    /**
     * Pure delegation to the DAO; no instance state is read or changed.
     */
    public List<CSCheckResultPO> getProcessIdList(String checkTaskId, String billYm, String cycle) {
        LogUtil.debug(LogCategory.SYSTEM, "查詢作業流程識別碼清單 ({}):({}):({})", checkTaskId, billYm, cycle);
        return autoCheckDAO.getProcessIdList(checkTaskId, billYm, cycle);
    }

    // 執行作業檢核邏輯
    private void executeCheckLogic(CheckRuleDTO checkRulePO) throws Exception {

        // Each loop item and data type pair gets its own check, so a rule with 2 loop items and 3
        // data types produces at least 6 results.
        for (RuleInfo ruleInfo : checkRulePO.getAuto_check()) {

            List<String> dataTypeList = ruleInfo.getData_type();
            List<String> loopItemList = acVO.setLoopList(ruleInfo);
            
            // 執行ruleInfo底下每個loop及資料類型的檢核
            for (String loopItem : loopItemList) {
                for (String dataType : dataTypeList) {
                    List<CSCheckResultPO> csCheckResultPOs = doCheckProcess(ruleInfo, loopItem, dataType);
                    // Runs after doCheckProcess because, without a process id, the checks add the
                    // ids they discover to argsIdSet, which genCheckReport joins into args_id.
                    genCheckReport(ruleInfo, csCheckResultPOs, loopItem, dataType);
                }
            }
        }
    }

    /**
     * Finds the distinct item names that match the first source item, in the current process and
     * optionally in past bill months, and returns each name as its own one-item source group
     * carrying the original tag and condition.
     */
    private List<List<ItemInfo>> searchItemName(ItemInfo sourceFirstItem, String ruleType, String dataType, String loopItem, boolean fuzzySearch, boolean pastItemIncluded) {

        List<CSLogDataPO> dataList = new ArrayList<>(); // 彙整當期及歷史資料的查詢結果
        // Without a process id this can be null when no earlier lookup in the run has added one;
        // the null is passed straight to getLogData.
        String processId = (argsIdSet.size() > 0) ? argsIdSet.iterator().next() : null;
        List<String> itemTag = acVO.replaceTagForLoop(sourceFirstItem.getTag(), loopItem);
        BigDecimal minValue = (sourceFirstItem.getCondition() == null) ? null : sourceFirstItem.getCondition().getMin();
        BigDecimal maxValue = (sourceFirstItem.getCondition() == null) ? null : sourceFirstItem.getCondition().getMax();

        LogUtil.debug(LogCategory.SYSTEM, "({}):(processId):({}):(itemName):({}):(fuzzySearch):({}):(pastItemIncluded):({})", CSLogUtil.getMethodName(className), processId, sourceFirstItem.getItemName(), fuzzySearch, pastItemIncluded);
        // Only the first character of the FUZZY_SEARCH signal is replaced, and every occurrence of
        // it, so the name can be used as an SQL LIKE pattern.
        String itemName = fuzzySearch ? sourceFirstItem.getItemName().replace(ConfigSignal.FUZZY_SEARCH.getName().charAt(0), '%') : sourceFirstItem.getItemName(); // 模糊比對符號換成SQL用的%符號
        LogUtil.debug(LogCategory.SYSTEM, "({}):(itemName-origin):({}):(fuzzySearch):({}):(itemName-replace):({})", CSLogUtil.getMethodName(className), sourceFirstItem.getItemName(), fuzzySearch, itemName);

        if (fuzzySearch) { // 用在模糊比對名稱 = 整期某些項次
            // The condition's min and max bounds are passed to the query only here and in the
            // history branch below; plain lookups elsewhere pass null.
            List<CSLogDataPO> tempCurrentList = logDataDAO.getLogData(null, processId, itemName, itemTag, dataType, minValue, maxValue);
            if (tempCurrentList != null) {
                dataList.addAll(tempCurrentList);
            }
        }

        if (pastItemIncluded) { // 用在模糊比對名稱 = 過去N個月/年 的整期某些項次
            int[] preAndAvgMonth = AutoCheckVO.getHistoryPreAndAvgMonth(ruleType);
            // The span is the product of the two values, so a pair of 1 and 3 scans bill months 1
            // to 3 back, one lookup per month.
            Integer pastMonths = preAndAvgMonth[0] * preAndAvgMonth[1];
            for (int i = 1; i <= pastMonths; i++) { // 往前逐月取帳務月份的歷史資料

                String preBillYm = AutoCheckVO.getPreBillYm(billYm, i);
                // Only the latest run for that past month is used; months with no run are skipped
                // without a placeholder.
                CSLogDataPO historyLatest = logDataDAO.getArgsIdAndValueAndRealNameByBillTime(preBillYm, cycle, date, itemName, itemTag, dataType);

                if (historyLatest != null) {
                    List<CSLogDataPO> tempHistoryList = logDataDAO.getLogData(null, historyLatest.getArgs_id(), itemName, itemTag, dataType, minValue, maxValue);
                    if (tempHistoryList != null) {
                        dataList.addAll(tempHistoryList);
                    }
                }
            }
        }

        // 把dataList裡 getData_itemName 為不同值的資料(比對點)各自存成一組itemInfo
        List<List<ItemInfo>> itemInfoLists = new ArrayList<>();
        // Deduplicates by data item name in first-seen order, so a name present in the current
        // month and in three past months still yields one group.
        LinkedHashSet<String> itemNameSet = new LinkedHashSet<>();
        for (CSLogDataPO csLogDataPO : dataList) {
            String itemNameTemp = csLogDataPO.getData_itemName();

            if (!itemNameSet.contains(itemNameTemp)) {
                itemNameSet.add(itemNameTemp);
                List<ItemInfo> temp = new ArrayList<>();
                temp.add(new ItemInfo(itemNameTemp, sourceFirstItem.getTag(), sourceFirstItem.getCondition()));
                itemInfoLists.add(temp);
            }
        }
        return itemInfoLists;
    }

    //執行作業檢核邏輯
    private List<CSCheckResultPO> doCheckProcess(RuleInfo ruleInfo, String loopItem, String dataType) throws Exception {
        LogUtil.debug(LogCategory.SYSTEM, "doCheckProcess ({}):({})", loopItem, dataType);
        //拆設定檔裡的items
        List<ItemInfo> souItemList = ruleInfo.getSources(); //source(單一)
        List<ItemInfo> tarItemList = ruleInfo.getTargets(); //target(單一)

        List<List<ItemInfo>> souItemLists = new ArrayList<>(); //[source1,source2,...] (资料比对点)
        boolean fuzzySearch = (ruleInfo.getFuzzy_search() == null) ? false : ruleInfo.getFuzzy_search();
        Boolean pastItemIncluded = (ruleInfo.getPastitem_included() == null) ? false : ruleInfo.getPastitem_included();

        // Searching happens only when fuzzy search or past items is enabled; otherwise the list is
        // empty and the configured sources are used as one group.
        List<List<ItemInfo>> tempItemLists = ((!fuzzySearch && !pastItemIncluded)) ? new ArrayList<List<ItemInfo>>() : searchItemName(ruleInfo.getSources().get(0), ruleInfo.getRule_type(), dataType, loopItem, fuzzySearch, pastItemIncluded);
        // A search that finds nothing also falls back to the configured sources, so a rule never
        // produces zero results.
        if (tempItemLists.size() != 0) {
            souItemLists = tempItemLists;
        } else {
            souItemLists.add(souItemList);
        }

        List<CSCheckResultPO> csCheckResultPOs = new ArrayList<>();
        for (List<ItemInfo> list : souItemLists) {
            //開始進行來源與目標的相關比較、加減乘除的動作
            CSCheckResultPO csCheckResultPO = checkCalculation(list, tarItemList, ruleInfo, loopItem, dataType);
            csCheckResultPOs.add(csCheckResultPO);
        }
        return csCheckResultPOs;
    }

    // 開始進行來源與目標的相關比較、加減乘除的動作
    private CSCheckResultPO checkCalculation(List<ItemInfo> souItemList, List<ItemInfo> tarItemList, RuleInfo ruleInfo, String loopItem, String dataType) throws Exception {

        // Matching below uses the lowercase type. getHistoryPreAndAvgMonth, getCheckType and
        // transCheckTypeInfo receive the type as configured.
        String ruleType = ruleInfo.getRule_type().toLowerCase();
        String threshold = ruleInfo.getThreshold();

        List<SubjectInfoDTO> souSubjectList = getSubjectListFromCurrent(loopItem, dataType, souItemList);
        List<SubjectInfoDTO> tarSubjectList = null;

        switch (ruleType) {
            case EQ:
            case GT:
            case LT:
                // 拿source跟target的原始資料做比較
                tarSubjectList = getSubjectListFromCurrent(loopItem, dataType, tarItemList);
                break;
            case HISTORY_LAST_MONTH:
            case HISTORY_LAST_YEAR:
            case HISTORY_LAST_THREE_MONTH_AVG:
                // 拿source的原始資料跟歷史資料比較，不使用設定檔的targets設定
                int[] preAndAvgMonth = AutoCheckVO.getHistoryPreAndAvgMonth(ruleInfo.getRule_type());
                // Only the first source item is looked up in history, whatever else the group
                // holds.
                tarSubjectList = getSubjectListForHistory(loopItem, dataType, souItemList, preAndAvgMonth[0], preAndAvgMonth[1]); // preAndAvgMonth[0]為往前月數，preAndAvgMonth[1]為平均的月數
                break;
            default:
                throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_INVAILD_RULETYPE, ruleType);
        }

        // 來源做加減乘除結果與目標資料值相等?
        // Only the six lowercase types handled in getOperationResult are valid here; the switch
        // above rejects any others.
        CSCheckResultPO crVO = getOperationResult(souSubjectList, tarSubjectList, ruleType, threshold);

        if (ruleType.equals(EQ) || ruleType.equals(GT) || ruleType.equals(LT)) { // 當期比較(=, >, <)：來源與目標分兩份檢核詳情
            crVO.setSource_detail(acVO.genCheckDetail(ruleType, souSubjectList, null));
            crVO.setTarget_detail(acVO.genCheckDetail(ruleType, tarSubjectList, null));
        } else {  // 與歷史資料比較：將SOURCE與TARGET資料比較基準顯示於同一檢核詳情
            crVO.setSource_detail(acVO.genCheckDetail(ruleType, souSubjectList, tarSubjectList));
        }

        // Names from unnamed rules use the source group's first item name, so a fuzzy search
        // yields a distinct name per matched item; genCheckReport replaces this when the rule has
        // a name.
        if (ruleInfo.getName() == null) {
            crVO.setCheck_name(souItemList.get(0).getItemName() + ConfigSignal.OTHER_COND_SPILIT.getName() + dataType);
        }

        return crVO;
    }

    // 使用args的原始點進去搜尋來源資料(source)，或是使用設定檔的資訊來搜尋比較基準(target)
    private List<SubjectInfoDTO> getSubjectListFromCurrent(String loopItem, String dataType, List<ItemInfo> itemInfoList) {

        LogUtil.debug(LogCategory.SYSTEM, "getSubjectListFromCurrent ({}):({})", loopItem, dataType);
        List<SubjectInfoDTO> subjectList = new ArrayList<>();

        for (ItemInfo itemInfo : itemInfoList) {

            List<CSLogDataPO> dataList = null;

            // 取出itemName的metadata, 使用此metadata搜尋資料值
            List<String> itemTag = acVO.replaceTagForLoop(itemInfo.getTag(), loopItem);
            String itemName = itemInfo.getItemName();
            String itemOperator = (itemInfo.getOperator() == null) ? "add" : itemInfo.getOperator(); // 運算符號，預設為加
            // A null flag means no combining, so multiple records stay separate subjects.
            Boolean autoCombineRealName = (itemInfo.getAuto_combine_realname() != null) ? itemInfo.getAuto_combine_realname().booleanValue() : false; // 是否自動合併多筆資料

            CSLogDataPO temp = null;

            if (AutoCheckVO.isNumeric(itemName)) { // 單純的數字，不用去資料庫抓了
                temp = new CSLogDataPO("數字", new BigDecimal(itemName)); // 文字標籤代表為「數字」
                dataList = new ArrayList<>();
                dataList.add(temp);
            } else if (noArgsId) { // 沒指定argsId：依帳務時間查出argsId後再取資料
                // Looks up the process of this billing time for the item, then remembers its id in
                // argsIdSet so reports list every process that fed the check.
                temp = logDataDAO.getArgsIdAndValueAndRealNameByBillTime(billYm, cycle, date, itemName, itemTag, dataType);
                if (temp != null) {
                    argsIdSet.add(temp.getArgs_id());
                    dataList = logDataDAO.getLogData(null, temp.getArgs_id(), itemName, itemTag, dataType, null, null);
                }
            } else { // 有指定argsId：使用第一個argsId取資料
                // Relies on argsIdSet holding the id that runAutoCheck added; only the first id is
                // used.
                dataList = logDataDAO.getLogData(null, argsIdSet.iterator().next(), itemName, itemTag, dataType, null, null);
            }

            // A null result covers both an unknown process for the billing time and a query with
            // no rows; an empty list, by contrast, adds no subject for this item.
            if (dataList == null) {
                // 查無資料時塞入只有itemName的空資料，由後續比較標記結果
                temp = new CSLogDataPO();
                temp.setData_itemName(itemName);
                dataList = new ArrayList<>(Collections.singletonList(temp));

            } else if (autoCombineRealName && dataList.size() > 1) { // 多筆資料時累加數值並合併檔名

                // Rows are summed as they come, so values 40 and 60 give one subject of 100 whose
                // real name is the shared part of both file names.
                BigDecimal sum = BigDecimal.ZERO;
                List<String> fileNames = new ArrayList<>();
                for (CSLogDataPO data : dataList) {
                    sum = sum.add(data.getData_value());
                    fileNames.add(data.getData_realName());
                }
                String renameString = AutoCheckVO.findCommonPart(fileNames);
                LogUtil.debug(LogCategory.BATCH, "autoCombineRealName - realName共通字串：({}),({})", renameString);
                temp = new CSLogDataPO();
                temp.setData_realName(renameString);
                temp.setData_value(sum);
                dataList = new ArrayList<>(Collections.singletonList(temp));
            }

            for (CSLogDataPO csLogDataPO : dataList) {
                SubjectInfoDTO subjectInfo = new SubjectInfoDTO(csLogDataPO, itemOperator);
                subjectList.add(subjectInfo);
            }
        }
        return subjectList;
    }

    // 取source的歷史資料，從往前preMonth個月起共取avgMonth個月，每月各為一筆比較基準
    private List<SubjectInfoDTO> getSubjectListForHistory(String loopItem, String dataType, List<ItemInfo> itemInfoList, int preMonth, int avgMonth) {
        LogUtil.debug(LogCategory.SYSTEM, "getSubjectListForHistory ({}):({}):({}):({})", loopItem, dataType, preMonth, avgMonth);
        List<SubjectInfoDTO> subjectList = new ArrayList<>();
        String itemName = itemInfoList.get(0).getItemName();
        List<String> itemTag = acVO.replaceTagForLoop(itemInfoList.get(0).getTag(), loopItem);

        for (int i = 0; i < avgMonth; i++) {

            // Offsets run from preMonth to preMonth + avgMonth − 1; with preMonth 1 and avgMonth 3
            // that is months 1, 2 and 3 back.
            String preBillYm = AutoCheckVO.getPreBillYm(billYm, preMonth + i);
            CSLogDataPO historyLatest = logDataDAO.getArgsIdAndValueAndRealNameByBillTime(preBillYm, cycle, date, itemName, itemTag, dataType);
            // The month is set before the lookup so a month with no run still yields a subject
            // that shows which bill month was missing.
            CSLogDataPO subject = new CSLogDataPO().setArgs_billym(preBillYm);
            if (historyLatest != null) {
                List<CSLogDataPO> dataList = logDataDAO.getLogData(null, historyLatest.getArgs_id(), itemName, itemTag, dataType, null, null);

                BigDecimal sum = BigDecimal.ZERO;
                for (CSLogDataPO data : dataList) {
                    sum = sum.add(data.getData_value());
                }
                // The name shows the first file plus the file count, since the sum may span
                // several files.
                String renameString = dataList.get(0).getData_realName() + "[...共" + dataList.size() + "個檔案]";
                subject.setData_realName(renameString);
                subject.setData_value(sum);
                LogUtil.debug(LogCategory.SYSTEM, "歷史檢核取值筆數 ({}):({}):({}):({}):({}):({})", historyLatest.getArgs_id(), historyLatest.getArgs_billym(), historyLatest.getArgs_cycle(), historyLatest.getArgs_date(), renameString, sum);
            }

            SubjectInfoDTO subjectInfo = new SubjectInfoDTO(subject, null);
            subjectList.add(subjectInfo);
        }
        return subjectList;
    }

    // 來源做加減乘除結果與目標資料值比較
    public CSCheckResultPO getOperationResult(List<SubjectInfoDTO> sourceList, List<SubjectInfoDTO> targetList, String operation, String threshold) throws ParseException {

        CSCheckResultPO crVO = new CSCheckResultPO();

        // Without a threshold the ratio is zero, so a history check passes only when the rounded
        // change is exactly zero.
        BigDecimal thresholdRatio = (threshold == null) ? BigDecimal.ZERO : AutoCheckVO.doPercentStringToBigDecimal(threshold);
        BigDecimal sourceTotal = acVO.performCalculations(sourceList);
        BigDecimal targetTotal = acVO.performCalculations(targetList);

        CompareResultDTO compareResultPO = null;

        switch (operation) {
            case EQ:  // 來源等於目標
                compareResultPO = compareValueForCurrent(sourceTotal, targetTotal, 0);
                break;
            case GT:  // 來源大於目標
                compareResultPO = compareValueForCurrent(sourceTotal, targetTotal, 1);
                break;
            case LT:  // 來源小於目標
                compareResultPO = compareValueForCurrent(sourceTotal, targetTotal, -1);
                break;
            case HISTORY_LAST_MONTH:
            case HISTORY_LAST_YEAR:
                // Last-month and last-year compare against a single month, so the divisor is 1;
                // the three-month average divides by 3.
                compareResultPO = compareValueForHistory(sourceTotal, targetTotal, thresholdRatio, 1);
                break;
            case HISTORY_LAST_THREE_MONTH_AVG:
                compareResultPO = compareValueForHistory(sourceTotal, targetTotal, thresholdRatio, 3);
                break;
        }

        // A missing total is stored as the text na rather than left null.
        String sourceTotalString = (compareResultPO.getSourceValue() == null) ? "na" : compareResultPO.getSourceValue().toString();
        String targetTotalString = (compareResultPO.getTargetValue() == null) ? "na" : compareResultPO.getTargetValue().toString();
        crVO.setSource_value(sourceTotalString);
        crVO.setTarget_value(targetTotalString);
        crVO.setCheck_result_boolean(compareResultPO.getCheckResultBoolean());
        crVO.setCheck_result(compareResultPO.getCheckResult());
        crVO.setHistory_ration(compareResultPO.getHistoryRation());

        return crVO;
    }

    // 來源作加法結果與目標資料值是否大於或小於或等於?
    private CompareResultDTO compareValueForCurrent(BigDecimal sourceTotal, BigDecimal targetTotal, int expectedResult) {
        CompareResultDTO compareResultPO = null;

        if (sourceTotal != null && targetTotal != null) {
            boolean result = (sourceTotal.compareTo(targetTotal) == expectedResult);
            compareResultPO = new CompareResultDTO(sourceTotal, targetTotal, result, String.valueOf(result), null);
        } else {//考慮如果沒有找到相關的資料
            // If either side has no total, the check fails with result text na instead of
            // comparing.
            compareResultPO = new CompareResultDTO(sourceTotal, targetTotal, false, "na", null);
        }

        return compareResultPO;

    }

    // 來源與歷史平均值比較，變動比例未超過門檻即通過
    private CompareResultDTO compareValueForHistory(BigDecimal sourceTotal, BigDecimal targetTotal, BigDecimal thresholdRatio, int avgMonths) throws ParseException {
        CompareResultDTO compareResultPO = null;
        // The average is rounded to two decimals half-up; a total of 300 over 3 months gives
        // 100.00.
        BigDecimal targetAvg = (targetTotal == null) ? null : (targetTotal.divide(new BigDecimal(avgMonths), 2, RoundingMode.HALF_UP));
        if (sourceTotal != null && targetTotal != null) {
            // A zero average would make the ratio divide by zero, so it is handled first: zero
            // against zero passes with ratio 0, anything else fails with result text zero.
            if (targetAvg.compareTo(BigDecimal.ZERO) == 0) {  // 歷史平均為0，無法計算變動比例
                if (sourceTotal.compareTo(BigDecimal.ZERO) == 0) {
                    compareResultPO = new CompareResultDTO(sourceTotal, targetAvg, true, "true", "0"); // source也為0
                } else {
                    compareResultPO = new CompareResultDTO(sourceTotal, targetAvg, false, "zero", "na"); // source不為0
                }
            } else {
                // The ratio is also rounded to two decimals, so source 112 against average 100.00
                // gives 0.12, and source 110.4 gives 0.10.
                BigDecimal ration = sourceTotal.subtract(targetAvg).divide(targetAvg, 2, RoundingMode.HALF_UP); // 相對歷史平均的變動比例
                // Inclusive limit: with a threshold that converts to 0.10, a rounded change of
                // 0.10 passes and 0.12 fails, in either direction.
                boolean result = (thresholdRatio.compareTo(ration.abs()) >= 0); // 變動比例絕對值不超過threshold就是對的
                compareResultPO = new CompareResultDTO(sourceTotal, targetAvg, result, String.valueOf(result), AutoCheckVO.doPercentBigDecimalToString(ration));
            }
        } else {
            compareResultPO = new CompareResultDTO(sourceTotal, targetAvg, false, "na", "na");
        }

        return compareResultPO;

    }

    /**
     * Fills the run context into each result and appends it; it overwrites check_name from
     * checkCalculation when the rule has a name.
     */
    private void genCheckReport(RuleInfo ruleInfo, List<CSCheckResultPO> csCheckResultPOs, String loopItem, String dataType) { // 儲存檢核結果
        // An empty loop item adds nothing, so names read rule name, separator, data type;
        // otherwise the loop item sits between them.
        String loopString = (loopItem.isEmpty()) ? "" : ConfigSignal.OTHER_COND_SPILIT.getName() + loopItem;
        String separatorChar = ReportFormVO.ConfigSignal.COND_SPILIT.getName();

        for (CSCheckResultPO csCheckResultPO : csCheckResultPOs) {
            csCheckResultPO.setResult_id(resultId);
            csCheckResultPO.setChecker(checkerName);
            if (checkeeNameSet.isEmpty()) { // 設定檔沒設checkee就預設拿作業名稱當checkee
                csCheckResultPO.setCheckee(checkerName);
            } else {
                csCheckResultPO.setCheckee(String.join(separatorChar, checkeeNameSet));
            }
            if (argsIdSet.isEmpty()) { // 沒有argsId時以resultId代替
                csCheckResultPO.setArgs_id(resultId);
            } else {
                // Joins every process id collected so far in the run, including ids found by
                // earlier rules.
                csCheckResultPO.setArgs_id(String.join(separatorChar, argsIdSet));
            }
            csCheckResultPO.setArgs_billym(billYm);
            csCheckResultPO.setArgs_cycle(cycle);
            csCheckResultPO.setArgs_date(date);
            if (ruleInfo.getName() != null) { // 規則有名稱時以規則名稱作為checkName
                csCheckResultPO.setCheck_name(ruleInfo.getName() + loopString + ConfigSignal.OTHER_COND_SPILIT.getName() + dataType);
            }
            // Results are converted by acVO.transCheckResult from the raw texts that the compare
            // methods set (true, false, na or zero).
            csCheckResultPO.setCheck_result(acVO.transCheckResult(csCheckResultPO.getCheck_result()));
            // Both type columns are derived from the rule type as configured, not from the
            // lowercased form used for matching.
            csCheckResultPO.setCheck_type(acVO.getCheckType(ruleInfo.getRule_type()));
            csCheckResultPO.setHistory_type(acVO.transCheckTypeInfo(ruleInfo.getRule_type())); // CheckType & HistoryType皆由RuleType轉換而來
            csCheckResultPO.setHistory_threshold(ruleInfo.getThreshold());

            // Each result gets its own timestamp at report time, so rows of one run may differ
            // slightly.
            csCheckResultPO.setCreate_time(DateUtils.toSqlTimestamp(DateUtils.getCurrentDate()));
            resultList.add(resultNum, csCheckResultPO);
            resultNum++;
        }
    }

    // getCheckResult()為拿來查詢作業檢核執行結果用
    public List<CSCheckResultPO> getCheckResult(String checkTaskId, String taskId, String processId, String checkName) {
        // This local resultId is looked up from the three ids and shadows the field; the
        // instance's run state is not used.
        String resultId = autoCheckDAO.getCheckResultId(checkTaskId, taskId, processId);
        return autoCheckDAO.getCheckResult(resultId, checkName);
    }

}
