/*
 * Static helpers and shared settings for the SDK: a server address, activity class names, request
 * codes, cached values and display flags, plus string, network, toast and storage helpers. getMD5
 * and getSHA1 go through encode, which runs a MessageDigest and turns the bytes into uppercase hex
 * with byte2hex. matchAccount and matchEmail check whole strings against regular expressions.
 * storageTicket and takeTicket share one private preferences file, so a value written by one is
 * read back by the other.
 */
package com.lansavel.gamesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import com.lansavel.gamesdk.LansavelUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Utils {
	public static Activity baseActivity;

	public static  String baseURL = "https://api.gamevendor.example/";
	
	public static  String packageName = "com.lansavel.gamesdk.activities";
	public static  String device = "android";
	/**
	 * These paths are built from packageName once, when the class is initialised, so assigning
	 * packageName later does not change them.
	 */
	public static String GAMEMAINACTIVITY_PATH = packageName + ".GameMainActivity";
	public static String NUTSPLAYSHOWMAINACTIVITY_PATH = packageName + ".LansavelShowMainActivity";
	public static String BINDACTIVITY_PATH = packageName + ".LansavelTouristBindActivity";
	public static String LansavelUserCenterActivity_PATH = packageName + ".LansavelUserCenterActivity";
	public static String FACEBOOKLOGINACTIVITY_PATH = packageName + ".FacebookActivity";
	public final static String PAYACTIVITY_PATH = packageName + ".LansavelPayActivity";
	
	public static String base64EncodedPublicKey = "";
	public static String facebookUserID = "";
	
	public final static int REQUEST_CODE_LOGIN = 2131;
	public final static int REQUEST_CODE_PAY = 2132;
	public final static int REQUEST_CODE_CUSTOMSERVICE = 2133;
	protected final static int REQUEST_CODE_FACEBOOK = 2134;
	public final static int REQUEST_CODE_GOOGLE = 2135;
	public final static int REQUEST_CODE_GOOGLEIAP_PURCHASE = 2136;
	public final static int REQUEST_CODE_BIND = 2137;
	public final static int REQUEST_CODE_SHOW = 2138;
	
	public static boolean LoginMainShown = false;
	public static boolean RechargeActivityShown = false;
	
	public static String initCache = null;
	public static String FacebookAppID = null;
	public static String serverCode = null;
	
	public static String TAG = "Utils";

	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy without
	 * notice, and neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
		try
		{
			final int bufferSize=1024;
			byte[] bytes=new byte[bufferSize];
			for(;;)
			{
				int count= is.read(bytes, 0, bufferSize);
				if(count==-1)
					break;
				os.write(bytes, 0, count);
			}
		}
		catch(Exception ex){}
	}

	public static String byte2hex(byte[] b) {

		StringBuilder sb = new StringBuilder();

		String tmp = "";

		for (int n = 0; n < b.length; n++) {

			// Masking with 0xFF turns a negative byte into 0 to 255, e.g. -1 becomes 255, which is
			// "ff". A byte of 10 gives "a", which is padded to "0a". After uppercasing, the output
			// is two characters per byte.
			tmp = (Integer.toHexString(b[n] & 0XFF));

			if (tmp.length() == 1) {

				sb.append("0").append(tmp);

			} else {

				sb.append(tmp);

			}

		}

		return sb.toString().toUpperCase();

	} 

	/**
	 * Null or empty input returns null, not an empty string.
	 */
	public static String decryptBASE64(String key) {

		String s = null;

		if (key == null || key.length()==0)

			return s;

		byte[] bytes = null;

		try {

			bytes = key.getBytes("UTF-8");

			// Malformed input makes Base64.decode throw IllegalArgumentException, which this catch
			// does not cover.
			s = new String(Base64.decode(bytes, 0,bytes.length, Base64.DEFAULT), "UTF-8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

		}

		return s;

	}


	/**
	 * Returns "" if anything fails, for example an unknown algorithm name or a null key. For MD5
	 * the result is 32 hex characters, and for SHA-1 it is 40.
	 */
	private static String encode(String key,String algorithm){

		String s = "";

		try {

			MessageDigest md = MessageDigest.getInstance(algorithm);

			md.update(key.getBytes("UTF-8"));

			s = byte2hex(md.digest());

		} catch (Exception e) {

			e.printStackTrace();

		}

		return s ;

	}


	/**
	 * Same as the two-argument form, but the key is encoded with the given charset. An unsupported
	 * charset name gives "".
	 */
	private static String encode(String key,String algorithm,String charset){

		String s  = "" ;

		try {

			MessageDigest md = MessageDigest.getInstance(algorithm);

			md.update(key.getBytes(charset));

			s  = byte2hex(md.digest());

		} catch (Exception e) {

			e.printStackTrace();

		}
		return s ;
	}


	public static String encryptBASE64(String key) {

		String s = null ;

		if (key == null || key.length()==0)

			return s;

		byte[] bytes = null;

		try {

			bytes = key.getBytes("UTF-8");

			// Base64.DEFAULT wraps lines at 76 characters and appends a newline, so the result
			// ends with a line break.
			s = new String(Base64.encode(bytes, 0,bytes.length, Base64.DEFAULT), "UTF-8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

		}

		return s;

	}


	public static String getMD5(String key){

		return encode(key, "MD5") ;

	}


	public static String getMD5(String key, String charset) {

		return encode(key, "MD5",charset);

	}


	public static String getSHA1(String key){

		return encode(key, "SHA-1") ;

	}

	/**
	 * A null context, or no active network, gives false.
	 */
	public static boolean isNetworkConnected(Context context){

		if (context != null){

			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

			if(mNetworkInfo!=null){

				return mNetworkInfo.isAvailable();

			}

		}

		return false ;

	} 
	public static void main(String[] args)
	{
		// Prints false, because '@' is not a word character.
		System.out.println(matchAccount("100000000000001@facebook"));
		
	}
    /**
     * Valid account whether meet the rule(of this addr is number and English word) included complete
     * Everything is alright, will return "true" , otherwise return "false"
     * @param account
     * @return boolean
     */
    public static boolean matchAccount(String account) {
        if (     account == null
             || "".equals(account)) {
            return false;
        } else {
            // matches() must cover the whole string, so only 6 to 24 letters, digits or
            // underscores pass. For example, "abc12" (5 characters) fails.
            return account.matches("\\w{6,24}");
        }
    }
    
    /**
     * Valid email whether meet the rule included complete
     * Everything is alright, will return "true" , otherwise return "false"
     * @param email
     * @return boolean
     */
    public static boolean matchEmail(String email) {
        if ( email == null
            || "".equals(email)) {
            return false;
        } else {
            return email.matches("\\b(^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@([A-Za-z0-9-])+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z0-9]{2,})" +
                    "|(\\.[A-Za-z0-9]{2,}\\.[A-Za-z0-9]{2,}))$)\\b");
        }
    }
    
    public static boolean matchFacebook(Activity a) {
    	String account = LansavelUtil.getLocalAccount(a);
        if (     account == null
             || "".equals(account)) {
            return false;
        } else {
            // Accounts ending in "@facebook" are never accepted by matchAccount, because of the
            // '@'.
            return account.endsWith("@facebook");
        }
    }
    
    public static void showMessage(Handler handle, final Context context, final String message){
        // Posting the Runnable runs the toast on the handler's thread, so other threads can call
        // this.
        handle.post(new Runnable() {			
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    public static void showToastWithoutHandler(Context context, String textName) {
        Toast.makeText(context,GameResource.getStringResourceByName(context,textName),Toast.LENGTH_LONG).show();
    }
    
    public static void storageTicket(Context context, String key, String value) {
        // Storing again under the same key in the "SP" file overwrites the previous value.
        SharedPreferences sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.putString(key, value);
        // commit writes synchronously and returns only after the write finishes.
        et.commit();
    }

    public static String takeTicket(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        // A key with no stored value gives "".
        return sp.getString(key, "");
    }
}
