/*
 * Stand-in for the BeeCloud payment SDK's payment result (no public registry serves the SDK).
 * Main code can only make FAIL results; a test wanting another one builds it by reflection.
 */
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public final class BCPayResult implements BCResult {

    private final String result;
    private final Integer errCode;
    private final String errMsg;

    private BCPayResult(String result, Integer errCode, String errMsg) {
        this.result = result;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /** A FAIL result with error code -1 and the given non-null message. */
    public static BCPayResult fail(String errMsg) {
        return new BCPayResult("FAIL", -1, errMsg);
    }

    /** "SUCCESS", "CANCEL" or "FAIL"; the stand-in only answers "FAIL". */
    public String getResult() {
        return result;
    }

    public Integer getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
