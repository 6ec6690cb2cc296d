package com.dravinex.gamesdk.utils;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字符串加密解密工具，加密解密用的是同样的密钥seed
 * 
 */
public class SimpleCrypto {
	/** Bytes of the random salt and of the random IV that lead each encrypted string. */
	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 12;

	/**
	 * 加密
	 * 
	 * @param seed
	 * @param cleartext
	 * @return hx encrypted string
	 * @throws Exception
	 */
	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] salt = random(SALT_LENGTH);
		byte[] rawKey = getRawKey(seed, salt);
		byte[] result = encrypt(rawKey, cleartext.getBytes());
		return toHex(salt) + toHex(result);
	}

	/**
	 * 解密
	 * 
	 * @param seed
	 * @param encrypted
	 * @return cleartexted String
	 * @throws Exception
	 */
	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] enc = toByte(encrypted);
		byte[] rawKey = getRawKey(seed, Arrays.copyOf(enc, SALT_LENGTH));
		byte[] result = decrypt(rawKey, Arrays.copyOfRange(enc, SALT_LENGTH, enc.length));
		return new String(result);
	}

	/**
	 * 由种子和盐生成128位AES密钥 (PBKDF2)
	 * 
	 * @param seed
	 * @param salt
	 * @return 密钥字节数组
	 * @throws Exception
	 */
	private static byte[] getRawKey(String seed, byte[] salt) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		return factory.generateSecret(new PBEKeySpec(seed.toCharArray(), salt, 10000, 128)).getEncoded();
	}

	private static byte[] random(int length) {
		byte[] bytes = new byte[length];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}

	/** AES-GCM: the random IV, then the cipher text. */
	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		byte[] iv = random(IV_LENGTH);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(128, iv));
		byte[] encrypted = cipher.doFinal(clear);
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return result;
	}

	private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new GCMParameterSpec(128, encrypted, 0, IV_LENGTH));
		return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
	}

	/**
	 *  解析16进制字符串的Hex 返回一个字节数组 
	 * @param hexString
	 * @return
	 */
	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		return result;
	}

	/**
	 * 16进制常量
	 */
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * 把一个字节转化为16进制字符并添加到字符串缓冲区 
	 * @param sbuf 
	 * @param ch
	 */
	private static void appendHex(StringBuffer sbuf, byte ch) {
		sbuf.append(HEX.charAt((ch >> 4) & 0x0F)).append(HEX.charAt(ch & 0x0F));
	}

	/**
	 * 转换字节数组为16进制字符串
	 * 
	 * @param b
	 * @return string
	 */
	public static String toHex(byte[] b) {
		if (b == null)
			return "";
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			appendHex(sb, b[i]);
		}
		return sb.toString();
	}

	/**
	 * 转换字符串为16进制 
	 * @param text 
	 * @return
	 */
	public static String toHex(String text) {
		return toHex(text.getBytes());
	}

	/**
	 * 从16进制字符串转换为字符串
	 * 
	 * @param hex
	 * @return
	 */
	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

}
