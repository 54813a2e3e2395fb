/*
 * Response wrapper with a status, a message and a JSONObject payload; its setters return this, so
 * calls chain, as in new JsonOutput().setStatus(s).setMessage(m).
 */
package cht.bss.externalcheck.dto;

import org.json.JSONObject;

import lombok.Getter;

@Getter
public class JsonOutput {

    private String status;
    private String message;
    private JSONObject data;
    
    public JsonOutput setStatus(String status) {
        this.status = status;
        return this;
    }

    public JsonOutput setMessage(String message) {
        this.message = message;
        return this;
    }

    public JsonOutput setData(JSONObject data) {
        this.data = data;
        return this;
    }

}
