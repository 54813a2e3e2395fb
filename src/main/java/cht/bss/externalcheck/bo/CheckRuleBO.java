package cht.bss.externalcheck.bo;

import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.common2.util.FortifyUtil;
import cht.bss.externalcheck.dto.CheckRuleDTO;
import cht.bss.externalcheck.exception.ExternalCheckException;
import cht.bss.externalcheck.vo.AutoCheckVO;
import cht.bss.externalcheck.vo.CheckRuleVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Loads the YAML rule file into CheckRuleDTO and enforces the rule constraints that the rest of
 * the check relies on.
 */
public class CheckRuleBO {
	
	/**
	 * 讀取 yml 檔業務邏輯
	 * 
	 * @param filePath
	 * @return
	 * @throws ExternalCheckException 
	 */
    public static CheckRuleDTO parseYamlFile(String filePath) throws ExternalCheckException {
    	
    	// filePath 先經過路徑驗證
        CheckRuleDTO checkRulePO = null;
    	File configfile = FortifyUtil.getValidFile(filePath, false);
    	 try (InputStream inputStream = new FileInputStream(configfile)) {
    		 // 只反序列化成 CheckRuleDTO
    		 LoaderOptions loadingConfig = new LoaderOptions();
    		 Yaml yaml = new Yaml(new Constructor(CheckRuleDTO.class, loadingConfig));
    		 checkRulePO = yaml.load(inputStream);
    	 } catch (YAMLException e) {
             throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_ERROR_YAML, e.getMessage());
    	 } catch (Exception e) {
            LogUtil.error(LogCategory.SYSTEM, LogUtil.getDetailMsg(e));
    	 }
    	 
    	 // This is null for an unreadable file or an empty document. Callers turn null into a
    	 // config error, except for getEmailConfig.
    	 return checkRulePO;
    }
    
	/**
	 * 取得資訊人員資料
	 * 
	 * @param filePath
	 * @return
	 * @throws ExternalCheckException
	 */
	public CheckRuleDTO.OpsInfo getOpsInfo(String filePath) throws ExternalCheckException {
		
		// 讀取 yml 檔
		CheckRuleDTO config = parseYamlFile(filePath);
		
		// 取得 ops_info 資料
		CheckRuleDTO.OpsInfo opsInfo = validOpsInfo(config);
		
		return opsInfo;
	}
	
	/**
	 * 取得Email設定資料
	 * 
	 * @param filePath
	 * @return
	 * @throws ExternalCheckException
	 */
	public CheckRuleDTO.EmailConfig getEmailConfig(String filePath) throws ExternalCheckException {
		
		// 讀取 yml 檔
		CheckRuleDTO config = parseYamlFile(filePath);
		
		// 取得 email_config 資料
		CheckRuleDTO.EmailConfig emailConfig = validEmailConfig(config);
		
		return emailConfig;
	}
	
	/**
	 * 驗證 yml 檔業務邏輯
	 * 
	 * @param filePath
	 * @return
	 * @throws ExternalCheckException
	 */
	public static boolean validateConfig(String filePath) throws ExternalCheckException {
		
		// 讀取 yml 檔
		CheckRuleDTO config = parseYamlFile(filePath);
		
		// 取得 AutoCheck 資料
		List<CheckRuleDTO.RuleInfo> ruleList = validAutoCheck(config);
		
		// 驗證 ruleList
		if(ruleList.isEmpty()) {
			// An auto_check section with no rules is rejected.
			throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_INVAILD_RULEINFO, null);
		}
		
		for(CheckRuleDTO.RuleInfo rule : ruleList) {
			
			// 驗證 rule
			if(rule == null) {
				throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_INVAILD_RULEINFO, null);
			}
			
			// 驗證 RuleType 參數
			validateParameter(rule.getRule_type(), ExternalCheckException.ECErrorCode.CONFIG_INVAILD_RULETYPE, rule.getName());
			// 驗證 RuleType
			Object ruleTypeEnum = validateRuleType(rule);
			
			// 驗證 DataType 參數
			validateParameter(rule.getData_type(), ExternalCheckException.ECErrorCode.CONFIG_INVAILD_DATATYPE, rule.getName());
			validateDataType(rule);
			
			// 驗證歷史區間檢核參數
			if(ruleTypeEnum instanceof CheckRuleVO.HistoryRuleType) {
				// 驗證 Threshold 參數
				validateParameter(rule.getThreshold(), ExternalCheckException.ECErrorCode.CONFIG_INVAILD_THRESHOLD, rule.getName());
				
				// 驗證 Threshold
				validateThreshold(rule);
			}
			
			// 驗證 Sources 參數
			validateParameter(rule.getSources(), ExternalCheckException.ECErrorCode.CONFIG_INVAILD_SOURCES, rule.getName()+"(sources)");
			// 驗證 sources
			boolean hasReplaceItemSource = checkItemInfo(rule.getSources(), ExternalCheckException.ECErrorCode.CONFIG_INVAILD_SOURCES, rule.getName()+"(sources)");
			
			// This stays false for history rules, because they may not define targets.
			boolean hasReplaceItemTarget = false;
			// 驗證當期資料
			if(ruleTypeEnum instanceof CheckRuleVO.CurrentRuleType) {
				// 驗證 Targets 參數
				validateParameter(rule.getTargets(), ExternalCheckException.ECErrorCode.CONFIG_INVAILD_TARGETS, rule.getName()+"(targets)");
				// 驗證 Targets
				hasReplaceItemTarget = checkItemInfo(rule.getTargets(), ExternalCheckException.ECErrorCode.CONFIG_INVAILD_TARGETS, rule.getName()+"(targets)");
			} 
			else 
			{
				// 驗證歷史區間檢核, 不可設定 Targets
				if(rule.getTargets() != null) {
					// A history-range rule must leave targets unset.
					throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_INVAILD_TARGETS_HISTORY, rule.getName());
				}
			}
			
			// 驗證 Loop 設定問題 (source/target 有帶需 loop)
			boolean hasReplaceItem = hasReplaceItemSource || hasReplaceItemTarget;
			// loop 沒設定 但是 有帶 {{ item }}
			if(rule.getLoop() == null && hasReplaceItem) {
				throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_INVAILD_LOOP, rule.getName());
			}
			
			// loop有設定 但是 item 沒有帶
			if(rule.getLoop() != null) {
				// A loop list with no {{ item }} tag to receive its values is rejected. Otherwise,
				// each loop value must be non-null and non-empty.
				if(!hasReplaceItem) {
					throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_INVAILD_LOOP_ITEM, rule.getName());
				} else {
					for(String loop : rule.getLoop()) {
						validateParameter(loop, ExternalCheckException.ECErrorCode.CONFIG_INVAILD_LOOP, rule.getName());
					}
				}
			}
		}

		// 驗證 OpsInfo 參數
		validOpsInfo(config);
		
		LogUtil.info(LogCategory.SYSTEM, "作業檢核功能-組態檔格式正確: " + filePath);
		
		return true;
	}
	
	/**
	 * 驗證 AutoCheck 參數
	 * 
	 * @param config
	 * @return
	 * @throws ExternalCheckException 
	 */
	private static List<CheckRuleDTO.RuleInfo> validAutoCheck(CheckRuleDTO config) throws ExternalCheckException {
		
		if(config == null || config.getAuto_check() == null) {
			// A missing file, an empty document and an absent auto_check all end up here.
			throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_INVAILD_AUTOCHECK, null);
		}
		return config.getAuto_check();
	}
	
	/**
	 * 驗證 OpsInfo 參數
	 * 
	 * @param config
	 * @return
	 * @throws ExternalCheckException 
	 */
	private static CheckRuleDTO.OpsInfo validOpsInfo(CheckRuleDTO config) throws ExternalCheckException {
		
		if(config == null || config.getOps_info() == null) {
			throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_INVAILD_OPSINFO, null);
		}
		
		// Only null is rejected for checkee. Since validateParameter rejects only null and empty
		// Strings, an empty list passes.
		validateParameter(config.getOps_info().getCheckee(), ExternalCheckException.ECErrorCode.CONFIG_INVAILD_CHECKEE, null);
		
		return config.getOps_info();
	}
	
	/**
	 * 驗證 EmailConfig 參數
	 * 
	 * @param config
	 * @return
	 * @throws ExternalCheckException 
	 */
	private static CheckRuleDTO.EmailConfig validEmailConfig(CheckRuleDTO config) throws ExternalCheckException {
		
		// email_config is optional, so its absence gives null rather than an error.
		if(config == null || config.getEmail_config() == null) {
			return null;
		}
		
		return config.getEmail_config();
	}
	
	/**
	 * 共用的參數驗證方法
	 * 
	 * @param object
	 * @param errorCode
	 * @param parameter
	 * @throws ExternalCheckException
	 */
	private static void validateParameter(Object object, ExternalCheckException.ECErrorCode errorCode, String parameter) throws ExternalCheckException {
	    // Only null and the empty String fail. Whitespace-only strings and empty lists pass.
	    if (object == null || (object instanceof String && ((String) object).isEmpty())) {
	        throw new ExternalCheckException(errorCode, parameter);
	    }
	}
	
	/**
	 * 驗證 RuleType
	 * 
	 * @param rule
	 * @return
	 * @throws ExternalCheckException
	 */
	private static Object validateRuleType(CheckRuleDTO.RuleInfo rule) throws ExternalCheckException {
		// The rule type is lowercased before lookup. The returned object's class, HistoryRuleType
		// or CurrentRuleType, decides which further checks apply.
		String ruleType = rule.getRule_type().toLowerCase();
		return AutoCheckVO.transRuleType(ruleType);
	}

	/**
	 * 驗證 DataType
	 * 
	 * @param rule
	 * @throws ExternalCheckException
	 */
	private static void validateDataType(CheckRuleDTO.RuleInfo rule) throws ExternalCheckException {
		for(String dataType : rule.getData_type()) {
			try {
				validateParameter(dataType, ExternalCheckException.ECErrorCode.CONFIG_INVAILD_DATATYPE, rule.getName());
				CheckRuleVO.DataType.valueOf(dataType.toUpperCase());
			} catch (IllegalArgumentException e) {
				throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_INVAILD_DATATYPE, rule.getName() + " - " + dataType);
			}
		}
	}
	
	/**
	 * 驗證 Operator
	 * 
	 * @param ruleOperator
	 * @param parameter
	 * @throws ExternalCheckException
	 */
	private static void validateOperator(String ruleOperator, String parameter) throws ExternalCheckException {
		// The match is exact against each Operator's string. Callers lowercase the value first, so
		// only lowercase operator strings can match.
		boolean invalidOperator = true;
		for(CheckRuleVO.Operator operator : CheckRuleVO.Operator.values()) {
			// 有找的合法 operator
			if(ruleOperator.equals(operator.getOperatorStr())) {
				invalidOperator = false;
				break;
			}
        }
		if(invalidOperator) {
			throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_INVAILD_OPERATOR, parameter + " - " + ruleOperator);
		}
	}
	
	/**
	 * 驗證 Threshold
	 * 
	 * @param rule
	 * @throws ExternalCheckException
	 */
	private static void validateThreshold(CheckRuleDTO.RuleInfo rule) throws ExternalCheckException {
		// The threshold must be digits followed by %. For example, "20%" and "150%" pass, while
		// "20", "20.5%" and " 20%" fail.
		String regex = "^\\d+%$";
		
		if (!rule.getThreshold().matches(regex)) {
			throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_INVAILD_THRESHOLD, rule.getName() + " - " + rule.getThreshold());
		}
	}
	
	/**
	 * 驗證 itemName, tag, operator
	 * 
	 * @param itemList
	 * @param errorCode
	 * @param name
	 * @return
	 * @throws ExternalCheckException
	 */
	private static boolean checkItemInfo(List<CheckRuleDTO.ItemInfo> itemList, ExternalCheckException.ECErrorCode errorCode, String name) throws ExternalCheckException {
		// This returns true if any tag in the list is exactly "{{ item }}".
		boolean hasReplaceItem = false;
		for(CheckRuleDTO.ItemInfo item: itemList) {
			// 驗證 item 參數
			validateParameter(item, errorCode, name);
			// 驗證 itemName 參數
			validateParameter(item.getItemName(), ExternalCheckException.ECErrorCode.CONFIG_INVAILD_ITEMNAME, name);
			// 驗證 operator
			if(item.getOperator() != null)
				validateOperator(item.getOperator().toLowerCase(), name + " - " + item.getItemName());
			
			// 驗證 tag 參數
			boolean isNum = AutoCheckVO.isNumeric(item.getItemName());
			// Tags are checked only for non-numeric item names. For a numeric itemName, tags are
			// ignored, including any {{ item }}.
			if(!isNum && item.getTag() != null) {
				for(String tag : item.getTag()) {
					validateParameter(tag, ExternalCheckException.ECErrorCode.CONFIG_INVAILD_TAG, name + " - " + item.getItemName());
					// This is an exact match with the spaces, so "{{item}}" does not count as a
					// placeholder.
					if(tag.equals("{{ item }}")) {
						hasReplaceItem = true;
					}
				}
			}
		}
		
		return hasReplaceItem;
	}
}
