/*
 * Extracts every entry of a zip archive into a destination directory, and separately sums the
 * uncompressed sizes of an archive's file entries. UnzipFile reports to an optional UnzipCallback
 * before and after each entry, then reports overall success or failure. After a complete
 * extraction it deletes the source archive. Each entry's resolved path is checked against the
 * destination, so nothing is written outside it.
 */
package com.unity3d.dnl;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtility {
	/**
	 * 1 MiB copy buffer, allocated anew for each file entry.
	 */
	private static final int BUFFER_SIZE = 1024 * 1024;
	
	// Rejects entries whose names would resolve outside the destination directory.
	private static void CheckInsideDir(File dstFile, String destDirPathName) throws IOException {
		// The trailing separator keeps a sibling such as "/data/out2" from passing as "/data/out".
		// With destination "/data/out", the entry "../x" resolves to "/data/x" and is rejected.
		String destDirPath = new File(destDirPathName).getCanonicalPath() + File.separator;
		if(!dstFile.getCanonicalPath().startsWith(destDirPath)) {
			throw new IOException("entry is outside of the target dir: " + dstFile.getPath());
		}
	}
	
	/**
	 * Handles entries in archive order. The first exception stops the loop and leaves files
	 * already written in place, then closes the archive and reports OnFinished(false).
	 */
	public static void UnzipFile(File zipFile, String destDirPathName, UnzipCallback callback) {
		ZipFile fZipFile = null;
		try {
			fZipFile = new ZipFile(zipFile);
			int idx = 0;
            Enumeration<? extends ZipEntry> entries = fZipFile.entries();
            while(entries.hasMoreElements()) {
            	ZipEntry entry = entries.nextElement();
                
            	if(callback != null) {
                	// idx is the zero-based position of this entry, and the count covers all
                	// entries, directories included.
                	callback.OnPreUnzip(entry, idx, fZipFile.size());
                }
            	
                if(!entry.isDirectory()) {   	
                	File dstFile = new File(destDirPathName + File.separator + entry.getName());
                	CheckInsideDir(dstFile, destDirPathName);
                	
                	File dstFileDir = dstFile.getParentFile();
                    if(dstFileDir != null && !dstFileDir.exists()) {
                    	dstFileDir.mkdirs();
                    }
                    
                    // Missing parent directories are created first so that the new file can be
                    // opened for writing.
                    dstFile.createNewFile();
                    BufferedInputStream bis = null;
                    BufferedOutputStream bos = null;  
                    try {
                    	byte[] buffer = new byte[BUFFER_SIZE];
                        int len = 0;
                        bis = new BufferedInputStream(fZipFile.getInputStream(entry));
                        bos = new BufferedOutputStream(new FileOutputStream(dstFile));
                        while(-1 != (len = bis.read(buffer, 0, buffer.length))) {
                        	bos.write(buffer, 0, len);
                        }
                    }  
                    finally {
                    	// Both streams are closed even when the copy throws, and the exception
                    	// still reaches the outer catch.
                    	if(bis != null) {
                    		bis.close();
                    	}
                        if(bos != null) {
                        	bos.close();
                        }
                    }
                }
                else {
                	File dstFile = new File(destDirPathName + File.separator +entry.getName());
                	CheckInsideDir(dstFile, destDirPathName);
                	if(!dstFile.exists()) {
                		dstFile.mkdirs();
                	}
                	
                }
                
                if(callback != null) {
                	// idx only advances when a callback exists, since nothing else reads it.
                	idx += 1;
                	callback.OnPostUnzip(entry, idx, fZipFile.size());
                }
            }
            fZipFile.close();
            // The archive is closed before it is deleted, and deletion happens only after every
            // entry was extracted.
            zipFile.delete();
            
            if(callback != null) {
            	callback.OnFinished(true);
            }
      	}
      	catch (Exception e) { 
      		Log.e(Common.LOG_TAG, "[ZipUtility::UnzipFile]: " + e.getMessage());
      		if(fZipFile != null) {
      			try { fZipFile.close(); } catch (IOException ignored) { }
      		}
      		if(callback != null) {
            	callback.OnFinished(false);
            }
      	}
	}
	
	/**
	 * Adds the declared uncompressed size of each non-directory entry; returns 0 if the archive
	 * cannot be opened or read.
	 */
	public static long GetUncompressedFileSize(File zipFile) {
		long ret = 0;
		try {
			ZipFile fZipFile = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = fZipFile.entries();
            while(entries.hasMoreElements()) {
            	ZipEntry entry = entries.nextElement();
                if(!entry.isDirectory()) {
                	ret += entry.getSize();
                }
            }
            fZipFile.close();
		}
		catch (Exception e) { 
			ret = 0;
			Log.e(Common.LOG_TAG, "[ZipUtility::GetUncompressedFileSize]: " + e.getMessage());
        }
		return ret;
	}
	
	/**
	 * Implementations get OnPreUnzip before and OnPostUnzip after each entry that completes, then
	 * OnFinished with the overall result.
	 */
	public interface UnzipCallback {
		void OnPreUnzip(ZipEntry entry, int idx, int count);
		void OnPostUnzip(ZipEntry entry, int idx, int count);
		void OnFinished(boolean bSuc);
	}
}
