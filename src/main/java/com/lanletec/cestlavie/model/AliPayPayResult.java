package com.lanletec.cestlavie.model;

/**
 * The result string returned by the Alipay PayTask, in the form
 * resultStatus={..};result={..};memo={..}.
 */
public class AliPayPayResult {

    private String resultStatus;
    private String result;

    public AliPayPayResult(String rawResult) {
        // Split only before a known key, so that a ';' inside a value stays in it
        String[] parts = rawResult.split(";(?=(resultStatus|result|memo)=\\{)");
        for (String part : parts) {
            int open = part.indexOf("={");
            int close = part.lastIndexOf('}');
            if (open < 0 || close < open) {
                continue;
            }
            String key = part.substring(0, open);
            String value = part.substring(open + 2, close);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    /** "9000" = paid, "8000" = still being confirmed, anything else = not paid. */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
