/*
 * Jackson deserializer that turns a JSON value into BigDecimal, accepting numbers, numeric strings
 * such as "585", and null.
 */
package cht.bss.externalcheck.vo;

import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.math.BigDecimal;

public class CustomValueDeserializer extends JsonDeserializer<BigDecimal> {

  @Override
  public BigDecimal deserialize(JsonParser parser, DeserializationContext context)
      throws IOException, JsonProcessingException {

    // Number tokens keep their exact decimal value, strings are parsed with BigDecimal so "585.00"
    // keeps scale 2, and any other token such as an array or boolean raises JsonParseException.
    JsonToken currentToken = parser.getCurrentToken();
    if (currentToken == JsonToken.VALUE_NUMBER_INT   // 整數，如：585
        || currentToken == JsonToken.VALUE_NUMBER_FLOAT) {  // 小數，如：585.00
      return parser.getDecimalValue();
    } else if (currentToken == JsonToken.VALUE_STRING) { // 字串型態，如： "585" ->假數字
      String valueAsString = parser.getText();
      LogUtil.debug(LogCategory.SYSTEM, "deserialize - String: " + valueAsString);
      try {
        return new BigDecimal(valueAsString);
      } catch (NumberFormatException e) {
        throw new JsonParseException(parser, "Unable to parse string as BigDecimal: " + valueAsString, e);
      }
    } else if (currentToken == JsonToken.VALUE_NULL) { //  null
      LogUtil.debug(LogCategory.SYSTEM, "deserialize - null: " + BigDecimal.ZERO);
      return BigDecimal.ZERO;
    } else {
      //  JsonToken.VALUE_EMBEDDED_OBJECT...還能再增加
      LogUtil.debug(LogCategory.SYSTEM, "deserialize - unsupported!");
      throw new JsonParseException(parser, "Unsupported token type: " + currentToken);
    }
  }
}
