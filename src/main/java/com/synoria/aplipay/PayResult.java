package com.synoria.aplipay;

import java.util.Map;

/**
 * The result map an Alipay payV2 call returns: resultStatus ("9000" paid), result and memo.
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
