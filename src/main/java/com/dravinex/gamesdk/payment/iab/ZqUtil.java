/*
 * Static helpers for the in-app billing code: an MD5 hex digest and a random string with a
 * time-based suffix.
 */
package com.dravinex.gamesdk.payment.iab;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class ZqUtil {

	// MD5 digest of the UTF-8 bytes as lowercase hex, or "" on failure
	public static String encryptMd5( String _str)
	{
		String resultString = "";
		try
		{
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			// Only the two checked exceptions below are caught; a null input throws
			// NullPointerException out of the method.
			digest.update(_str.getBytes("UTF-8"));
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for( byte byteValue : messageDigest)
			{
				// Pads bytes below 0x10 so each byte gives two hex digits; for example 0x0a
				// becomes "0a", which keeps the result at 32 characters.
				if( (byteValue & 0xff) < 0x010)
					hexString.append("0");
				hexString.append(Integer.toHexString(byteValue&0xFF));
			}

			resultString = hexString.toString();
		}catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return resultString;
	}
	
	// Random alphanumeric string of the given length followed by a code built from the current time
    public static String getRandomString(int length) { 
    	long timeNow = new Date().getTime();
		// These are seconds since the epoch shifted by -180 and +420. The substrings below read up
		// to index 6, so both numbers need at least seven digits, and current times have ten.
		int radomNumber1 = ((int)(timeNow/1000) - 180);
		int radomNumber2 = ((int)(timeNow/1000) + 420);
		String str1 = String.valueOf(radomNumber1);
		String str2 = String.valueOf(radomNumber2);
		// This suffix is always seven characters, so the returned string is length + 7 long.
		String mStrValue = new String(str1.substring(0,1)+str1.substring(2,3)+str2.substring(6,7)+str1.substring(5,6) +
				str2.substring(2,3)+str1.substring(4,5)+str2.substring(0,1));
		
    	StringBuffer sb = new StringBuffer(); 
    	String str="0123456789abcdefghijklmnopqrstuvwxyz"; 
    	for (int i=0; i<length; i++){ 
    		int number=(int)(Math.random()*str.length()); 
    		sb.append(str.charAt(number)); 
    	} 
    	sb.append(mStrValue);
    	return sb.toString(); 
    } 

}
