/*
 * Exposes device and app information to a caller that passes in the Activity as a plain Object:
 * the package version code, free storage, the CPU's maximum frequency and total memory. It also
 * gives access to files packed in the APK assets and to expansion-file extraction. Init must run
 * first, since it stores the Activity, takes its AssetManager and creates the
 * ApkExpansionFilesHandler that the expansion methods delegate to. The existence check and the
 * byte reader share one cache that maps asset paths to whether they could be opened.
 */
package com.unity3d.dnl;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Hashtable;

public class Util {
	private Activity m_Activity = null;
	private AssetManager m_AssetManager = null;
	
	private ApkExpansionFilesHandler m_ApkExpansionFilesHandler = null;
	
	/**
	 * Records whether each asset path could be opened, failures included, so repeated existence
	 * checks skip opening the asset again.
	 */
	private Hashtable<String, Boolean> m_FileTable = new Hashtable<String, Boolean>();
	
	public void ExtractExpansionFiles(int obbVersion, String noBackupFilesDirPathName, boolean inBackground) {
		if(m_ApkExpansionFilesHandler != null) {
			m_ApkExpansionFilesHandler.ExtractExpansionFiles(obbVersion, noBackupFilesDirPathName, inBackground);
		}
	}
	
	/**
	 * Reads versionCode from the app's own package info; returns 0 if the lookup throws.
	 */
	public int GetBundleVersionCode(){
		int ret = 0;
		try {
			ret = m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).versionCode;
		} 
		catch (Exception e) {
			ret = 0;
			Log.w(Common.LOG_TAG, "[Util::GetBundleVersionCode]: failed to get package info.");
		}
		return ret;
	}
	  
	public long GetExternalStorage() {
		long ret = 0;
		try {
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				// The values are widened to long before multiplying, so the product does not
				// overflow int. For example, 4096-byte blocks × 1,000,000 free gives 4,096,000,000
				// bytes. Returns 0 when storage is not mounted or on error.
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				ret = blockSize * availableBlocks;
			}
		}
		catch(Exception e) {
			ret = 0;
			Log.w(Common.LOG_TAG, "[Util::GetExternalStorage]: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Returns the platform's flag for asking PackageManager to include signatures in package info.
	 */
	public int GetSignaturesFlag() {
		 return PackageManager.GET_SIGNATURES;
	}
	
	/**
	 * Same computation as GetExternalStorage, but for the partition that holds the root system
	 * directory and with no mount check; returns 0 on error.
	 */
	public long GetSystemStorage() {
		long ret = 0;
		try {
			File path = Environment.getRootDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			ret = blockSize * availableBlocks;
		}
		catch(Exception e) {
			ret = 0;
			Log.w(Common.LOG_TAG, "[Util::GetSystemStorage]: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * This one has no null check, so Init must have run before it is called.
	 */
	public long GetUncompressedExpansionFileSize(int obbVersion) {
		return m_ApkExpansionFilesHandler.GetUncompressedExpansionFileSize(obbVersion);
	}
	
	public float GetUnzippedProgress() {
		if(m_ApkExpansionFilesHandler == null) {
			return 0.0f;
		}
		else {
			return m_ApkExpansionFilesHandler.GetUnzippedProgress();
		}
	}
	
  	/**
  	 * Throws ClassCastException if the argument is not an Activity; calling it again replaces the
  	 * handler and drops the progress the old one tracked.
  	 */
  	public void Init(Object activity) {
		m_Activity = (Activity)activity;
		m_AssetManager = m_Activity.getAssets();
		m_ApkExpansionFilesHandler = new ApkExpansionFilesHandler(m_Activity);
	}
  	
  	public boolean IsExtractExpansionFilesFailed() {
  		if(m_ApkExpansionFilesHandler == null) {
  			return false;
		}
		else {
			return m_ApkExpansionFilesHandler.IsUnzippedFailed();
		}
  	}
    
  	/**
  	 * The first call for a path opens the asset once and caches the outcome, and later calls
  	 * answer from the cache, so an asset missing at first stays reported as missing. If Init has
  	 * not run, it returns false without caching.
  	 */
  	public boolean IsStreamingAssetsFileExists(String filePath) {
		boolean bRet = false;
		if(m_FileTable.containsKey(filePath)) {
			bRet = m_FileTable.get(filePath);
		}
		else {
			if(m_AssetManager != null) {
				try {
					InputStream inStream = m_AssetManager.open(filePath);
					if(inStream != null) {
						bRet = true;
						m_FileTable.put(filePath, true);
						inStream.close();
					}
				}
				catch(Exception e) {
					bRet = false;
					m_FileTable.put(filePath, false);
				}
			}
		}
		return bRet;
	}
	
	/**
	 * Sizes the buffer from available() and fills it with one read call. On success or failure it
	 * caches existence only for paths not already cached. It returns null when the asset cannot be
	 * opened or Init has not run.
	 */
	public byte[] ReadStreamingAssetsFileAsBytes(String filePath) {
		byte[] data = null;
		if(m_AssetManager != null) {
			try {
				InputStream inStream = m_AssetManager.open(filePath);
				if(inStream != null) {
					int size = inStream.available();
					data = new byte[size];
					
					inStream.read(data);
					inStream.close();
					
					if(!m_FileTable.containsKey(filePath)) {
						m_FileTable.put(filePath, true);
					}
				}
			}
			catch (Exception e) {
				if(!m_FileTable.containsKey(filePath)) {
					m_FileTable.put(filePath, false);
				}
			}
		}
		return data;
	}
	
	/**
	 * Decodes the asset bytes as UTF-8 and returns an empty string, never null, when the asset
	 * cannot be read.
	 */
	public String ReadStreamingAssetsFileAsString(String filePath) {
		String str = "";
		byte[] byteArr = ReadStreamingAssetsFileAsBytes(filePath);
		if(byteArr != null) {
			try {
				str = new String(byteArr, "utf-8");
			}
			catch (Exception e) {
				str = "";
			}
		}
		return str;
	}
	
	/**
	 * Reads the first line of the kernel's cpufreq file for the first core, which Linux reports in
	 * kHz, so "1800000" means 1.8 GHz; a missing file, a blank line or a parse error gives 0.
	 */
	public long getCpuMaxFreq() {
		BufferedReader br = null;
		String path = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
		long value = 0;
		try {
			br = new BufferedReader(new FileReader(path));
			String line = br.readLine();
			if(line != null) {
				line = line.trim();
				if(!"".equals(line.trim())) {
					value = Long.parseLong(line.trim());
				}
			}
			br.close();
		}
		catch(Exception e) {
			value = 0;
		}
		return value;
	}
	
	/**
	 * Takes the second whitespace-separated token of the first /proc/meminfo line, so "MemTotal:
	 * 3891200 kB" yields 3891200, a value in kB; any read or parse failure gives 0.
	 */
	public long getTotalMemory() {
		String path = "/proc/meminfo";
		long ret = 0;
		try {
			FileReader fr = new FileReader(path);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			String line = localBufferedReader.readLine();
			ret = Integer.valueOf(line.split("\\s+")[1]).intValue();
			localBufferedReader.close();
		}
		catch(Exception e) {
			ret = 0;
		}
		return ret;
	}
}
