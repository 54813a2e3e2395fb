/*
 * Lower-case string constants matched by the switches in AutoCheckVO, plus enums whose constant
 * names are the upper-case forms of those strings, so uppercasing and valueOf map one to the
 * other. Each rule enum carries a Chinese display name.
 */
package cht.bss.externalcheck.vo;

/**
 * <pre>
 * 檢核規則固定值
 * </pre>
 */
public class CheckRuleVO {

  public enum DataType {
    CNT, AMT, SIZE, LENGTH
  }

  //for history check main type
  public static final String HISTORY_LAST_MONTH = "history_last_month";
  public static final String HISTORY_LAST_YEAR = "history_last_year";
  public static final String HISTORY_LAST_THREE_MONTH_AVG = "history_last_three_month_avg";

  /**
   * Only list elements equal to this whole text are replaced, including the spaces inside the
   * braces.
   */
  public static final String TAG_REPLACE_CHAR = "{{ item }}";

  public enum CurrentRuleType {
    EQ("相等比對"), GT("大於比對"), LT("小於比對");
    private String name;

    CurrentRuleType(String displayName) {
      this.name = displayName;
    }

    public String getName() {
      return name;
    }

  }


  public enum HistoryRuleType {
    HISTORY_LAST_MONTH("前1個月同週期"),
    HISTORY_LAST_YEAR("前1個年同週期"),
    HISTORY_LAST_THREE_MONTH_AVG("前3個月同週期平均");
    private String name;

    HistoryRuleType(String displayName) {
      this.name = displayName;
    }

    public String getName() {
      return name;
    }
  }

  //for var: current
  public static final String EQ = "eq";
  public static final String GT = "gt";
  public static final String LT = "lt";

  /**
   * operatorStr is the code compared against configured operators, and symbol is the character
   * shown in detail text.
   */
  public enum Operator {
    ADD("add", "+"), SUB("sub", "-"), MUL("mul", "*"), DIV("div", "/");
    private String operatorStr;
    private String symbol;

    Operator(String op, String sym) {
      this.operatorStr = op;
      this.symbol = sym;
    }

    public String getOperatorStr() {
      return operatorStr;
    }

    public String getSymbol() {
      return symbol;
    }
  }

}
