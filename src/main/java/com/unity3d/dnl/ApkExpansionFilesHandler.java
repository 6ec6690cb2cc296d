/*
 * Locates this app's main APK expansion (.obb) archive on external storage, extracts it through
 * ZipUtility, and reports its uncompressed size. Extraction runs either on the calling thread or
 * on a new thread. In both cases ZipUtility reports to one shared callback object, whose volatile
 * fields hold the current entry index, the total entry count and a failure flag. Callers poll
 * GetUnzippedProgress and IsUnzippedFailed to follow an extraction. Each call of
 * ExtractExpansionFiles resets that state before it starts.
 */
package com.unity3d.dnl;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.zip.ZipEntry;

public class ApkExpansionFilesHandler {
	/**
	 * Receives ZipUtility's per-entry notifications and keeps only the latest index, total count
	 * and outcome, which the outer class reads to report progress.
	 */
	private class UnzipCallbackImpl implements ZipUtility.UnzipCallback {
		/**
		 * Volatile so that values set on the extraction thread are seen by the polling thread; it
		 * becomes true through OnFinished(false), or directly from ExtractExpansionFiles when the
		 * archive cannot be found.
		 */
		private volatile boolean m_Failed = false;
		
		private volatile int m_CurUnzippedCount = 0;
		private volatile int m_TotalCount = 0;
		
		@Override
		public void OnFinished(boolean bSuc) {
			m_Failed = !bSuc;
		}

		@Override
		public void OnPostUnzip(ZipEntry entry, int idx, int count) {
			// OnPreUnzip passes the zero-based index of the entry about to be extracted and
			// OnPostUnzip the number already finished, so with 4 entries this value moves 0, 1, 1,
			// 2, 2, 3, 3, 4.
			m_CurUnzippedCount = idx;
			m_TotalCount = count;
		}

		@Override
		public void OnPreUnzip(ZipEntry entry, int idx, int count) {
			m_CurUnzippedCount = idx;
			m_TotalCount = count;
		}
		
		/**
		 * Clears the shared state so a new extraction does not start from the previous run's
		 * progress or failure.
		 */
		public void Reset() {
			m_Failed = false;
			m_CurUnzippedCount = 0;
			m_TotalCount = 0;
		}
	}
	
	/**
	 * Obb directory relative to the external storage root; the package name is appended to it.
	 */
	private final String EXP_PATH = "/Android/obb/";

	private UnzipCallbackImpl m_UnzipCallbackImpl = new UnzipCallbackImpl();

	private Activity m_Activity = null;
	
	public ApkExpansionFilesHandler(Activity activity) {
		m_Activity = activity;
	}
	
	/**
	 * Builds "<external storage>/Android/obb/<package>/main.<obbVersion>.<package>.obb" (for
	 * version 5 the file is main.5.<package>.obb). It returns the path only when storage is
	 * mounted and both the directory and the file exist; otherwise, or on any exception, it logs
	 * and returns null.
	 */
	private String GetExpansionFilePathName(int obbVersion) {
		String ret = null;
		try {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String packageName = m_Activity.getPackageName();
				File externalStorage = Environment.getExternalStorageDirectory();
				File expPath = new File(externalStorage.toString() + EXP_PATH + packageName);
				if(expPath.exists()) {
					ret = expPath + File.separator + "main." + obbVersion + "." + packageName + ".obb";
					
					File obbFile = new File(ret);
					if(!obbFile.exists()) {
						ret = null;
						Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetExpansionFilePathName]: obb file does not exist.");
					}
				}
				else {
					Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetExpansionFilePathName]: path(" + expPath.toString() +") does not exist.");
				}
			}
			else {
				Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetExpansionFilePathName]: External storage state: " + Environment.getExternalStorageState());
			}
		}
		catch(Exception e) {
			ret = null;
			Log.e(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetExpansionFilePathName]: " + e.getMessage());
		}
		return ret;
	}

	public void ExtractExpansionFiles(int obbVersion, String _outputPath, boolean inBackground) {
		try {
			// Reset comes first so that polling during this run never sees an earlier run's
			// failure or progress.
			m_UnzipCallbackImpl.Reset();
			
			String obbFilePathName = GetExpansionFilePathName(obbVersion);
			if(obbFilePathName != null) {
				final File obbFile = new File(obbFilePathName);
				if(!obbFile.exists()) {
					Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::ExtractExpansionFiles]: obb file does not exist.");
					m_UnzipCallbackImpl.m_Failed = true;
				}
				else {
					// In the background case this method returns at once, and a failure shows up
					// only later through IsUnzippedFailed, once ZipUtility calls OnFinished.
					if(inBackground) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								ZipUtility.UnzipFile(obbFile, _outputPath, m_UnzipCallbackImpl);
							}
						}).start();
					}
					else {
						ZipUtility.UnzipFile(obbFile, _outputPath, m_UnzipCallbackImpl);
					}
				}
			}
			else {
				Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::ExtractExpansionFiles]: failed to get expansion file.");
				// Failure paths set the flag directly because ZipUtility is never called to report
				// it.
				m_UnzipCallbackImpl.m_Failed = true;
			}
		} 
		catch(Exception e) {
			Log.e(Common.LOG_TAG, e.getMessage());
			m_UnzipCallbackImpl.m_Failed = true;
		}
	}

	/**
	 * Returns the summed file entry sizes, or 0 when the archive is missing or cannot be read, so
	 * a failure cannot be told apart from an empty archive.
	 */
	public long GetUncompressedExpansionFileSize(int obbVersion) {
		long ret = 0;
		try {
			File obbFile = null;
			String obbFilePathName = GetExpansionFilePathName(obbVersion);
			if(obbFilePathName != null) {
				obbFile = new File(obbFilePathName);
				if(!obbFile.exists()) {
					Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetUncompressedExpansionFileSize]: obb file does not exist.");
				}
				else {
					ret = ZipUtility.GetUncompressedFileSize(obbFile);
				}
			}
			else {
				Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetUncompressedExpansionFileSize]: failed to get expansion file.");
			}
		}
		catch(Exception e) {
			Log.e(Common.LOG_TAG, e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Divides the latest index by the entry count (directory entries included), so 3 of 12 gives
	 * 0.25. The result stays 0 before the first callback, while the total is still 0, which also
	 * avoids dividing by zero.
	 */
	public float GetUnzippedProgress() {
		float progress = 0.0f;
		if(m_UnzipCallbackImpl != null && m_UnzipCallbackImpl.m_TotalCount != 0) {
			try {
				progress = (float)m_UnzipCallbackImpl.m_CurUnzippedCount / (float)m_UnzipCallbackImpl.m_TotalCount;
			}
			catch(Exception e) {
				progress = 0.0f;
				Log.e(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetUnzippedProgress]: " + e.getMessage());
			}
		}
		return progress;
	}
	
	/**
	 * Stays false while a background extraction is still running, as well as after a successful
	 * one.
	 */
	public boolean IsUnzippedFailed() {
		if(m_UnzipCallbackImpl == null) {
			return false;
		}
		else {
			return m_UnzipCallbackImpl.m_Failed;
		}
	}
}
