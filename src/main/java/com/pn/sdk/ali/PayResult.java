package com.pn.sdk.ali;

import java.util.Map;

/**
 * Alipay's answer to PayTask.payV2: the map's resultStatus, result and memo, read by parseResult.
 */
public class PayResult {

    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * The map is kept as given; the fields stay null until parseResult runs.
     */
    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * Reads the three fields from the map; an absent key leaves its field null.
     */
    public void parseResult() {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        // Shows null for a field not yet parsed or absent from the map.
        return "resultStatus: " + resultStatus + ", memo: " + memo + ", result: " + result;
    }
}
