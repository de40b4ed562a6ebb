/*
 * Signs text for a payment request with an RSA private key and returns the signature as Base64.
 */
package com.dorvafen.threepart.util;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {
	// SHA1withRSA over content with a PKCS#8 private key in Base64; "" for a key it can't read
	public static String sign(String content, String privateKey) {
		try {
			// The key text is Base64-decoded to PKCS#8 bytes; a failure in decoding, key parsing
			// or signing is logged under the SignUtils tag and falls through to the empty result.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP leaves out line breaks, so the signature is a single line.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("SignUtils", e + "");
		}
		return "";
	}
}
