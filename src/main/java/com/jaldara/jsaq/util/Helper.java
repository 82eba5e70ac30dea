/*
 * Builds the query strings sent to the data server, and converts between the favourites string and
 * a set. getKeyPair makes one RSA key pair per process and shares it. getParamRSAURL sends its
 * public half, and decrypt opens a reply sealed to it with the private half, so both must run in
 * the same process. getParamAESURL encrypts the sorted query under a key made from
 * MyApplication.password, which must be set before the call. GetArray and GetString turn the
 * comma-separated favourites into an ordered set and back.
 */
package com.jaldara.jsaq.util;

import android.content.Context;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.jaldara.jsaq.MyApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request parameters for the data server, the favourites string, and screen helpers. The week
 * key comes RSA-encrypted to this process's public key; later parameters may be AES-encrypted
 * under it.
 */
public class Helper {
	private static final String SEPARATOR = ",";
	private static KeyPair keyPair;

	/**
	 * Creates a 1024-bit RSA pair on the first call. It is synchronized so that two threads
	 * starting requests together cannot make two pairs and leave decrypt holding the wrong private
	 * key.
	 */
	private static synchronized KeyPair getKeyPair() throws Exception {
		if (keyPair == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keyPair = generator.generateKeyPair();
		}
		return keyPair;
	}

	public static String getParamRSAURL() throws Exception {
		// The public key's encoded bytes become Base64 without line breaks. That text is then
		// URL-encoded, because Base64 may contain '+', '/' and '='.
		return "?PublicKey=" + encode(Base64.encodeToString(getKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
	}

	public static String decrypt(String s) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, getKeyPair().getPrivate());
		// The input must be Base64 without line wrapping; the decrypted bytes are read as UTF-8.
		return new String(cipher.doFinal(Base64.decode(s, Base64.NO_WRAP)), "UTF-8");
	}

	/**
	 * Sorted by name, so the same map always gives the same string (requests are cache keys).
	 */
	private static String query(HashMap<String, Object> param) {
		StringBuilder sb = new StringBuilder();
		// A TreeMap orders the entries by key, so {b=2, a=1} gives "a=1&b=2". Keys and values are
		// URL-encoded, and a null value becomes the text "null" through String.valueOf.
		for (java.util.Map.Entry<String, Object> e : new TreeMap<String, Object>(param).entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
		}
		return sb.toString();
	}

	public static String getParamURL(HashMap<String, Object> param) {
		// A null map gives "" with no '?'; an empty map gives just "?".
		return param == null ? "" : "?" + query(param);
	}

	public static String getParamAESURL(HashMap<String, Object> param) {
		try {
			// The AES-128 key is the password's UTF-8 bytes: cut to 16 when longer, or followed by
			// zero bytes when shorter. For example, a 10-byte password fills key[0..9].
			byte[] key = new byte[16];
			byte[] password = MyApplication.password.getBytes("UTF-8");
			System.arraycopy(password, 0, key, 0, Math.min(16, password.length));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			byte[] plain = query(param).getBytes("UTF-8");
			// The ciphertext is Base64 without wrapping, URL-encoded, and sent as the single Param
			// value.
			return "?Param=" + encode(Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP));
		} catch (Exception e) {
			// Any failure, a null MyApplication.password among them, comes out as an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String s) {
		try {
			// UTF-8 is always supported, so the wrap only turns the checked exception into an
			// unchecked one.
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static LinkedHashSet<String> GetArray(String s) {
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		// Empty pieces are dropped, so "" gives an empty set and "a,,b," gives [a, b]. A repeated
		// name is kept once, at its first position.
		for (String city : s.split(SEPARATOR)) {
			if (city.length() > 0)
				set.add(city);
		}
		return set;
	}

	/**
	 * Joins in the set's iteration order, so a set from GetArray gives back the same string; an
	 * empty set gives "".
	 */
	public static String GetString(Set<String> set) {
		StringBuilder sb = new StringBuilder();
		for (String city : set) {
			if (sb.length() > 0)
				sb.append(SEPARATOR);
			sb.append(city);
		}
		return sb.toString();
	}

	/**
	 * The first address that is not a loopback one, IPv4 or IPv6 as asked; "" when there is none.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			// Scans every interface and address in the order the platform lists them.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
						String host = address.getHostAddress();
						int zone = host.indexOf('%');
						// An IPv6 address may carry a zone after '%', which is cut:
						// "fe80::1%wlan0" becomes "fe80::1".
						return zone < 0 ? host : host.substring(0, zone);
					}
				}
			}
		} catch (Exception e) {
			// On failure the error is reported and "" is returned, just as when nothing matches.
			Crashlytics.logException(e);
		}
		return "";
	}

	public static int dp2px(int dp, Context context) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5, which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void showScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A long toast with the width and height in pixels and the density factor.
		MyLog.showMessage(context, dm.widthPixels + "x" + dm.heightPixels + ", density " + dm.density);
	}
}
