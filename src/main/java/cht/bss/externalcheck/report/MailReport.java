/*
 * Builds two kinds of notification from stored check data and sends each through NotifySender to
 * the info center, with a CSV copy attached. genReportNotify loads a properties form config, fills
 * its {{keyword}} placeholders from the latest log summary for an id, and adds one or more table
 * rows per configured item. genCheckResultNotify runs the external checks and counts pass, fail
 * and error items for current and history checks. It writes a CSV and prefixes the title with
 * [PASS] or [FAIL]. Both flows share makeHtmlTable and replaceKeywords, and main picks a flow from
 * its positional arguments. When building fails, both send an Error-level notice and rethrow; a
 * failed final send is only logged.
 */
package cht.bss.externalcheck.report;

import cht.bss.checkservice.CSBase;
import cht.bss.common.DateUtils;
import cht.bss.common.StringUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.common2.util.FortifyUtil;
import cht.bss.externalcheck.ExternalCheck;
import cht.bss.externalcheck.dto.ApiGenReport;
import cht.bss.externalcheck.dto.CheckResultInfoDTO;
import cht.bss.externalcheck.dto.CheckRuleDTO;
import cht.bss.externalcheck.dto.ItemConfig;
import cht.bss.externalcheck.exception.ExternalCheckException;
import cht.bss.externalcheck.po.CSCheckResultPO;
import cht.bss.externalcheck.po.CSLogDataPO;
import cht.bss.externalcheck.po.CSLogDataSummaryPO;
import cht.bss.externalcheck.util.CSCommUtil;
import cht.bss.externalcheck.util.FileUtil;
import cht.bss.externalcheck.util.JsonUtil;
import cht.bss.externalcheck.util.NotifySender;
import cht.bss.externalcheck.vo.AutoCheckVO.CheckMainType;
import cht.bss.externalcheck.vo.CheckRuleVO;
import cht.bss.externalcheck.vo.InfoCenterCommonEvent;
import cht.bss.externalcheck.vo.InfoCenterEvent;
import cht.bss.externalcheck.vo.InfoCenterRequestVO;
import cht.bss.externalcheck.vo.ReportFormVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so callers use the class without an instance; the one field it keeps
 * is the default config folder.
 */
public class MailReport {
	/**
	 * Read once when the class loads and used by getReportFormConfig only when the caller passes a
	 * null or empty absolutePath.
	 */
	private static String basePath = CSBase.getCsCfgPath();

	/**
	 * genReportNotify
	 * 
	 * 產生報表
	 * 
	 * <p>
	 * id: id
	 * passFileDir: 產生報表存放的資料夾
     * transResult: 送檔結果
     * absolutePath: 設定檔目錄
     * passFormConfig: 報表設定檔名稱
     * infoCenterEvent: 通知中心事件參數
     * params: 程式參數設定
	 * </p>
	 * 
	 * @return true:通知寄送成功  false:通知寄送失敗
	 */
    public static boolean genReportNotify(String id, String passFileDir, String transResult, String absolutePath, 
									      String passFormConfig, InfoCenterEvent infoCenterEvent, ApiGenReport.Param[] params) throws Exception{
    	
    	LogUtil.info(LogCategory.PERFORMANCE, "MailReport - 產製報表 執行開始:({}):({})", passFormConfig, DateUtils.getCurrentDate(1));
    	
		//讀取產生報表設定檔
    	Map<String, String> reportFormInfo = new LinkedHashMap<String, String>();
    	// Receives the row templates keyed by the config key minus the ROW_HEAD prefix, in the
    	// sorted order getReportFormConfig puts them; a LinkedHashMap keeps that order for the
    	// report rows.
    	Map<String, String> reportFormList = new LinkedHashMap<String, String>();
    	// Runs before the API overrides so that params win over file values; a missing config file
    	// throws here, before the try block, so no failure notice is sent for it.
    	getReportFormConfig(absolutePath, passFormConfig, reportFormInfo, reportFormList);

    	// 程式覆蓋參數
    	if (params != null) {
    		// Each param overwrites or adds a key by name, and its value also goes through the
    		// keyword replacement below like any file value.
    		for (ApiGenReport.Param param : params) {
    			LogUtil.debug(LogCategory.SYSTEM, "api params: ({})({})", param.getName(), param.getValue());
    			reportFormInfo.put(param.getName(), param.getValue());
    		}
    	}

		// Without an explicit event, the three info-center codes from the form config build one,
		// so the config must carry them when callers pass null.
		if (infoCenterEvent == null) {
			InfoCenterCommonEvent infoCenterCommonEvent = new InfoCenterCommonEvent();
			infoCenterCommonEvent.setSystemCode(reportFormInfo.get(ReportFormVO.ConfigInfo.INFOCENTER_SYSTEM_CODE.getName()));
			infoCenterCommonEvent.setSubSystemCode(reportFormInfo.get(ReportFormVO.ConfigInfo.INFOCENTER_SUBSYSTEM_CODE.getName()));
			infoCenterCommonEvent.setEventCode(reportFormInfo.get(ReportFormVO.ConfigInfo.INFOCENTER_EVENT.getName()));
			infoCenterEvent = infoCenterCommonEvent;
		}
		
       	// emailTitle, mailMsg and files are filled inside the try block and read by the
       	// notification step after it; emailTitle stays null until the end unless the id has no log
       	// record.
       	ExternalCheck externalCheck = new ExternalCheck();
       	String emailTitle = null;
       	StringBuffer mailMsg = null;
       	List<String> files = null;
       	boolean mailSentResult;
       	
    	try {
			//取得原始資料
			CSLogDataSummaryPO csLogDataSummaryPO = externalCheck.getLastLogData(id);
			if (csLogDataSummaryPO == null) {
				emailTitle = "識別ID(" + id + ")";
				throw new ExternalCheckException(ExternalCheckException.ECErrorCode.DB_NO_PROCESSID, id); //未找到符合識別ID的執行紀錄
			}
			
			//find lookup&replace keywords
			for(Map.Entry<String, String> entry : reportFormInfo.entrySet()){
				// Replacing the value of a key that already exists is not a structural change to
				// the LinkedHashMap, so this put does not break the iteration over entrySet.
				String replaceString = replaceKeywords(csLogDataSummaryPO, null, entry.getValue());
				reportFormInfo.put(entry.getKey(), replaceString);
			}
			
			List<String[]> tableFileList = new ArrayList<>();
			String formFormat = reportFormInfo.get(ReportFormVO.ConfigInfo.FORM_FORMAT.getName());
			// Any format other than REPORT gets the header block, the file list title and the
			// column header row; REPORT output holds only the item rows.
			if (!StringUtils.equals(formFormat, ReportFormVO.FormFormat.REPORT.getName())) {
				// An explicit transResult argument takes precedence over the TRANS_RESULT config
				// value.
				if (transResult == null) {
					transResult = reportFormInfo.get(ReportFormVO.ConfigInfo.TRANS_RESULT.getName());
				}
				
				List<String[]> tableList = new ArrayList<String[]>();
				tableList.add(new String[] {"送檔表單", reportFormInfo.get(ReportFormVO.ConfigInfo.FORM_TITLE.getName())});
				tableList.add(new String[] {"作業編號", reportFormInfo.get(ReportFormVO.ConfigKeyword.TASK_ID.getName())});
				tableList.add(new String[] {"識別ID", id});
				tableList.add(new String[] {"產製時間", DateUtils.getCurrentDate(1)});
				tableList.add(new String[] {"產製系統", reportFormInfo.get(ReportFormVO.ConfigInfo.FROM.getName())});
				tableList.add(new String[] {"送檔對象", reportFormInfo.get(ReportFormVO.ConfigInfo.TO.getName())});
				tableList.add(new String[] {"送檔結果", transResult});
				tableList.add(new String[] {"檢查說明", "全部應送: " + reportFormInfo.get(ReportFormVO.ConfigInfo.FILE_TOTAL.getName()) + " 個檔案 \n"});
				String itemConfigOfErrFiles = reportFormInfo.get(ReportFormVO.ConfigInfo.ERROR_FILE_COUNT.getName());
				// errorFileCount lists item configs joined by '+'; each is parsed by
				// splitItemInfo, defaults to type CNT, and the counts are summed, so parts
				// counting 2 and 3 add a row reading "( 5 個剔錯檔有筆數)".
				if (itemConfigOfErrFiles != null && StringUtils.hasContent(itemConfigOfErrFiles)) {
					int errFileTotal = 0;
					LogUtil.debug(LogCategory.SYSTEM, "PASS單設定檔-errorFileCount: ({})", itemConfigOfErrFiles);
					// The '+' is escaped because String.split takes a regex, where a bare '+' is a
					// quantifier.
					String[] itemConfigOfErrFileArray = itemConfigOfErrFiles.split("\\+");
					for (String itemConfigOfErrFile : itemConfigOfErrFileArray) {
						LogUtil.debug(LogCategory.SYSTEM, "PASS單設定檔-errorFileCount拆分: ({})", itemConfigOfErrFile);
						ItemConfig itemNameAndTagOfErrFile = splitItemInfo(itemConfigOfErrFile);
						CheckRuleVO.DataType itemConfigOfErrFileDataType = itemNameAndTagOfErrFile.getType() == null ? CheckRuleVO.DataType.CNT
								: CheckRuleVO.DataType.valueOf(itemNameAndTagOfErrFile.getType());
						errFileTotal += externalCheck.getTotalErrFileForValueGtZero(id, itemNameAndTagOfErrFile.getItemName(), itemNameAndTagOfErrFile.getTag(), itemConfigOfErrFileDataType);
					}
					tableList.add(new String[] { "", "( " + errFileTotal + " 個剔錯檔有筆數)"});
				}
				tableFileList.addAll(tableList);
				tableFileList.add(new String[] {"送檔清單:"});
				// Prepends the serial column to the configured names and splits on commas into
				// cells, so "檔名,筆數" becomes the row 序號 | 檔名 | 筆數.
				String columnName = "序號," + reportFormInfo.get(ReportFormVO.ConfigInfo.COLUMN_NAME.getName());
				tableFileList.add(columnName.split(","));
			}
			
			
			//送檔清單設定
			int no = 1;
			for (Map.Entry<String, String> entry : reportFormList.entrySet()) {
				int prefixLength = 3;
				// Drops the first three characters of the child key; the rest is the item config
				// for splitItemInfo, so keys must be at least three characters long.
				String itemConfigOfRow = entry.getKey().substring(prefixLength);
				ItemConfig itemInfoOfRow = splitItemInfo(itemConfigOfRow);
				// Unless SHOW_SN_COLUMN is exactly "false", the serial number and the
				// SUB_COND_SPILIT sign are put ahead of the row template, so the first cell of the
				// entry's rows holds the number.
				String columnData = StringUtils.equals(reportFormInfo.get(ReportFormVO.ConfigInfo.SHOW_SN_COLUMN.getName()),"false") ? 
						 											  entry.getValue() 
						 											: no + ReportFormVO.ConfigSignal.SUB_COND_SPILIT.getName() + entry.getValue();
				List<CSLogDataPO> dataPOListFinal = null;
				String includeData = reportFormInfo.get(ReportFormVO.ConfigInfo.EXTERNAL_DATA.getName());
				// Every occurrence of the first character of the FUZZY_SEARCH sign in the item
				// name is turned into '%' before the name is used in the lookup.
				String itemNameOfFuzzySearch = itemInfoOfRow.getItemName().replace(ReportFormVO.ConfigSignal.FUZZY_SEARCH.getName().charAt(0),'%');
				// A null type means the item config had no third part; it is passed on as is and
				// also disables the check-result lookup below.
				CheckRuleVO.DataType historyDataType = itemInfoOfRow.getType() == null ? null
						 															: CheckRuleVO.DataType.valueOf(itemInfoOfRow.getType());
				List<CSLogDataPO> dataPOListOrigin = externalCheck.getLogData(null,id, itemNameOfFuzzySearch, itemInfoOfRow.getTag(),historyDataType,itemInfoOfRow.getMin(),itemInfoOfRow.getMax());
				// With EXTERNAL_DATA set, getExternalData receives the original rows and the log
				// data is queried again with the same arguments, so the report uses the second
				// query's result.
				if(StringUtils.hasContent(includeData)) {
					externalCheck.getExternalData(includeData, dataPOListOrigin);
					dataPOListFinal = externalCheck.getLogData(null, id, itemNameOfFuzzySearch, itemInfoOfRow.getTag(),historyDataType,itemInfoOfRow.getMin(),itemInfoOfRow.getMax());	
				}else
					dataPOListFinal = dataPOListOrigin;
								
				List<CSLogDataSummaryPO> dataSummaryPOList = externalCheck.getLogDataSummary(dataPOListFinal);
				
				// A null summary list adds no rows for this entry, though the serial number still
				// advances.
				if (dataSummaryPOList != null) {
					for(CSLogDataSummaryPO dataSummaryPO : dataSummaryPOList){
						List<CSCheckResultPO> ccbsCheckResultPOList = null;
						if (historyDataType != null) {
							// The check-result key joins the summary's item name and the
							// configured type with the OTHER_COND_SPILIT sign; those results feed
							// the history keywords of replaceKeywords.
							String checkResultKey = dataSummaryPO.getData_itemName() + ReportFormVO.ConfigSignal.OTHER_COND_SPILIT.getName() + itemInfoOfRow.getType();
							ccbsCheckResultPOList = externalCheck.getCheckResult(null,csLogDataSummaryPO.getProg_name(),id,checkResultKey);
						}
						String replaceString = replaceKeywords(dataSummaryPO, ccbsCheckResultPOList, columnData);
						// The filled template is split as one CSV line, so each comma-separated
						// field becomes a table cell.
						tableFileList.add(FileUtil.splitCSVString(replaceString));
					}
				}
				++no;
			}
			
			//html表格
			mailMsg = makeHtmlTable(tableFileList);
			
			//寫檔
			String passFileFolder = passFileDir == null ? CSBase.getCsReportPath() : passFileDir;
			// The file name comes from CSV_NAME after keyword replacement, so placeholders there
			// give per-run names; the folder falls back to the CS report path.
			String passFilePath = passFileFolder + File.separator + reportFormInfo.get(ReportFormVO.ConfigInfo.CSV_NAME.getName());
			FileUtil.writeCsvFile(tableFileList, passFilePath);
			
			//附件
			files = Collections.singletonList(passFilePath);
			
			//Mail Title
			emailTitle = reportFormInfo.get(ReportFormVO.ConfigInfo.EMAIL_TITLE.getName());
			
			// Gives mailSentResult a value on every path that reaches the return below, since the
			// send step can throw before assigning it.
			mailSentResult = false;
			
    	} catch (Exception e) {
    		LogUtil.error(LogCategory.SYSTEM, LogUtil.getDetailMsg(e));
    		// Any failure while building is logged, reported at Error level with no attachment,
    		// and rethrown to the caller.
    		InfoCenterRequestVO request = new InfoCenterRequestVO(infoCenterEvent, InfoCenterRequestVO.Level.Error, 
    				emailTitle + " 產製失敗", e.getMessage(), emailTitle + " 產製失敗");
			NotifySender.callInfoCenter(request, null, null);
			throw e;
    	} 
    	
    	//通知中心
    	try {
    		// A successful build is always sent at Info level; a send error is logged and the
    		// method returns the false set earlier.
    		InfoCenterRequestVO request = new InfoCenterRequestVO(infoCenterEvent, InfoCenterRequestVO.Level.Info, 
    				emailTitle, mailMsg.toString(), emailTitle);
			mailSentResult = NotifySender.callInfoCenter(request, files, null);
    	} catch (Exception e) {
    		LogUtil.error(LogCategory.SYSTEM, LogUtil.getDetailMsg(e));
    	}
		LogUtil.info(LogCategory.PERFORMANCE, "MailReport - 產製PASS單 執行完畢:"+ DateUtils.getCurrentDate(1));
		
    	return mailSentResult;
       	
    }
    
    /**
	 * mailPassDocument
	 * 
	 * 產生報表
	 * 
	 * <p>
	 * id: id
	 * passFileDir: 產生報表存放的資料夾
     * transResult: 送檔結果
     * absolutePath: 設定檔目錄
     * passFormConfig: 報表設定檔名稱
     * infoCenterEvent: 通知中心事件參數
	 * </p>
	 * 
	 * @return true:通知寄送成功  false:通知寄送失敗
	 */
	public static boolean mailPassDocument(String id, String passFileDir, String transResult, String absolutePath, 
			String passFormConfig, InfoCenterEvent infoCenterEvent)  throws Exception{
		// Same as genReportNotify with no API parameter overrides.
		return genReportNotify(id, passFileDir, transResult, absolutePath, passFormConfig, infoCenterEvent, null);
	}
    
    public static CheckResultInfoDTO mailCheckResultNotifyByTime(String billym, String cycle, String date,
                                                                 String maintainGroup, String mailTitle, String checkerName, String absolutePath, String rulefile, String checkResultFile, InfoCenterEvent infoCenterEvent)  throws Exception{

    	// Time-based variant: a null id makes genCheckResultNotify use the billym, cycle and date
    	// overload of runExternalCheck.
    	return genCheckResultNotify(null, billym, cycle, date,
				maintainGroup, mailTitle, checkerName, absolutePath, rulefile, checkResultFile, infoCenterEvent);

    	
    }
    
    /**
     * mailCheckResultNotify
     * 
     * 產生作業檢核結果
     * 
     * <p>
     * id: id
     * maintainGroup: 維運群組
     * mailTitle: 通知信標題
     * checkerName: 作業名稱
     * absolutePath: 設定檔目錄
     * rulefile: 規則設定檔
     * checkResultFile: 檢核結果檔
     * infoCenterEvent: 通知中心事件參數
     * </p>
     * 
     * @return CheckResultInfoDTO 資訊
     */
    public static CheckResultInfoDTO mailCheckResultNotify(String id, 
                                                           String maintainGroup, String mailTitle, String checkerName, String absolutePath, String rulefile, String checkResultFile, InfoCenterEvent infoCenterEvent)  throws Exception{
    	
    	// Id-based variant: billym, cycle and date are null and the id selects the run.
    	return genCheckResultNotify(id, null, null, null, 
				maintainGroup, mailTitle, checkerName, absolutePath, rulefile, checkResultFile, infoCenterEvent);
    }

    /**
     * genCheckResultNotify
     * 
     * 產生作業檢核結果
     * 
     * <p>
     * id: id
     * billym: 帳單年月
     * cycle: 週期
     * date: 日期
     * maintainGroup: 維運群組
     * mailTitle: 通知信標題
     * checkerName: 作業名稱
     * absolutePath: 設定檔目錄
     * rulefile: 規則設定檔
     * checkResultFile: 檢核結果檔
     * infoCenterEvent: 通知中心事件參數
     * </p>
     * 
     * @return CheckResultInfoDTO 資訊
     */
    public static CheckResultInfoDTO genCheckResultNotify(String id, String billym, String cycle, String date,
                                                           String maintainGroup, String mailTitle, String checkerName, 
                                                           String absolutePath, String rulefile, String checkResultFile, InfoCenterEvent infoCenterEvent)  throws Exception{
    	LogUtil.info(LogCategory.PERFORMANCE, "MailReport - 產製作業檢核結果 執行開始:"+ DateUtils.getCurrentDate(1));
		
    	// Used when no title is given or configured, and for failure notices before a title
    	// exists; a null id shows as the text "null".
    	String fallbackTitle = "[CheckService] 作業檢核結果通知" + "(" + id + ")";
    	
    	/* 整體作業檢核結果 */
    	Boolean currentCheckResult = true;
    	// Both start true and turn false at the first failing item of their kind, so an empty
    	// result list counts as a pass.
    	Boolean historyCheckResult = true;
		
		/* 作業檢核結果統計數據 (0:pass 1:fail 2:error)*/
    	int[] nowCheck = {0, 0, 0};
    	int[] historyCheck = {0, 0, 0};
    	
    	ExternalCheck externalCheck = new ExternalCheck();
    	// The email config may be null; it is only required when no infoCenterEvent is given, and
    	// that error is thrown before the try block, so no failure notice is sent.
    	CheckRuleDTO.EmailConfig emailConfig = externalCheck.getEmailConfig(checkerName, absolutePath, rulefile);
    	
    	if (infoCenterEvent == null) {
    		if (emailConfig == null) {
    			throw new ExternalCheckException(ExternalCheckException.ECErrorCode.CONFIG_INVAILD_EMAILCONFIG, null); //設定檔無效emailConfig未找到
    		}
			InfoCenterCommonEvent infoCenterCommonEvent = new InfoCenterCommonEvent();
			infoCenterCommonEvent.setSystemCode(emailConfig.getInfocenter_system_code());
			infoCenterCommonEvent.setSubSystemCode(emailConfig.getInfocenter_subsystem_code());
			infoCenterCommonEvent.setEventCode(emailConfig.getInfocenter_event());
			infoCenterEvent = infoCenterCommonEvent;
		}
    	
    	
    	// Title priority is the argument, then the config email_title, then the fallback title.
    	if (mailTitle == null) {
    		String emailTitleFromConfig = emailConfig == null ? null : emailConfig.getEmail_title();
    		if (emailTitleFromConfig == null) {
    			mailTitle = fallbackTitle;
    		} else {
    			mailTitle = emailTitleFromConfig;
    		}
    	}
    	// A missing ops entry leaves the group as an empty string, so the table cell is never
    	// null.
    	if (maintainGroup == null) {
    		CheckRuleDTO.OpsInfo opsInfo = externalCheck.getOpsInfo(checkerName, absolutePath, rulefile);
    		maintainGroup = opsInfo == null ? "" : opsInfo.getOps_group();
    	}
    	
    	
    	
    	/* 當次/歷史作業檢核結果表格存放位置 */
    	List<String[]> checkNowList = new ArrayList<String[]>();
    	List<String[]> checkHistoryList = new ArrayList<String[]>();
    	
    	CSCheckResultPO ccbsCheckResultPOInfo = null;
    	
    	/* 通知中心等級 */
    	InfoCenterRequestVO.Level level = InfoCenterRequestVO.Level.Info;
    	
    	/* 通知信內容 */
    	StringBuffer mailMsg = null;
    	
    	/* 附件 */
    	List<String> files = null;
    	
    	// Collects a note on a failed send plus the count summary, and becomes the returned
    	// message.
    	StringBuilder detail = new StringBuilder();

		//執行外部檢查API
		try{
			List<CSCheckResultPO> ccbsCheckResultPOList;
			// A non-null id selects the id overload; otherwise the billym, cycle and date overload
			// runs.
			if (id != null) {
				ccbsCheckResultPOList = externalCheck.runExternalCheck(id, checkerName, absolutePath, rulefile);
			}else
				ccbsCheckResultPOList = externalCheck.runExternalCheck(billym, cycle, date, checkerName, absolutePath, rulefile);
				
	    	//解析檢核結果
	    	if (ccbsCheckResultPOList != null && ccbsCheckResultPOList.size() != 0) {
				
				//取得當次/歷史檢核結果
				for (CSCheckResultPO ccbsCheckResultPO : ccbsCheckResultPOList) {
					boolean checkResultBoolean = ccbsCheckResultPO.getCheck_result_boolean();
					String sourceValue = ccbsCheckResultPO.getSource_value();
					String targetValue = ccbsCheckResultPO.getTarget_value();
					String historyRation = ccbsCheckResultPO.getHistory_ration();
					String checkType = ccbsCheckResultPO.getCheck_type();
					
					//3:歷史趨勢檢核結果
					if(checkType.equals(CheckMainType.HISTORY.getName())) {
						if (checkResultBoolean) {
							++historyCheck[0];
						} else {
							//除以0處理
							if(historyRation.equals("na")) {
								++historyCheck[2];
							} else {
								++historyCheck[1];
							}
							historyCheckResult = false;
						}
						
						// Eight cells in the order of the history header row written below; only
						// failing items are kept.
						String[] checkLine = new String[] { ccbsCheckResultPO.getCheck_name(), 
																						ccbsCheckResultPO.getHistory_type(),
																						ccbsCheckResultPO.getHistory_threshold(),
																						ccbsCheckResultPO.getCheck_result(),
																						ccbsCheckResultPO.getHistory_ration(),
																						ccbsCheckResultPO.getTarget_value(),
																						ccbsCheckResultPO.getSource_value(),
																						ccbsCheckResultPO.getSource_detail()};
						if (!ccbsCheckResultPO.getCheck_result_boolean()) {
							checkHistoryList.add(checkLine);
						}
					}else if(checkType.equals(CheckMainType.CURRENT.getName())) //1.當次檢核
					{
						if (checkResultBoolean) {
							++nowCheck[0];
						} else {
							// A failing current item counts as an error if either side is "na",
							// otherwise as a fail.
							if(sourceValue.equals("na") || targetValue.equals("na")) {
								++nowCheck[2];
							} else {
								++nowCheck[1];
							}
							currentCheckResult = false;
						}
						// Seven cells in the order of the current-check header row written below;
						// only failing items are kept.
						String[] checkLine = new String[] { ccbsCheckResultPO.getCheck_name(), 
																						ccbsCheckResultPO.getHistory_type(),
																						ccbsCheckResultPO.getCheck_result(),
																						ccbsCheckResultPO.getSource_value(),
																						ccbsCheckResultPO.getTarget_value(),
																						ccbsCheckResultPO.getSource_detail(),
																						ccbsCheckResultPO.getTarget_detail()};	
						if (!ccbsCheckResultPO.getCheck_result_boolean()) {
							checkNowList.add(checkLine);
						}
					}
				}
				
				// The first result supplies the target, the arguments and the result id used for
				// the header, the file name and the title keywords.
				ccbsCheckResultPOInfo = ccbsCheckResultPOList.get(0);
			}
			
			String taskId = ccbsCheckResultPOInfo == null ? null : ccbsCheckResultPOInfo.getCheckee();
			String billTime = null;
			if(ccbsCheckResultPOInfo != null){
				// Uses the run date in format 5 when set; otherwise joins billym, "C" and cycle,
				// so "11301" and "05" give "11301C05".
				billTime = ccbsCheckResultPOInfo.getArgs_date() != null ?
									DateUtils.DateToString(ccbsCheckResultPOInfo.getArgs_date(), 5) : ccbsCheckResultPOInfo.getArgs_billym() + "C" + ccbsCheckResultPOInfo.getArgs_cycle();
			}
			
			/* 當次/歷史作業檢核結果表格 */
			List<String[]> tableList = new ArrayList<String[]>();
			tableList.add(new String[] {"作業檢核結果確認單", ""});
			tableList.add(new String[] {"作業名稱", checkerName});		
			tableList.add(new String[] {"檢核目標", taskId});
			tableList.add(new String[] {"出帳作業日期週期", billTime});
			tableList.add(new String[] {"當次檢核-筆數/金額一致性檢核結果", nowCheck[0] + "項檢核通過 " + nowCheck[1] + "項檢核不通過 " + nowCheck[2] + "項檢核異常"});
			tableList.add(new String[] {"歷史趨勢檢核結果", historyCheck[0] + "項檢核通過 "+ historyCheck[1] + "項檢核不通過 " + historyCheck[2] + "項檢核異常"});
			tableList.add(new String[] {"維運群組", maintainGroup});
			
			// The HTML is built before the detail rows are appended, so the mail body shows only
			// the summary while the CSV also lists every failing item.
			mailMsg = makeHtmlTable(tableList);
			
			// A one-cell newline row separates the sections in the CSV.
			tableList.add(new String[] {"\n"});
			tableList.add(new String[] {"當次檢核-筆數/金額一致性檢核(不通過/異常項目)"});
			tableList.add(new String[] {"檢核項目", "比對類型", "檢核結果", "來源數據", "目標數據", "來源細項", "目標細項"});		
			for (String[] checkNow: checkNowList) {
				tableList.add(new String[] {checkNow[0], checkNow[1], checkNow[2], checkNow[3], checkNow[4], checkNow[5], checkNow[6]});
			}
			tableList.add(new String[] {"\n"});
			tableList.add(new String[] {"歷史趨勢檢核(不通過/異常項目)"});
			tableList.add(new String[] {"檢核項目", "比對類型", "差異門檻", "檢核結果", "差異比例", "歷史數據", "當次數據", "細項"});		
			for (String[] checkHistory: checkHistoryList) {
				tableList.add(new String[] {checkHistory[0], checkHistory[1], checkHistory[2], checkHistory[3], checkHistory[4], checkHistory[5], checkHistory[6], checkHistory[7]});
			}
			if (checkResultFile == null) {
				// File path priority is the argument, then the config result_csv_path, then
				// IOCheck_ plus target, date text and run id joined by the OTHER_COND_SPILIT sign
				// under the report path.
				checkResultFile = emailConfig != null && emailConfig.getResult_csv_path() != null ? emailConfig.getResult_csv_path() : CSBase.getCsReportPath() + File.separator + "IOCheck_" + taskId + 
						ReportFormVO.ConfigSignal.OTHER_COND_SPILIT.getName() + billTime + ReportFormVO.ConfigSignal.OTHER_COND_SPILIT.getName() + (ccbsCheckResultPOInfo == null ? id : ccbsCheckResultPOInfo.getArgs_id()) + ".csv";
				// The chosen path is resolved to an absolute one by CSCommUtil relative to this
				// class.
				checkResultFile = CSCommUtil.getAbsolutePathString(MailReport.class, checkResultFile);
			}
			
			LogUtil.info(LogCategory.SYSTEM, "檢核結果檔案位置:" + String.valueOf(checkResultFile));
		    FileUtil.writeCsvFile(tableList, checkResultFile);
		    files = Collections.singletonList(checkResultFile);
			
		    //Mail Title
			List<CSCheckResultPO> ccbsCheckResultPOInfoTemp = new ArrayList<CSCheckResultPO>();
			// Wraps the first result in a list so replaceKeywords can fill check-result keywords
			// into the title; with no result it passes null instead.
			ccbsCheckResultPOInfoTemp.add(ccbsCheckResultPOInfo);
		    mailTitle = replaceKeywords(null, ccbsCheckResultPOInfo == null ? null : ccbsCheckResultPOInfoTemp, mailTitle);
		    // PASS needs both the current and history results to hold; FAIL also raises the
		    // notification level to Error.
		    if (currentCheckResult && historyCheckResult) {
				mailTitle = "[PASS] " + mailTitle;
			} else {
				mailTitle = "[FAIL] " + mailTitle;
				level = InfoCenterRequestVO.Level.Error;
			}
    	} catch (ExternalCheckException e) {
    		LogUtil.error(LogCategory.SYSTEM, LogUtil.getDetailMsg(e));
    		if(mailTitle == null){
    			mailTitle = fallbackTitle;
    		}
    		InfoCenterRequestVO request = new InfoCenterRequestVO(infoCenterEvent, InfoCenterRequestVO.Level.Error, 
					mailTitle + " 產製失敗", e.getMessage(), mailTitle + " 產製失敗");
			NotifySender.callInfoCenter(request, null, null);
			throw e;
    	} 
    	
    	//通知中心
    	CheckResultInfoDTO checkResultInfoPO = new CheckResultInfoDTO();
    	// A failed send does not fail the method: it sets mailSentResult to false and adds a note
    	// in front of the counts in the message.
    	try {
    		InfoCenterRequestVO request = new InfoCenterRequestVO(infoCenterEvent, level,
					mailTitle, mailMsg.toString(), mailTitle);
			boolean mailSentResult = NotifySender.callInfoCenter(request, files, null);
			checkResultInfoPO.setMailSentResult(mailSentResult);
    	} catch (Exception e) {
    		String warnLog = "通知中心寄信失敗";
    		LogUtil.warn(LogCategory.SYSTEM, warnLog);
    		LogUtil.warn(LogCategory.SYSTEM, LogUtil.getDetailMsg(e));
    		detail.append(warnLog + "; ");
    		checkResultInfoPO.setMailSentResult(false);
    	}
		// With 3 passes, 1 fail and 0 errors the current part reads "當次檢核:3項檢核通過;1項檢核不通過;0項檢核異常;
		// ".
		detail.append("當次檢核:" + nowCheck[0] + "項檢核通過;" + nowCheck[1] + "項檢核不通過;" + nowCheck[2] + "項檢核異常; ");
		detail.append("歷史趨勢檢核結果:" + historyCheck[0] + "項檢核通過;" + historyCheck[1] + "項檢核不通過;" + historyCheck[2] + "項檢核異常");
		// The result id is null when the check run returned no results.
		String resultId = ccbsCheckResultPOInfo == null ? null : ccbsCheckResultPOInfo.getResult_id();
		
		checkResultInfoPO.setCurrentResult(currentCheckResult);
		checkResultInfoPO.setHistoryResult(historyCheckResult);
		checkResultInfoPO.setResultId(resultId);
		checkResultInfoPO.setMessage(detail.toString());
		
		LogUtil.info(LogCategory.PERFORMANCE, "MailReport - 產製作業檢核結果 執行完畢:"+ DateUtils.getCurrentDate(1));
		
		return checkResultInfoPO;	

    }

    /**
     * 通用的通知中心寄信
     *
     * @param mailTitle     信件標題
     * @param mailDetail    信件內容
     * @param sms           簡訊內容
     * @param attachFiles   附件清單
     * @param level         通知中心等級
     * @param event         通知中心事件參數
     */
    public static void mailCommon(String mailTitle, String mailDetail, String sms, List<String> attachFiles,
                                  InfoCenterRequestVO.Level level, InfoCenterEvent event) {
        // Only the send is guarded; its errors are logged and never reach the caller, who gets no
        // success flag back.
        InfoCenterRequestVO request = new InfoCenterRequestVO(event, level, mailTitle, mailDetail, sms);
        try {
            NotifySender.callInfoCenter(request, attachFiles, null);
        } catch (Exception e) {
            String log = "通知中心寄信失敗";
            LogUtil.error(LogCategory.SYSTEM, log);
            LogUtil.error(LogCategory.SYSTEM, LogUtil.getDetailMsg(e));
        }
    }

    /**
     * Emits one tr per row and one bordered td per cell after removing quotes with
     * FileUtil.removeQuotes; rows may differ in length, and cell text is inserted as is.
     */
    private static StringBuffer makeHtmlTable(List<String[]> tableList){
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<br>");
		stringBuffer.append("<table style=\"border-collapse: collapse;\">"); // 表格開始標籤
		
		for (String[] row : tableList) {
		    stringBuffer.append("<tr>"); // 行開始標籤
		    for (String cell : row) {
		        stringBuffer.append("<td style=\"border: 1px solid black; padding: 2px;\">").append(FileUtil.removeQuotes(cell)).append("</td>"); // 單元格內容，包括表格邊框樣式和內邊距
		    }
		    stringBuffer.append("</tr>"); // 行結束標籤
		}
		
		stringBuffer.append("</table>"); // 表格結束標籤
		
		return stringBuffer;
	}
	
	/**
	 * Builds a keyword map from the log summary and then from the check results, whose values
	 * replace any same keys, and fills each {{name}} from it; names without a value become
	 * "(無資料)", and a null or empty input returns "".
	 */
	private static String replaceKeywords(CSLogDataSummaryPO ccbsLogDataPO, List<CSCheckResultPO> csCheckResultPOList, String columnList) throws Exception {
		LogUtil.debug(LogCategory.SYSTEM, "MailReport - replaceKeywords處理前字串:" + columnList);
		if (!StringUtils.hasContent(columnList))
			return "";
		
		//get log_data keyword data
		Map<String, String> logData = new HashMap<String, String>();
		if(ccbsLogDataPO != null){
			if(ccbsLogDataPO.getArgs_id() != null)
				logData.put(ReportFormVO.ConfigKeyword.ID.getName(), ccbsLogDataPO.getArgs_id());
			if(ccbsLogDataPO.getArgs_billym() != null){
				logData.put(ReportFormVO.ConfigKeyword.BILL_YM.getName(), ccbsLogDataPO.getArgs_billym());
				// A five-character bill year-month is also split into a three-character year and a
				// two-character month, so "11305" gives "113" and "05".
				if(logData.get(ReportFormVO.ConfigKeyword.BILL_YM.getName()).length() == 5){
					logData.put(ReportFormVO.ConfigKeyword.BILL_Y.getName(), ccbsLogDataPO.getArgs_billym().substring(0, 3));
					logData.put(ReportFormVO.ConfigKeyword.BILL_M.getName(), ccbsLogDataPO.getArgs_billym().substring(3));
				}
			}
			if(ccbsLogDataPO.getArgs_cycle() != null)
				logData.put(ReportFormVO.ConfigKeyword.CYCLE.getName(), ccbsLogDataPO.getArgs_cycle());
			if(ccbsLogDataPO.getArgs_date() != null)
				logData.put(ReportFormVO.ConfigKeyword.DATE.getName(), DateUtils.DateToString(ccbsLogDataPO.getArgs_date(), 5));
			if(ccbsLogDataPO.getProg_name() != null)
				logData.put(ReportFormVO.ConfigKeyword.TASK_ID.getName(), ccbsLogDataPO.getProg_name());
			if(ccbsLogDataPO.getData_realName() != null)
				logData.put(ReportFormVO.ConfigKeyword.REALNAME.getName(), ccbsLogDataPO.getData_realName());
			String note = ccbsLogDataPO.getData_note();
			if(note != null) {
				// A JSON note adds each of its entries as a keyword, which may replace keys set
				// above; any other note is stored under NOTE wrapped in double quotes.
				if(JsonUtil.isJsonObject(note)){
					logData.putAll(JsonUtil.jsonStringToMap(note)); 
				}else
	            	logData.put(ReportFormVO.ConfigKeyword.NOTE.getName(), FileUtil.encloseWithDoubleQuotes(ccbsLogDataPO.getData_note()));
			}
			if(ccbsLogDataPO.getCnt() != null)
				logData.put(ReportFormVO.ConfigKeyword.CNT.getName(), ccbsLogDataPO.getCnt().toString());
			if(ccbsLogDataPO.getAmt() != null)
				logData.put(ReportFormVO.ConfigKeyword.AMT.getName(), ccbsLogDataPO.getAmt().toString());
			if(ccbsLogDataPO.getSize() != null)
				logData.put(ReportFormVO.ConfigKeyword.SIZE.getName(), ccbsLogDataPO.getSize().toString());
			if(ccbsLogDataPO.getLength() != null)
				logData.put(ReportFormVO.ConfigKeyword.LENGTH.getName(), ccbsLogDataPO.getLength().toString());
		}
		
		//get ccbs_result keyword data
    	if(csCheckResultPOList != null){
    		// Argument keywords come only from the first result; every result in the list still
    		// adds its own history keywords below.
    		CSCheckResultPO resultFirst = csCheckResultPOList.get(0);
			if(resultFirst.getArgs_id() != null)
				logData.put(ReportFormVO.ConfigKeyword.ID.getName(), resultFirst.getArgs_id());
			if(resultFirst.getArgs_billym() != null){
				logData.put(ReportFormVO.ConfigKeyword.BILL_YM.getName(), resultFirst.getArgs_billym());
				if(logData.get(ReportFormVO.ConfigKeyword.BILL_YM.getName()).length() == 5){
					logData.put(ReportFormVO.ConfigKeyword.BILL_Y.getName(), resultFirst.getArgs_billym().substring(0, 3));
					logData.put(ReportFormVO.ConfigKeyword.BILL_M.getName(), resultFirst.getArgs_billym().substring(3));
				}
			}
			if(resultFirst.getArgs_cycle() != null)
				logData.put(ReportFormVO.ConfigKeyword.CYCLE.getName(), resultFirst.getArgs_cycle());
			if(resultFirst.getArgs_date() != null)
				logData.put(ReportFormVO.ConfigKeyword.DATE.getName(), DateUtils.DateToString(resultFirst.getArgs_date(), 5));
			if(resultFirst.getCheckee() != null)
				logData.put(ReportFormVO.ConfigKeyword.TASK_ID.getName(), resultFirst.getCheckee());
			for(CSCheckResultPO csCheckResultPO : csCheckResultPOList){
				String keyName = null;
    			// Only the "前1個月同週期" history type sets a key name, the lower-cased text of
    			// HISTORY_LAST_MONTH; the history keywords are written as that name followed by
    			// the keyword in square brackets.
    			switch (csCheckResultPO.getHistory_type()) {
	    			case "前1個月同週期": keyName = CheckRuleVO.HistoryRuleType.HISTORY_LAST_MONTH.toString().toLowerCase(); break;
				}
				// "na" on either side makes the difference "na"; otherwise it is source minus
				// target in BigDecimal, so "120.5" and "100" give "20.5".
				BigDecimal sourceValue = StringUtils.equals(csCheckResultPO.getSource_value(), "na") ? null : new BigDecimal(csCheckResultPO.getSource_value());
				BigDecimal targetValue = StringUtils.equals(csCheckResultPO.getTarget_value(), "na") ? null : new BigDecimal(csCheckResultPO.getTarget_value());
				BigDecimal diffValue = (sourceValue != null && targetValue != null) ? sourceValue.subtract(targetValue) : null ;
				String diff = diffValue == null ? "na" : diffValue.toString();
				logData.put(keyName + "[" + ReportFormVO.ConfigKeyword.HISTORY_DIFF.getName() + "]", diff);
				logData.put(keyName + "[" + ReportFormVO.ConfigKeyword.HISTORY_SOURCE_VAL.getName() + "]", csCheckResultPO.getSource_value());
				logData.put(keyName + "[" + ReportFormVO.ConfigKeyword.HISTORY_TARGET_VAL.getName() + "]", csCheckResultPO.getTarget_value());
				logData.put(keyName + "[" + ReportFormVO.ConfigKeyword.HISTORY_RATION.getName() + "]", csCheckResultPO.getHistory_ration());

			}	
		}
		
    	//replaceKeywords
    	StringBuffer sb = new StringBuffer();
    	// The lazy group takes the text between double braces with the surrounding spaces trimmed,
    	// so "{{ cnt }}" looks up "cnt".
    	final String REPLACE_PATTERN = "\\{\\{\\s*(.*?)\\s*\\}\\}";
		Matcher matcher = Pattern.compile(REPLACE_PATTERN).matcher(columnList);
		while (matcher.find()) {
			String variable = matcher.group(1); // {{ }} 中的變數名
			if (logData.containsKey(variable)) {
				// quoteReplacement keeps '$' and '\' in values literal instead of being read as
				// group references.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(logData.get(variable)));
			} else {
				matcher.appendReplacement(sb, "(無資料)");
			}
		}
		// Copies the text after the last placeholder, or the whole input when there was none.
		matcher.appendTail(sb);
		LogUtil.debug(LogCategory.SYSTEM, "MailReport - replaceKeywords處理後字串:" + sb.toString());
		return sb.toString();
	}
	
	/**
	 * Fills reportFormInfo with a fixed set of info keys and passFormList with the ROW_HEAD rows,
	 * from a UTF-8 properties file under absolutePath or else basePath.
	 */
	private static void getReportFormConfig(String absolutePath, String passFormConfigName, 
									 Map<String, String> reportFormInfo, Map<String, String> passFormList) {
		String confPath = null;
		if(absolutePath != null && !absolutePath.isEmpty()){
			confPath = absolutePath + File.separator + passFormConfigName;
		}else
			confPath = basePath + File.separator + passFormConfigName;
		
		File file = FortifyUtil.getValidFile(confPath, false);
		// A missing file stops the report with REPORT_CONFIG_NOTFOUND carrying the full path.
		if (!file.exists()) {
			throw new ExternalCheckException(ExternalCheckException.ECErrorCode.REPORT_CONFIG_NOTFOUND, confPath);
		}
		
		//put into config values
		Properties properties = new Properties();
		try(InputStream inputStream = new FileInputStream(file)) {
	        // Reading through a UTF-8 reader keeps non-ASCII values intact, where Properties.load
	        // on a raw stream would use ISO-8859-1.
	        InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);

			// load config
			properties.load(reader);
			inputStream.close();

			// Absent properties are stored as null values, and this insertion order is the order
			// in which genReportNotify replaces keywords.
			reportFormInfo.put(ReportFormVO.ConfigInfo.INFOCENTER_SYSTEM_CODE.getName(), properties.getProperty(ReportFormVO.ConfigInfo.INFOCENTER_SYSTEM_CODE.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.INFOCENTER_SUBSYSTEM_CODE.getName(), properties.getProperty(ReportFormVO.ConfigInfo.INFOCENTER_SUBSYSTEM_CODE.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.INFOCENTER_EVENT.getName(), properties.getProperty(ReportFormVO.ConfigInfo.INFOCENTER_EVENT.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.EMAIL_TITLE.getName(), properties.getProperty(ReportFormVO.ConfigInfo.EMAIL_TITLE.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.CSV_NAME.getName(), properties.getProperty(ReportFormVO.ConfigInfo.CSV_NAME.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.FORM_TITLE.getName(), properties.getProperty(ReportFormVO.ConfigInfo.FORM_TITLE.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.TASK_ID.getName(), properties.getProperty(ReportFormVO.ConfigInfo.TASK_ID.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.FROM.getName(), properties.getProperty(ReportFormVO.ConfigInfo.FROM.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.TO.getName(), properties.getProperty(ReportFormVO.ConfigInfo.TO.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.FILE_TOTAL.getName(), properties.getProperty(ReportFormVO.ConfigInfo.FILE_TOTAL.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.ERROR_FILE_COUNT.getName(), properties.getProperty(ReportFormVO.ConfigInfo.ERROR_FILE_COUNT.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.EXTERNAL_DATA.getName(), properties.getProperty(ReportFormVO.ConfigInfo.EXTERNAL_DATA.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.FORM_FORMAT.getName(), properties.getProperty(ReportFormVO.ConfigInfo.FORM_FORMAT.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.COLUMN_NAME.getName(), properties.getProperty(ReportFormVO.ConfigInfo.COLUMN_NAME.getName()));
			reportFormInfo.put(ReportFormVO.ConfigInfo.SHOW_SN_COLUMN.getName(), properties.getProperty(ReportFormVO.ConfigInfo.SHOW_SN_COLUMN.getName()));

	        
	        // 送檔表單設定
	        // 設定表格資訊
	        String prefix = ReportFormVO.ConfigInfo.ROW_HEAD.getName();
	        List<String> listKeys = new ArrayList<>();
	        // Properties keys come back in no defined order, so the row keys are gathered and
	        // sorted before use.
	        Enumeration<?> keys = properties.keys();
	        while (keys.hasMoreElements()) {
	            String key = (String) keys.nextElement();
	            if (key.startsWith(prefix)) {
	                listKeys.add(key);
	            }
	        }
	        // 依key升冪排序
	        Collections.sort(listKeys);
	        
	        // 讀取表格資訊
	        for (String key : listKeys) {
	        	// Only the prefix is removed here; genReportNotify strips three more characters
	        	// from this child key.
	        	String childKey = key.substring(prefix.length());
	            String value = properties.getProperty(key);
	            passFormList.put(childKey, value);
	        }
	        
	        
		} catch (IOException e) {
			// An IOException is logged and stops the report, as a missing file does.
			LogUtil.error(LogCategory.SYSTEM, LogUtil.getDetailMsg(e));
			throw new ExternalCheckException(ExternalCheckException.ECErrorCode.EXEC_ERROR, confPath);
		}
    	
	}
	
	/**
	 * Splits an item config on COND_SPILIT (a regex, since String.split is used) into name, a tag
	 * list split on SUB_COND_SPILIT, and "type,min,max"; missing parts stay null, so parts name,
	 * tags and "CNT,0,100" give type CNT, min 0 and max 100.
	 */
	private static ItemConfig splitItemInfo(String s){
		
		String[] itemInfo = s.split(ReportFormVO.ConfigSignal.COND_SPILIT.getName());
		
		String itemName = itemInfo == null ? null : itemInfo[0];
		List<String> tagList = itemInfo.length < 2 ? null : Arrays.asList(itemInfo[1].split(ReportFormVO.ConfigSignal.SUB_COND_SPILIT.getName()));
		String[] dataTypeInfo = itemInfo.length < 3 ? null : itemInfo[2].split(",");
		String dataType = dataTypeInfo  == null ? null : dataTypeInfo[0];
		// A min or max that is not a number throws NumberFormatException from the BigDecimal
		// constructor.
		BigDecimal dataMin = dataTypeInfo  == null || dataTypeInfo.length < 2 ? null : new BigDecimal(dataTypeInfo[1]);
		BigDecimal dataMax = dataTypeInfo  == null || dataTypeInfo.length < 3 ? null : new BigDecimal(dataTypeInfo[2]);
		ItemConfig itemConfig = itemInfo.length == 0 ? null : new ItemConfig(itemName, tagList, dataType, dataMin, dataMax);
		
		return itemConfig;
	}
	
	
    /**
     * Expects 14 positional arguments: config path, id, billym, cycle, date, report folder,
     * transfer result, config directory, form config, maintain group, title, checker name, rule
     * file and result file path.
     */
    public static void main(String[] args) throws IOException {
    	
    	if (args.length < 14) {
    		System.err.println("缺少必要的參數！");
            System.exit(1);
    	}
    	
    	// The literal text "null" in any of the first 14 arguments is turned into a real null;
    	// extra arguments are left as they are.
    	for(int i = 0; i < 14; i++) {
    		if(StringUtils.equals(args[i], "null")) {
    			args[i] = null;
    		}
    	}
		String defaultConfigPath = args[0];
		String id = args[1];
		String billym = args[2];
		String cycle = args[3];
		String date = args[4];
		String passFileDir = args[5];
		String transResult = args[6];
		String directoryPath = args[7];
		String passFormConfig= args[8];
		String maintainGroup = args[9];
		String mailTitle = args[10];
		String checkerName = args[11];
		String ruleFileName = args[12];
		String checkResultFilePath = args[13];

		// 設定外部設定檔路徑
		System.setProperty(CSCommUtil.oldConfigPathAttrName, defaultConfigPath);
			
		try {
			// A form config name selects the report flow, which ignores billym, cycle, date,
			// maintain group, title, checker name, rule file and result path; otherwise the
			// check-result flow runs.
			if(passFormConfig != null){
				mailPassDocument(id, passFileDir, transResult, directoryPath, passFormConfig, null);
			}else{
				genCheckResultNotify(id, billym, cycle, date,
						maintainGroup, mailTitle, checkerName, directoryPath, ruleFileName, checkResultFilePath, null);
			}
		} catch (Exception e) {
			// Failures are printed, and main exits with status 1.
			e.printStackTrace();
			System.exit(1);
		}
        
    }

}
