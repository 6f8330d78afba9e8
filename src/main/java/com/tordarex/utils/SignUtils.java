/*
 * Signs a string with an RSA private key given as Base64-encoded PKCS#8 and returns the
 * SHA1-with-RSA signature in Base64.
 */
package com.tordarex.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名
 */
public class SignUtils {

	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * RSA-SHA1 签名
	 *
	 * @param content 待签名内容
	 * @param privateKey PKCS#8 私钥的 Base64 编码
	 * @return 签名的 Base64 编码，私钥无法读取时为空串
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			// The content is signed as UTF-8 bytes, so a verifier must hash the same encoding;
			// null content ends in the catch.
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line with no newline characters.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Every failure (bad Base64, an unreadable key, an unknown algorithm) lands here, and
			// the method falls through to return the empty string.
			e.printStackTrace();
		}
		return "";
	}
}
