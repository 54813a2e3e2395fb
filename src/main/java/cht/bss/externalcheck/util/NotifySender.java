/*
 * Sends notifications to an info center HTTP API, either from main with command-line arguments or
 * from other code through callInfoCenter. A static initializer loads endpoint, timeout and
 * credential settings from a properties file, and the auth code from a separate secret file, into
 * two static config holders shared by every call. Each send first fetches a bearer token with a
 * client-credentials POST, then posts a JSON notification as the notifydata block of a multipart
 * request carrying any attached files. Setting the callInfoCenter property to "no" makes every
 * send return true without any network work and skips reading the secret file.
 */
package cht.bss.externalcheck.util;

import cht.bss.common.StringUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.common2.util.FortifyUtil;
import cht.bss.common2.util.Network2Util;
import cht.bss.externalcheck.vo.InfoCenterCommonEvent;
import cht.bss.externalcheck.vo.InfoCenterRequestVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * NotifySender
 * desc: 寄送infoCenter通知
 */
public class NotifySender {
    /**
     * Fallback, in seconds, used when a timeout property is absent or not an integer.
     */
    private static final int defaultTimeoutSeconds = 10;

    /**
     * Both holders are written once during class initialization and only read afterwards.
     */
    private static ChtApimConfig chtApimConfig = new ChtApimConfig();
    private static InfoCenterConfig infoCenterConfig = new InfoCenterConfig();

    static {
        // The config file must be read first: getSecretValue checks callInfoCenter, which only
        // getConfigValue sets. A missing or unreadable file throws here and the class fails to
        // initialize.
        getConfigValue();
        getSecretValue();
    }


    /**
     * Settings for the token endpoint and the x-api-key header; the fields are private, but the
     * outer class reads and writes them directly.
     */
    public static class ChtApimConfig{
        private String tokenUrl;
        private String xApiKey;
        private String clientId;
        private String secret;
        private Integer timeout;
    }

    /**
     * Info center endpoint settings: callInfoCenter set to "no" disables sending, commonEvent
     * overrides each request's event code when present, and emailTitleEnv holds a bracketed prefix
     * or an empty string.
     */
    public static class InfoCenterConfig{
        private String apiUrl;
        private String authCode;
        private Integer timeout;

        private String callInfoCenter;

        private String commonEvent;
        private String emailTitleEnv;

    }




    /**
     * Arguments in order: system code, subsystem code, mail title, SMS text, mail detail, level
     * letter, then any number of attachment paths; fewer than six exits with status 1.
     */
    public static void main(String[] args) throws IOException {

        if (args.length < 6) {
            System.err.println("缺少必要的參數！");
            System.exit(1);
        }


        String system = args[0];
        String subSystem = args[1];
        String mailTitle = args[2];
        String sms = args[3];
        String mailDetail = args[4];
        String levelArgs = args[5];

        List<String> fileList = new ArrayList<>();
        for (int i = 6; i < args.length; i++)
            fileList.add(args[i]);

        InfoCenterRequestVO.Level level = null;
        InfoCenterCommonEvent event = new InfoCenterCommonEvent();
        event.setSystemCode(system);
        event.setSubSystemCode(subSystem);

        if (system.equals("CCBS_MID") &&
                subSystem.equals("BC")) {
            if (levelArgs.equals("R")) {
                level = InfoCenterRequestVO.Level.Info;
                event.setEventCode(InfoCenterCommonEvent.CommonEvent.REGTEST.toString());
            } else if (levelArgs.equals("I")) {
                level = InfoCenterRequestVO.Level.Info;
                event.setEventCode(InfoCenterCommonEvent.CommonEvent.INFO.toString());
            } else if (levelArgs.equals("E")) {
                level = InfoCenterRequestVO.Level.Error;
                event.setEventCode(InfoCenterCommonEvent.CommonEvent.EXCEPTION.toString());
            }
        }

        InfoCenterRequestVO request = new InfoCenterRequestVO(
                event, level, mailTitle, mailDetail, sms);

        // Failures are logged, not rethrown, and the boolean result is ignored, so the process
        // ends normally either way.
        try {
            callInfoCenter(request, fileList, null);
        } catch (Exception e) {
            LogUtil.error(LogCategory.SYSTEM, LogUtil.getDetailMsg(e));
        }
    }

    public static boolean callInfoCenter(InfoCenterRequestVO icRequest, List<String> fileList, Integer timeout) throws Exception {

        // Checked before any network work, so with "no" no token is requested and no attachment is
        // read.
        if (StringUtils.equals(infoCenterConfig.callInfoCenter, "no"))
            return true;

        Network2Util net = new Network2Util();

        // Each file is attached; with no files (a null or empty list) multipart is forced, so the
        // notifydata block is still sent as multipart.
        if (fileList != null) {
            for (String fileName : fileList)
                net.addAttachFile("attachfiles", fileName);
        }
        if (fileList == null || fileList.size() == 0) {
            net.setForceMultiPart(true);
        }

        // A null timeout falls back to the info center setting, which itself defaults to 10
        // seconds.
        if (timeout == null) {
            timeout = infoCenterConfig.timeout;
        }

        net.setTextBlockName("notifydata");

        // A new token is requested on every call, and token failures propagate to the caller.
        String token = getChtApimToken(chtApimConfig.clientId, chtApimConfig.secret);
        String systemCode = icRequest.getSystemCode();
        String subSystemCode = icRequest.getSubSystemCode();
        String eventCode = infoCenterConfig.commonEvent == null ? icRequest.getEventCode() : infoCenterConfig.commonEvent;

        LogUtil.info(LogCategory.BATCH, "InforCenter send info: " + systemCode + ", " + subSystemCode + ", " + eventCode);


        JSONObject body = new JSONObject();
        body.put("eventCode", eventCode);
        body.put("level", icRequest.getLevel());
        body.put("message", icRequest.getMsg());
        // emailTitleEnv is prepended to both the short message and the title; with a prefix of
        // "[UAT]", a title "Daily check" becomes "[UAT]Daily check".
        body.put("shortMessage", infoCenterConfig.emailTitleEnv + icRequest.getShortMsg());
        body.put("subSystemCode", subSystemCode);
        body.put("systemCode", systemCode);
        body.put("title", infoCenterConfig.emailTitleEnv + icRequest.getTitle());

        // The three headers reach Network2Util as one comma-separated string.
        StringBuffer header = new StringBuffer();
        header.append("Authorization:Bearer " + token).append(",")
        .append("AuthorizationInfocenter: ").append(infoCenterConfig.authCode).append(",")
        .append("x-api-key: " + chtApimConfig.xApiKey);

        String[] ret = net.httpCliPost(infoCenterConfig.apiUrl, header.toString(), body.toString(), "UTF-8", timeout, null, null);


        LogUtil.info(LogCategory.BATCH, "InforCenter Result : " + ret[0] + " " + ret[1]);

        // ret[0] holds the HTTP status code and ret[1] the response body; a body that is not a
        // JSON object throws here.
        JSONObject jsonObject = new JSONObject(ret[1]);
        int code = Integer.valueOf(ret[0]);
        // Success needs all three: status below 400, a body status of "200" and an eventMsgId
        // above zero; for example, code 200 with eventMsgId 0 returns false.
        boolean mailSentResult = code < 400 && jsonObject.getString("status").equals("200") && jsonObject.getInt("eventMsgId") > 0;

        return mailSentResult;
    }

    /**
     * Posts a form-encoded client-credentials grant to the token URL with the configured timeout
     * and returns access_token from the JSON reply; a reply without that key throws JSONException.
     */
    public static String getChtApimToken(String clientId, String secret) throws ParseException, IOException {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("grant_type", "client_credentials"));
        params.add(new BasicNameValuePair("client_id", clientId));
        params.add(new BasicNameValuePair("client_secret", secret));

        HttpEntity entity = new UrlEncodedFormEntity(params);
        String entityString = EntityUtils.toString(entity, StandardCharsets.UTF_8);

        String header = "Content-Type: " + ContentType.APPLICATION_FORM_URLENCODED;
        Network2Util net = new Network2Util();
        String[] ret = net.httpCliPost(chtApimConfig.tokenUrl, header, entityString,
                null, chtApimConfig.timeout, null, null);

        LogUtil.info(LogCategory.BATCH, "getChtApimToken Result : " + ret[0]);
        JSONObject jsonObject = new JSONObject(ret[1]);
        String accessToken = jsonObject.getString("access_token");
        return accessToken;
    }

    private static void getConfigValue(){
        // The path named by csConfigPathAttrName wins; when it is unset, the default path from
        // getPathEnv() is used.
        String confPath = CSCommUtil.getPathEnv(CSCommUtil.csConfigPathAttrName) == null ? CSCommUtil.getPathEnv() : CSCommUtil.getPathEnv(CSCommUtil.csConfigPathAttrName);
        File file = FortifyUtil.getValidFile(confPath, false);
        if (file == null) {
            LogUtil.error(LogCategory.SYSTEM, "CheckService cfgPath is not exist! path:{}", confPath);
            throw new RuntimeException("CheckService cfgPath is not exist!");
        }
        Properties properties = new Properties();
        try (FileInputStream fis = new FileInputStream(file)) {
            properties.load(fis);
            fis.close();

            String emailTitleEnvTemp = properties.getProperty("infoCenterConfig.emailTitleEnv");
            // A property value UAT becomes the prefix "[UAT]"; an absent property gives an empty
            // prefix.
            infoCenterConfig.emailTitleEnv =  emailTitleEnvTemp == null ? "" : "[" + emailTitleEnvTemp + "]";

            chtApimConfig.tokenUrl = properties.getProperty("chtApimConfig.tokenUrl");
            chtApimConfig.clientId = properties.getProperty("chtApimConfig.clientId");
            chtApimConfig.secret = properties.getProperty("chtApimConfig.secret");
            chtApimConfig.xApiKey = properties.getProperty("chtApimConfig.xApiKey");
            String chtApimConfigTimeout = properties.getProperty("chtApimConfig.timeout");
            chtApimConfig.timeout = setTimeoutSeconds(chtApimConfigTimeout);


            infoCenterConfig.apiUrl = properties.getProperty("infoCenterConfig.apiUrl");
            String infoCenterConfigTimeout = properties.getProperty("infoCenterConfig.timeout");
            infoCenterConfig.timeout = setTimeoutSeconds(infoCenterConfigTimeout);
            infoCenterConfig.callInfoCenter = properties.getProperty("infoCenterConfig.callInfoCenter");
            infoCenterConfig.commonEvent = properties.getProperty("infoCenterConfig.common.event");

        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void getSecretValue(){
        if (StringUtils.equals(infoCenterConfig.callInfoCenter, "no"))
            return;
        // Only the auth code is read from the secret file, which must exist unless sending is
        // disabled.
        String secretPath = CSCommUtil.getPathEnv(CSCommUtil.csSecretPathAttrName);
        File file = FortifyUtil.getValidFile(secretPath, false);
        if (file == null) {
            LogUtil.error(LogCategory.SYSTEM, "CheckService secretPath is not exist! path:{}", secretPath);
            throw new RuntimeException("CheckService secretPath is not exist!");
        }
        Properties properties = new Properties();
        try (FileInputStream fis = new FileInputStream(file)) {
            properties.load(fis);
            fis.close();
            infoCenterConfig.authCode = properties.getProperty("infoCenterConfig.authCode");

        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Parses a timeout in seconds; null or non-numeric text such as "abc" gives 10, while "30"
     * gives 30.
     */
    public static int setTimeoutSeconds(String s) {
        try {
            return Integer.parseInt(s);
        }  catch (NumberFormatException e) {
            return defaultTimeoutSeconds;
        }
    }
}
