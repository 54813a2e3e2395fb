/*
 * Validates and converts named request parameters for the service's HTTP handlers, and builds
 * Vert.x JsonObject values from key=value tokens or from parallel arrays. Callers put raw strings
 * into a JsonObject, through formatJsonObject or otherwise. They then call get, getString or
 * getInt with a Param constant. get checks that the key is present and hands the string to that
 * constant's validateAndGet, which returns a typed value or throws. The nested SubUrl,
 * InputExeCommand and InputCheckType enums only map constants to fixed strings, while getClientIp
 * and getClaims read from the Vert.x RoutingContext.
 */
package cht.bss.checkservice.tools;

import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

public class CSRequest {

  //get()參數結構處理拆分,取得高階(String or NULL)轉低階(Java Type)統一處理
  public enum Param {
    /**
     * Accepts exactly five digits whose last two form a month from 01 to 12 and returns them as
     * one Integer, so "11303" yields 11303 while "11313" or "1130" throws. A key holding JSON null
     * also throws the same formatted message.
     */
    BILL_YM("billYm") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.ofNullable(paramValue)
            .filter(s -> s.matches("^\\d{3}(0[1-9]|1[0-2])$"))
            .map(Integer::parseInt)
            .orElseThrow(() ->
                new IllegalArgumentException(new StringBuilder("【參數名稱：").append(getName())
                .append("，輸入內容：").append(paramValue)
                .append("，內容或格式不正確，請檢查。】").toString()));
      }
    },
    /**
     * Accepts a single digit from 1 through 6 and returns it as an Integer, so "4" gives 4 while
     * "0", "7" or "04" throw.
     */
    BILL_CYCLE("cycle") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.ofNullable(paramValue)
            .filter(s -> s.matches("^[1-6]$"))
            .map(Integer::parseInt)
            .orElseThrow(() -> new IllegalArgumentException(new StringBuilder("【參數名稱：")
                .append(getName()).append("，輸入內容：").append(paramValue)
                .append("，內容或格式不正確，請檢查。】").toString()));
      }
    },
    /**
     * Applies the same single-digit 1 to 6 rule as BILL_CYCLE, but under the key "date".
     */
    BILL_DATE("date") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.ofNullable(paramValue)
            .filter(s -> s.matches("^[1-6]$"))
            .map(Integer::parseInt)
            .orElseThrow(() -> new IllegalArgumentException(new StringBuilder("【參數名稱：")
                .append(getName()).append("，輸入內容：").append(paramValue)
                .append("，內容或格式不正確，請檢查。】").toString()));
      }
    },
    /**
     * String.matches needs the whole value to fit the pattern: two capital letters, a digit, two
     * capital letters, then two digits. For example "AB1CD23" passes and is returned unchanged as
     * a String, while lowercase letters or an extra character throw. TASK_ID, REPORT_CONFIG_ID and
     * CHECK_RULE_CONFIG_ID apply the identical pattern.
     */
    CHECK_TASK_ID("checkTaskId") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.ofNullable(paramValue)
            .filter(s -> s.matches("[A-Z]{2}\\d[A-Z]{2}\\d{2}"))
            .orElseThrow(() -> new IllegalArgumentException(new StringBuilder("【參數名稱：")
                .append(getName()).append("，輸入內容：").append(paramValue)
                .append("，內容或格式不正確，請檢查。】").toString()));
      }
    },
    TASK_ID("taskId") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.ofNullable(paramValue)
            .filter(s -> s.matches("[A-Z]{2}\\d[A-Z]{2}\\d{2}"))
            .orElseThrow(() -> new IllegalArgumentException(new StringBuilder("【參數名稱：")
                .append(getName()).append("，輸入內容：").append(paramValue)
                .append("，內容或格式不正確，請檢查。】").toString()));
      }
    },
    /**
     * Rejects only null, and any other string is returned as is. TASK_FREQ and IS_CHECK_TASK
     * behave the same way, so IS_CHECK_TASK yields a String rather than a Boolean.
     */
    TASK_TYPE("taskType") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.ofNullable(paramValue)
            .orElseThrow(() -> new IllegalArgumentException(new StringBuilder("【參數名稱：")
                .append(getName()).append("，輸入內容：").append(paramValue)
                .append("，內容或格式不正確，請檢查。】").toString()));
      }
    },
    TASK_FREQ("taskFreq") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.ofNullable(paramValue)
            .orElseThrow(() -> new IllegalArgumentException(new StringBuilder("【參數名稱：")
                .append(getName()).append("，輸入內容：").append(paramValue)
                .append("，內容或格式不正確，請檢查。】").toString()));
      }
    },
    IS_CHECK_TASK("isCheckTask") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.ofNullable(paramValue)
            .orElseThrow(() -> new IllegalArgumentException(new StringBuilder("【參數名稱：")
                .append(getName()).append("，輸入內容：").append(paramValue)
                .append("，內容或格式不正確，請檢查。】").toString()));
      }
    },
    REPORT_CONFIG_ID("reportConfigId") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.ofNullable(paramValue)
            .filter(s -> s.matches("[A-Z]{2}\\d[A-Z]{2}\\d{2}"))
            .orElseThrow(() -> new IllegalArgumentException(new StringBuilder("【參數名稱：")
                .append(getName()).append("，輸入內容：").append(paramValue)
                .append("，內容或格式不正確，請檢查。】").toString()));
      }
    },
    CHECK_RULE_CONFIG_ID("checkRuleConfigId") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.ofNullable(paramValue)
            .filter(s -> s.matches("[A-Z]{2}\\d[A-Z]{2}\\d{2}"))
            .orElseThrow(() -> new IllegalArgumentException(new StringBuilder("【參數名稱：")
                .append(getName()).append("，輸入內容：").append(paramValue)
                .append("，內容或格式不正確，請檢查。】").toString()));
      }
    },
    /**
     * Requires one or more ASCII letters or digits, so an empty string, or one containing '-' or
     * '_', throws with a message saying the content must be alphanumeric.
     */
    PROCESS_ID("processId") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.ofNullable(paramValue)
            .filter(s -> s.matches("^[a-zA-Z0-9]+$"))
            .orElseThrow(() -> new IllegalArgumentException(new StringBuilder("【參數名稱：")
                .append(getName()).append("，輸入內容：").append(paramValue)
                .append("，內容必須為英數字，請檢查。】").toString()));
      }
    },
    /**
     * Does no validation and returns the value wrapped in an Optional rather than the bare string.
     * Optional.of requires a non-null argument, so a JSON null here ends in a NullPointerException
     * instead of the formatted message. AUTH_SYSTEM, AUTH_UNIT, AUTH_ENV and CLAIMS share this
     * body.
     */
    REPORT_PARAMS("params") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.of(paramValue);
      }
    },
    AUTH_SYSTEM("authSystem") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.of(paramValue);
      }
    },
    AUTH_UNIT("authUnit") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.of(paramValue);
      }
    },
    AUTH_ENV("authEnv") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.of(paramValue);
      }
    },
    /**
     * Accepts "true" or "false" in any letter case, such as "TRUE", and returns the matching
     * Boolean; "yes", "1" or null throw.
     */
    AUTH_ADMIN("authAdmin") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.ofNullable(paramValue)
            .filter(s -> s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))
            .map(Boolean::parseBoolean).orElseThrow(() -> new IllegalArgumentException(
                new StringBuilder("【參數名稱：").append(getName())
                . append("，輸入內容：").append(paramValue)
                .append("，內容必須是 'true' 或 'false'。】").toString()
            ));
      }
    },
    /**
     * This constant's name is also the RoutingContext data key that getClaims reads.
     */
    CLAIMS("claims") { //<--- [!] Overriding the abstract method in CSRequest.Param
      @Override
      public Object validateAndGet(final String paramValue) {
        return Optional.of(paramValue);
      }
    };

    /**
     * The key that get looks up in the request JsonObject, and the name that every error message
     * shows through getName.
     */
    private final String name;

    //enum constructor - parameter
    Param(final String parameterName) {
      name = parameterName;
    }

    public String getName() {
      return name;
    }

    /**
     * Each constant supplies its own rule, and the runtime type of the returned Object depends on
     * the constant: Integer, Boolean, String or Optional. That is why getInt suits only BILL_YM,
     * BILL_CYCLE and BILL_DATE.
     */
    public abstract Object validateAndGet(final String value);
  }


  /**
   * Turns tokens like "billYm=11303" into a JsonObject with string values, and a null array is
   * rejected up front. A later duplicate key overwrites an earlier one because put replaces the
   * value. The mergeIn combiner runs only when the stream is parallel.
   */
  public static JsonObject formatJsonObject(final String[] args) {
    Objects.requireNonNull(args,
        "輸入參數不允許為NULL，請提供正確格式：key1=val1 key2=val2 key3=val3 ...");
    return Arrays.stream(args)
        .map(arg -> {
          // Splitting on every "=" makes "a=b=c" three parts and "a=" one part, because
          // String.split drops trailing empty strings, so both are rejected below. By contrast
          // "=b" gives an empty key and passes.
          final String[] keyValue = arg.split("=");
          if (keyValue.length != 2) {
            throw new IllegalArgumentException(
                new StringBuilder("不合法的輸入參數格式：")
                    .append(arg)
                    .append("，請提供正確格式：key=val")
                    .toString()
            );
          }
          return keyValue;
        })
        .collect(
            JsonObject::new,  //reference-Method - reference to a Constructor
            (jsonObj, keyValue) -> jsonObj.put(keyValue[0],keyValue[1]),
            JsonObject::mergeIn //reference-Method - reference to an Instance Method of Arbitrary Object
        );
  }

  //return JsonObject
  public static JsonObject formatJsonObject(final String[] propertyValues,
                                            final String[] propertyNames) {
    // Pairs names and values by index and stops at the shorter array. Names {"a","b","c"} with
    // values {"1","2"} give {"a":"1","b":"2"}, and "c" is dropped. Note that the values array
    // comes first in the parameter list.
    final JsonObject jsonObject = new JsonObject();
    IntStream.range(0, Math.min(propertyNames.length, propertyValues.length))
        .forEach(i -> jsonObject.put(propertyNames[i], propertyValues[i]));
    return jsonObject;
  }

  //return String
  public static String formatJsonString(final String[] propertyValues,
                                        final String[] propertyNames) {
    // Encodes the object as compact JSON and puts a backslash before every double quote, so
    // {"a":"1"} becomes {\"a\":\"1\"}, text that can sit inside another double-quoted string.
    return formatJsonObject(propertyValues, propertyNames)
        .encode()
        .replace("\"","\\\"");
  }

  //get()參數結構處理拆分,取得高階(String or NULL)轉低階(Java Type)統一處理
  public static Object get(final JsonObject jsonObject, final Param param) {
    // A missing request object fails at once with a NullPointerException carrying this message,
    // before any key lookup.
    Objects.requireNonNull(jsonObject, "【API請求參數(JsonObject)為空，請檢查。】");
    final String paramName = param.getName();
    // A missing key is reported apart from an invalid value. A key that is present but holds JSON
    // null passes this check and reaches validateAndGet as null.
    if (!jsonObject.containsKey(paramName)) {
      throw new IllegalArgumentException(new StringBuilder("【輸入參數：").append(param.getName())
          .append("，不存在於API請求參數中，請檢查。】").toString());
    }
    // Conversion is left to the constant, so both the result type and any exception come from that
    // constant's validateAndGet.
    return param.validateAndGet(jsonObject.getString(paramName));
  }

  public static String getString(final JsonObject jsonObject, final Param param) {
    // Calls toString on the converted value, so Integer 11303 becomes "11303" and Boolean true
    // becomes "true".
    return get(jsonObject, param).toString();
  }

  public static int getInt(final JsonObject jsonObject, final Param param) {
    // The cast unboxes an Integer, so only BILL_YM, BILL_CYCLE and BILL_DATE can be read this way;
    // any other constant's result fails with ClassCastException.
    return (int)get(jsonObject, param);
  }

  public static String getClientIp(final RoutingContext rc) {
    // Prefers the X-Forwarded-For header when it is present and returns it verbatim, which may be
    // a comma-separated chain of addresses. Otherwise it falls back to the host of the
    // connection's remote address.
    final String ip = rc.request().getHeader("X-Forwarded-For");
    return (ip == null)? rc.request().remoteAddress().host(): ip;
  }

  public JsonObject getClaims(final RoutingContext rc) {
    // Reads the routing context data stored under "claims", so it returns null unless an earlier
    // handler put a value there. Unlike the other helpers, this is an instance method.
    return rc.get(Param.CLAIMS.getName());
  }

  /**
   * Endpoint path segments, each beginning with a slash; getName gives the path string.
   */
  public enum SubUrl {
    TASKS("/tasks"),
    TASK_RECORDS("/taskRecords"),
    CHECK_RESULTS("/checkResults"),
    CHECK_RULE_CONFIGS("/checkRuleConfigs"),
    DO_CHECK_RESULT("/doCheckResult"),
    GEN_REPORT("/genReport"),
    GEN_AUTHCODE("/genAuthCode"),
    UPDATE_TASK_INFO("/updateTaskInfo"),
    PASS_CONFIGS("/passConfigs"),
    HEALTH("/health");

    private String name;
    SubUrl(final String value) {
      this.name = value;
    }
    public String getName() {
      return this.name;
    }
  }

  public enum InputExeCommand {
    INPUT_JSON("inputJson"),
    DO_CHECK_RESULT("doCheckResult");
    private String name;
    InputExeCommand(final String value) {
      this.name = value;
    }
    public String getName() {
      return this.name;
    }
  }

  /**
   * The strings "date" and "cycle" are the same as the keys of Param.BILL_DATE and
   * Param.BILL_CYCLE.
   */
  public enum InputCheckType {
    ID("id"),
    DATE("date"),
    CYCLE("cycle");
    private String name;
    InputCheckType(final String value) {
      this.name = value;
    }
    public String getName() {
      return this.name;
    }
  }

}
