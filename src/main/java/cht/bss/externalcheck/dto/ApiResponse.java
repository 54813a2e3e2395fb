package cht.bss.externalcheck.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * CheckService API 的回應: HTTP status code, data on 200, and error, ip and time from an error body.
 */
@Getter
@AllArgsConstructor
public class ApiResponse<T> {
    private int statusCode;
    private T data;
    private String error;
    private String ip;
    private String time;
}
