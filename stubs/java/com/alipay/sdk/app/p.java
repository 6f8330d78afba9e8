/* Stand-in for the payment SDK's result holder p: the last result and its text form
 * "resultStatus={code};memo={memo};result={result}". */
package com.alipay.sdk.app;

public class p {

    /** The result of the last auth page, in the text form below. */
    public static String a;

    /** Result for a flow the user cancelled. */
    public static String a() {
        return a(q.CANCELED.a(), q.CANCELED.b(), "");
    }

    /** Result when the returned data could not be read. */
    public static String b() {
        return a(q.FAILED.a(), q.FAILED.b(), "");
    }

    public static String a(int code, String memo, String result) {
        return "resultStatus={" + code + "};memo={" + memo + "};result={" + result + "}";
    }
}
