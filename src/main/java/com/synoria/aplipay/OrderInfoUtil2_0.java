package com.synoria.aplipay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Builds and signs an Alipay app-payment order string (method alipay.trade.app.pay) on the
 * client: the parameters, their URL-encoded query form, and the RSA or RSA2 signature over the
 * sorted parameters.
 */
public class OrderInfoUtil2_0 {

	/**
	 * The order parameters for one payment of totalFee (yuan) with the given subject, under a
	 * new trade number.
	 */
	public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, float totalFee, String subject) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("app_id", appId);
		params.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
				+ "\"total_amount\":\"" + String.format(Locale.US, "%.2f", totalFee) + "\","
				+ "\"subject\":\"" + jsonEscape(subject) + "\","
				+ "\"out_trade_no\":\"" + getOutTradeNo() + "\"}");
		params.put("charset", "utf-8");
		params.put("method", "alipay.trade.app.pay");
		params.put("sign_type", rsa2 ? "RSA2" : "RSA");
		params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		params.put("version", "1.0");
		return params;
	}

	/** "key=value&..." with every value URL-encoded, in the map's order. */
	public static String buildOrderParam(Map<String, String> map) {
		List<String> keys = new ArrayList<String>(map.keySet());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			String key = keys.get(i);
			sb.append(key).append('=').append(urlEncode(map.get(key)));
		}
		return sb.toString();
	}

	/**
	 * "sign=" and the URL-encoded signature of the parameters sorted by key, signed with the
	 * PKCS#8 Base64 private key (SHA256withRSA for rsa2, else SHA1withRSA). An unusable key gives an
	 * empty signature, which Alipay refuses.
	 */
	public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0) {
				content.append('&');
			}
			String key = keys.get(i);
			content.append(key).append('=').append(map.get(key));
		}
		return "sign=" + urlEncode(sign(content.toString(), rsaKey, rsa2));
	}

	private static String sign(String content, String privateKey, boolean rsa2) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static String jsonEscape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/** A trade number from the current time and a random suffix, unique per order. */
	private static String getOutTradeNo() {
		String time = new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date());
		return time + new Random().nextInt(100000);
	}
}
