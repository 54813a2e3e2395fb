/*
 * Supports configured data checks: transRuleType and getCheckType map rule-type strings onto the
 * CheckRuleVO enums and the two main types. performCalculations combines SubjectInfoDTO values,
 * and genCheckDetail builds the readable detail text for the current or history case, always cut
 * by truncateStringToVarchar2Limit. getPreBillYm and getHistoryPreAndAvgMonth handle bill-month
 * arithmetic, the percent helpers convert between "15%" text and BigDecimal, and getSummaryData
 * folds per-type log rows into one summary per name. The only shared state is the static column
 * limit, read once when the class loads; instance methods keep no fields.
 */
package cht.bss.externalcheck.vo;

import static cht.bss.externalcheck.exception.ExternalCheckException.ECErrorCode.CONFIG_INVAILD_RULETYPE;
import static cht.bss.externalcheck.vo.CheckRuleVO.EQ;
import static cht.bss.externalcheck.vo.CheckRuleVO.GT;
import static cht.bss.externalcheck.vo.CheckRuleVO.HISTORY_LAST_MONTH;
import static cht.bss.externalcheck.vo.CheckRuleVO.HISTORY_LAST_THREE_MONTH_AVG;
import static cht.bss.externalcheck.vo.CheckRuleVO.HISTORY_LAST_YEAR;
import static cht.bss.externalcheck.vo.CheckRuleVO.LT;
import static cht.bss.externalcheck.vo.CheckRuleVO.TAG_REPLACE_CHAR;

import cht.bss.common.DateUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.externalcheck.dto.CheckRuleDTO;
import cht.bss.externalcheck.dto.SubjectInfoDTO;
import cht.bss.externalcheck.exception.ExternalCheckException;
import cht.bss.externalcheck.po.CSLogDataPO;
import cht.bss.externalcheck.po.CSLogDataSummaryPO;
import cht.bss.externalcheck.util.CSDbUtil;
import cht.bss.externalcheck.vo.CheckRuleVO.CurrentRuleType;
import cht.bss.externalcheck.vo.CheckRuleVO.DataType;
import cht.bss.externalcheck.vo.CheckRuleVO.HistoryRuleType;
import cht.bss.externalcheck.vo.CheckRuleVO.Operator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoCheckVO {
  /**
   * Maximum detail length in Java chars, fetched from CSDbUtil once at class initialization and
   * applied to every generated detail string.
   */
  private static int oracleVarchar2Limit = CSDbUtil.getTableResultCheckDetailSize();
  /**
   * The SQL LIKE wildcard character, for building fuzzy queries.
   */
  public static final char fuzzySearchSignalForDB = '%';

  /**
   * Lower-case main check types; getCheckType returns these names.
   */
  public enum CheckMainType {
    CURRENT("current"),
    HISTORY("history");
    private String name;

    CheckMainType(String n) {
      this.name = n;
    }

    public String getName() {
      return name;
    }
  }

  /**
   * Uppercases the input, so "gt" and "GT" both resolve, then tries CurrentRuleType before
   * HistoryRuleType, e.g. "history_last_year" gives HistoryRuleType.HISTORY_LAST_YEAR. A string
   * matching neither is logged and rethrown as ExternalCheckException with
   * CONFIG_INVAILD_RULETYPE; a null input fails at toUpperCase. Callers must tell the two enum
   * types apart with instanceof.
   */
  public static Object transRuleType(String ruleTypeString) {
    Object ruleTypeEnum = null;
    String ruleTypeStringUpperCase = ruleTypeString.toUpperCase();

    try {
      ruleTypeEnum = CurrentRuleType.valueOf(ruleTypeStringUpperCase);
    } catch (IllegalArgumentException e1) {
      // ruleType不是 CurrentRuleType enum, 再試試 HistoryRuleType
      try {
        ruleTypeEnum = HistoryRuleType.valueOf(ruleTypeStringUpperCase);
      } catch (IllegalArgumentException e2) {
        LogUtil.warn(LogCategory.SYSTEM, "ruleType輸入異常: " + ruleTypeString);
        throw new ExternalCheckException(CONFIG_INVAILD_RULETYPE, ruleTypeString);
      }
    }
    return ruleTypeEnum;
  }

  /**
   * Dispatches on the raw lower-case rule string: history rules use both lists, current rules only
   * listA, and any other string yields an empty detail rather than an error.
   */
  public String genCheckDetail(String ruleType, List<SubjectInfoDTO> listA, List<SubjectInfoDTO> listB) {
    String detail;
    switch (ruleType) {
      case HISTORY_LAST_MONTH:
      case HISTORY_LAST_YEAR:
      case HISTORY_LAST_THREE_MONTH_AVG:
        detail = genCheckDetailForHistory(listA, listB);
        break;
      case EQ:
      case GT:
      case LT:
        detail = genCheckDetailForCurrent(listA);
        break;
      default:
        detail = "";
        break;
    }
    return detail;
  }

  /**
   * Joins the subjects in order as name(value), with each later subject's operator symbol placed
   * before it. The first subject's operator is never shown, and later operators must be non-null
   * because transOperatorSymbol switches on them.
   */
  public String genCheckDetailForCurrent(List<SubjectInfoDTO> subjectList) {
    String[] info;
    StringBuilder detail = new StringBuilder();

    int i = 1;
    for (SubjectInfoDTO logInfoA : subjectList) {
      CSLogDataPO subject = logInfoA.getSubject();
      String operator = i == 1 ? null : transOperatorSymbol(logInfoA.getOperator());

      if (i != 1) {
        detail.append(String.format(" %s ", operator));
      }

      // A present value is labelled with data_realName; a missing one falls back to data_itemName
      // with the 無資料 marker.
      if (subject.getData_value() != null) {
        info = new String[] {subject.getData_realName(), subject.getData_value().toString()};
      } else {
        info = new String[] {subject.getData_itemName(), "無資料"};
      }

      // {2560(50) + 1280(無資料)}
      detail.append(String.format("%s(%s)", info[0], info[1]));
      i++;
    }
    return truncateStringToVarchar2Limit(detail.toString());
  }

  /**
   * listA must hold at least one entry, and only its first is used as this month's value. With
   * this month X(50) and history 11212(40) and 11211(60), the result is "{X(50) - 歷史[11212(40) +
   * 11211(60)] / 2} / 歷史平均(50.00)".
   */
  public String genCheckDetailForHistory(List<SubjectInfoDTO> listA, List<SubjectInfoDTO> listB) {
    StringBuilder detail = new StringBuilder();
    // A只會有一筆當月資料
    CSLogDataPO subject = listA.get(0).getSubject();
    String[] thisMonthInfo;

    if (subject.getData_value() != null) {
      thisMonthInfo = new String[] {subject.getData_realName(), subject.getData_value().toString()};
    } else {
      thisMonthInfo = new String[] {subject.getData_itemName(), "無資料"};
    }

    // {名稱(值) - 歷史[年月(值) + 年月(值)] / 筆數} / 歷史平均(值)
    detail.append(String.format("{%s(%s) - 歷史[", thisMonthInfo[0], thisMonthInfo[1]));

    BigDecimal sum = BigDecimal.ZERO;
    int i = 1;

    // Set once any history value is null; this suppresses the average even though sum keeps adding
    // the other values.
    boolean hasNoDataFlag = false;

    // History_1 + History_2....
    for (SubjectInfoDTO logInfoB : listB) {
      CSLogDataPO subjectHistory = logInfoB.getSubject();
      String dataValue;

      if (subjectHistory.getData_value() != null) {
        sum = sum.add(subjectHistory.getData_value());
        dataValue = subjectHistory.getData_value().toString();
      } else {
        hasNoDataFlag = true;
        dataValue = "無資料";
      }

      detail.append(String.format("%s(%s)", subjectHistory.getArgs_billym(), dataValue));

      // The closing text is written while handling the last entry, so separator and closing text
      // never both follow one entry.
      if (i != listB.size()) {
        detail.append(String.format(" %s ", Operator.ADD.getSymbol()));
      } else {
        if (listB.size() == 1) {
          // 只有一筆歷史資料時直接列出該筆
          detail.append(String.format("]} / 歷史[%s(%s)]", subjectHistory.getArgs_billym(), dataValue));
        } else {
          if (!hasNoDataFlag) {
            // Average at two decimals, HALF_UP: values 10, 20 and 25 give 55 / 3 = 18.33.
            BigDecimal avg = sum.divide(new BigDecimal(listB.size()), 2, RoundingMode.HALF_UP);
            detail.append(String.format("] / %s} / 歷史平均(%s)", listB.size(), avg));
          } else {
            // 有任一筆無資料時無法計算平均
            detail.append(String.format("] / %s} / 歷史平均(無資料)", listB.size()));
          }
        }
      }
      i++;
    }
    return truncateStringToVarchar2Limit(detail.toString());
  }

  public String genResultId(String checkerName) {
    return checkerName + "_" + DateUtils.getCurrentDate(4);
  }

  /**
   * Same grouping as genCheckDetail; an unknown rule string yields "" instead of throwing.
   */
  public String getCheckType(String ruleType) {
    String checkType = "";
    switch (ruleType) {
      case HISTORY_LAST_MONTH:
      case HISTORY_LAST_YEAR:
      case HISTORY_LAST_THREE_MONTH_AVG:
        checkType = CheckMainType.HISTORY.getName();
        break;
      case EQ:
      case GT:
      case LT:
        checkType = CheckMainType.CURRENT.getName();
        break;
    }
    return checkType;
  }

  /**
   * Maps outcome codes "true", "false", "na" and "zero" to Chinese labels; any other code returns
   * null, and a null code throws from the switch.
   */
  public String transCheckResult(String checkResult) {
    String checkResultString = null;
    switch (checkResult) {
      case "true":
        checkResultString = "通過";
        break;
      case "false":
        checkResultString = "不通過";
        break;
      case "na":
        checkResultString = "檢核異常(缺少資料)";
        break;
      case "zero":
        checkResultString = "檢核異常(無法計算差異比例，分母為0)";
        break;
    }
    return checkResultString;
  }

  /**
   * Returns the Chinese display name, e.g. "gt" gives 大於比對; invalid strings throw through
   * transRuleType.
   */
  public String transCheckTypeInfo(String checkTypeInfo) {
    Object ruleTypeEnum = transRuleType(checkTypeInfo);
    String checkTypeInfoString;
    if (ruleTypeEnum instanceof CurrentRuleType) {
      CurrentRuleType currentRuleType = (CurrentRuleType) ruleTypeEnum;
      checkTypeInfoString = currentRuleType.getName();
    } else {
      HistoryRuleType historyRuleType = (HistoryRuleType) ruleTypeEnum;
      checkTypeInfoString = historyRuleType.getName();
    }
    return checkTypeInfoString;
  }

  /**
   * Builds a new list in which each element exactly equal to TAG_REPLACE_CHAR becomes loopItem,
   * e.g. ["a", "{{ item }}"] with "X" gives ["a", "X"]; elements that merely contain the tag are
   * copied unchanged. A null tagList gives an empty list.
   */
  public List<String> replaceTagForLoop(List<String> tagList, String loopItem) {
    List<String> tagListReplace = new ArrayList<>();
    if (tagList != null) {
      for (int i = 0; i < tagList.size(); i++) {
        if (tagList.get(i).equals(TAG_REPLACE_CHAR)) {
          // Index i always equals the new list's current size, so add(i, ...) appends and keeps
          // the order.
          tagListReplace.add(i, loopItem);
          LogUtil.debug(LogCategory.SYSTEM, "replaceTagForLoop: " + tagList.get(i));
        } else {
          tagListReplace.add(i, tagList.get(i));
        }
      }
    }
    return tagListReplace;
  }

  /**
   * billYm is a Republic of China year-month whose first three characters are the year and the
   * rest the month. The year gets 1911 added, the YearMonth steps back preMonth months and is
   * converted back with a two-digit month, e.g. "11301" with 1 gives 2024-01, then 2023-12, then
   * "11212". A month outside 1 to 12 makes YearMonth.of throw.
   */
  public static String getPreBillYm(String billYm, int preMonth) {
    // 從字串中提取年份和月份
    String inputYearROC = billYm.substring(0, 3); // 提取年份部分
    String inputMonth = billYm.substring(3); // 提取月份部分

    // 將民國年轉換成西元年
    int inputYear = Integer.parseInt(inputYearROC) + 1911;

    // 將年和月轉換為YearMonth物件
    YearMonth inputYearMonth = YearMonth.of(inputYear, Integer.parseInt(inputMonth));

    // 回推指定的月數
    YearMonth previousYearMonth = inputYearMonth.minusMonths(preMonth);

    // 取得回推後的年份和月份
    String previousYearROC = String.valueOf(previousYearMonth.getYear() - 1911);
    String previousMonth = String.format("%02d", previousYearMonth.getMonthValue());

    LogUtil.debug(LogCategory.SYSTEM, "輸入年月：" + inputYearROC + inputMonth + "; 回推年月："
        + previousYearROC + previousMonth);

    return previousYearROC + previousMonth;
  }


  /**
   * Returns a fixed pair per rule: {0, 0} for current rules, {1, 1} for last month, {12, 1} for
   * last year and {1, 3} for the three-month average; unknown strings throw
   * ExternalCheckException.
   */
  public static int[] getHistoryPreAndAvgMonth(String ruleType) {
    switch (ruleType) {
      case EQ:
      case GT:
      case LT:
        return new int[] {0, 0};
      case HISTORY_LAST_MONTH:
        return new int[] {1, 1};
      case HISTORY_LAST_YEAR:
        return new int[] {12, 1};
      case HISTORY_LAST_THREE_MONTH_AVG:
        return new int[] {1, 3};
      default:
        throw new ExternalCheckException(CONFIG_INVAILD_RULETYPE, ruleType);
    }
  }

  /**
   * With no loop configured a single empty string is returned, so a loop over the result still
   * runs exactly once.
   */
  public List<String> setLoopList(CheckRuleDTO.RuleInfo rule) {
    List<String> loopList = rule.getLoop();
    if (loopList == null) {
      // create dummyTag if Config doesn't assign {{ tag }}
      loopList = new ArrayList<>();
      loopList.add("");
    }
    return loopList;
  }


  /**
   * Folds values from zero: "sub" subtracts and every other operator, including null, "mul" and
   * "div", adds, e.g. 10 (add) then 3 (sub) gives 7. The first item's operator is applied too, so
   * a leading "sub" negates it. Any null value makes the whole result null.
   */
  public BigDecimal performCalculations(List<SubjectInfoDTO> list) {
    BigDecimal total = BigDecimal.ZERO;

    for (SubjectInfoDTO item : list) {
      if (item.getSubject().getData_value() == null) {
        total = null;
        break;
      }

      String operator = item.getOperator();
      if (operator != null && operator.equals(Operator.SUB.getOperatorStr())) {
        total = total.subtract(item.getSubject().getData_value());
      } else {
        total = total.add(item.getSubject().getData_value());
      }
    }
    return total;
  }

  /**
   * Unknown codes fall back to "+", while a null code throws from the switch.
   */
  public String transOperatorSymbol(String operator) {
    String symbol;
    switch (operator) {
      case "add":
        symbol = Operator.ADD.getSymbol();
        break;
      case "sub":
        symbol = Operator.SUB.getSymbol();
        break;
      case "mul":
        symbol = Operator.MUL.getSymbol();
        break;
      case "div":
        symbol = Operator.DIV.getSymbol();
        break;
      default:
        symbol = Operator.ADD.getSymbol();
        break;
    }
    return symbol;
  }

  /**
   * Strips every "%" and divides by 100 at scale 2, HALF_UP: "15%" gives 0.15 and "12.345%" gives
   * 0.12. Text that is not a number after stripping throws NumberFormatException.
   */
  public static BigDecimal doPercentStringToBigDecimal(String percent) throws ParseException {
    BigDecimal percentage = new BigDecimal(percent.replace("%", ""));
    BigDecimal decimal = percentage.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);

    LogUtil.debug(LogCategory.SYSTEM, "百分比轉換成BigDecimal： " + percent + " : " + decimal);
    return decimal;
  }

  /**
   * The default-locale percent format multiplies by 100 and by default keeps no fraction digits,
   * rounding half-even: 0.15 gives "15%", 0.125 gives "12%", and 12.5 gives "1250%" since grouping
   * is off.
   */
  public static String doPercentBigDecimalToString(BigDecimal percent) throws ParseException {
    NumberFormat percentFormat = NumberFormat.getPercentInstance();
    percentFormat.setGroupingUsed(false);
    String result = percentFormat.format(percent);
    LogUtil.debug(LogCategory.SYSTEM, "百分比轉換成字串： " + percent + " : " + result);
    return result;
  }

  /**
   * True for any text BigDecimal parses, including signs and exponents such as "-1.5E3", but not
   * text with surrounding spaces; null throws.
   */
  public static boolean isNumeric(String value) {
    try {
      new BigDecimal(value);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * Longer text keeps its first limit − 20 chars and gains an eleven-char marker, so the result is
   * limit − 9 chars, e.g. 1991 for a limit of 2000.
   */
  public static String truncateStringToVarchar2Limit(String detail) {
    if (detail.length() > oracleVarchar2Limit) {
      return detail.substring(0, oracleVarchar2Limit - 20) + "...字數過長後面省略";
    }
    return detail;
  }

  /**
   * Groups rows by data_realName: the first row for a name creates the summary and supplies all
   * its shared fields, and each row then sets only the field matching its data_type, so a later
   * row of the same type overwrites the earlier value. Rows (X, CNT, 5) and (X, AMT, 100) give one
   * summary with cnt 5 and amt 100. An unknown data_type throws from DataType.valueOf, and output
   * order follows the HashMap.
   */
  public static List<CSLogDataSummaryPO> getSummaryData(List<CSLogDataPO> csLogDataPOList) {
    Map<String, CSLogDataSummaryPO> map = new HashMap<>();

    for (CSLogDataPO csLogDataPO : csLogDataPOList) {
      String realName = csLogDataPO.getData_realName();
      DataType type = DataType.valueOf(csLogDataPO.getData_type());

      CSLogDataSummaryPO csLogDataSummaryPO = null;
      switch (type) {
        case CNT:
          if (!map.containsKey(realName)) {
            csLogDataSummaryPO = new CSLogDataSummaryPO(csLogDataPO.getArgs_id(), csLogDataPO
                .getArgs_opruser(), csLogDataPO.getArgs_billym(), csLogDataPO.getArgs_cycle(),
                csLogDataPO.getArgs_date(), csLogDataPO.getProg_name(), csLogDataPO
                    .getProcess_start(), csLogDataPO.getProcess_end(), csLogDataPO.getData_realName(),
                csLogDataPO.getData_itemName(), csLogDataPO.getData_note(), csLogDataPO
                    .getProcess_result(), csLogDataPO.getData_key());
            csLogDataSummaryPO.setCnt(csLogDataPO.getData_value());
            map.put(csLogDataPO.getData_realName(), csLogDataSummaryPO);
          } else {
            csLogDataSummaryPO = map.get(realName);
            csLogDataSummaryPO.setCnt(csLogDataPO.getData_value());
          }
          break;

        case AMT:
          if (!map.containsKey(realName)) {
            csLogDataSummaryPO = new CSLogDataSummaryPO(csLogDataPO.getArgs_id(), csLogDataPO
                .getArgs_opruser(), csLogDataPO.getArgs_billym(), csLogDataPO.getArgs_cycle(),
                csLogDataPO.getArgs_date(), csLogDataPO.getProg_name(), csLogDataPO
                    .getProcess_start(), csLogDataPO.getProcess_end(), csLogDataPO.getData_realName(),
                csLogDataPO.getData_itemName(), csLogDataPO.getData_note(), csLogDataPO
                    .getProcess_result(), csLogDataPO.getData_key());
            csLogDataSummaryPO.setAmt(csLogDataPO.getData_value());
            map.put(csLogDataPO.getData_realName(), csLogDataSummaryPO);
          } else {
            csLogDataSummaryPO = map.get(realName);
            csLogDataSummaryPO.setAmt(csLogDataPO.getData_value());
          }
          break;

        case SIZE:
          if (!map.containsKey(realName)) {
            csLogDataSummaryPO = new CSLogDataSummaryPO(csLogDataPO.getArgs_id(), csLogDataPO
                .getArgs_opruser(), csLogDataPO.getArgs_billym(), csLogDataPO.getArgs_cycle(),
                csLogDataPO.getArgs_date(), csLogDataPO.getProg_name(), csLogDataPO
                    .getProcess_start(), csLogDataPO.getProcess_end(), csLogDataPO.getData_realName(),
                csLogDataPO.getData_itemName(), csLogDataPO.getData_note(), csLogDataPO
                    .getProcess_result(), csLogDataPO.getData_key());
            csLogDataSummaryPO.setSize(csLogDataPO.getData_value());
            map.put(csLogDataPO.getData_realName(), csLogDataSummaryPO);
          } else {
            csLogDataSummaryPO = map.get(realName);
            csLogDataSummaryPO.setSize(csLogDataPO.getData_value());
          }
          break;

        case LENGTH:
          if (!map.containsKey(realName)) {
            csLogDataSummaryPO = new CSLogDataSummaryPO(csLogDataPO.getArgs_id(), csLogDataPO
                .getArgs_opruser(), csLogDataPO.getArgs_billym(), csLogDataPO.getArgs_cycle(),
                csLogDataPO.getArgs_date(), csLogDataPO.getProg_name(), csLogDataPO
                    .getProcess_start(), csLogDataPO.getProcess_end(), csLogDataPO.getData_realName(),
                csLogDataPO.getData_itemName(), csLogDataPO.getData_note(), csLogDataPO
                    .getProcess_result(), csLogDataPO.getData_key());
            csLogDataSummaryPO.setLength(csLogDataPO.getData_value());
            map.put(csLogDataPO.getData_realName(), csLogDataSummaryPO);
          } else {
            csLogDataSummaryPO = map.get(realName);
            csLogDataSummaryPO.setLength(csLogDataPO.getData_value());
          }
          break;
      }
    }
    return new ArrayList<>(map.values());
  }


  /**
   * Shortens the first string from the front until every string ends with it, giving the longest
   * shared suffix, then strips edge punctuation, e.g. "a_log.txt" and "b_log.txt" give "_log.txt"
   * and then "log.txt". An empty list gives "".
   */
  public static String findCommonPart(List<String> list) {
    if (list.isEmpty()) {
      return "";
    }

    LogUtil.debug(LogCategory.BATCH, "findCommonPart-僅提供後綴共通字串功能");
    // 找出後綴共通部分
    String suffix = list.get(0);

    for (String s : list) {
      while (!s.endsWith(suffix)) {
        suffix = suffix.substring(1);
        LogUtil.debug(LogCategory.BATCH, "字串 vs 後綴共通部分：({}),({})", s,suffix);
      }
    }
    return removePunctuationAtEdges(suffix);
  }

  public static String removePunctuationAtEdges(String str) {
    // \p{Punct} covers ASCII punctuation only, so full-width marks such as "，" stay.
    return str.replaceAll("^[\\p{Punct}]+|[\\p{Punct}]+$", "");
  }

}
