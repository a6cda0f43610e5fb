package com.quaviro.iman360Mini_545.util;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;

import com.quaviro.iman360Mini_545.Iman360MiniActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Static helpers for connectivity, touch events and file handling; relative paths are resolved
 * against the SD card root when mounted, else the install path.
 */
public class Iman360Util {
	public static final int MotionEvent_ACTION_MASK = MotionEvent.ACTION_MASK;
	
	public static final int MotionEvent_ACTION_POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN;
	
	public static final int MotionEvent_ACTION_POINTER_UP = MotionEvent.ACTION_POINTER_UP;

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isConnectedOrConnecting();
		}
		return false;
	}
	
	public static int getTouchEventActionMasked(MotionEvent event){
		int actionMasked = event.getAction();
		// Masking drops the pointer index bits; for example 0x0105 becomes 5, a pointer-down
		// event.
		actionMasked &= MotionEvent_ACTION_MASK;
		
		return actionMasked;
	}

	public static float getPointDistance(PointF p1, PointF p2) {
		float dx = p2.x - p1.x;
		float dy = p2.y - p1.y;
		return FloatMath.sqrt(dx * dx + dy * dy);
	}
	
	public static boolean isSdCardAvailable()
	{
		if ((Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED)) == 0){
			return true;
		} else {
			return false;
		}
	}
	
	public static String getSDcardPath() {
		File sdcard = Environment.getExternalStorageDirectory();
		return sdcard.getAbsolutePath();
	}
	
	public static String getInstallPath(){
		return Iman360MiniActivity.appInstallFilePath;
	}
	
	public static Display getScreenDisplay(){
		return Iman360MiniActivity.screenDisplay;
	}
	
	public static String parseFileNamePart(String filePath){
		String fileName = null;
		if(filePath != null){
			int startIdx = filePath.lastIndexOf("/");
			if(startIdx != -1){
				fileName = filePath.substring(startIdx + 1);
			}
		}
		return fileName;
	}
	
	/**
	 * Keeps the trailing slash, e.g. "/a/b/c.j" gives "/a/b/"; a path with no slash gives null.
	 */
	public static String parseFileDirPart(String filePath){
		String fileDir = null;
		if(filePath != null){
			int endIdx = filePath.lastIndexOf("/");
			if(endIdx != -1){
				fileDir = filePath.substring(0, endIdx + 1);
			}
		}
		return fileDir;
	}
	
	/*
	 * Description: copy the file src to dst
	 * Params:		@src, the source file handle (must not be null);
	 * 				@dst, the destination file handle(must not be null)
	 * 
	 * Return: 		true indicate succeed, otherwise indicate failed;
	 */
	public static boolean copyFile(File src, File dst){
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(src));
			bos = new BufferedOutputStream(new FileOutputStream(dst, false));
			byte[] buf = new byte[1024];
			int len;
			while((len = bis.read(buf)) != -1) {
			    bos.write(buf, 0, len);
			}
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}
	
	public static String getFileStoragePath(){
		// Once chosen, the root decides where every relative path resolves, so files written with
		// the SD card mounted aren't found after it is removed.
		return (Iman360Util.isSdCardAvailable()? Iman360Util.getSDcardPath(): Iman360Util.getInstallPath());
	}
	
	public static Drawable getDrawableFromPath(String localPath){
		if(localPath != null){
			String filePath = getFileStoragePath();
			filePath += localPath;
			
			// Existence is checked on the same joined path that createFromPath reads.
			if(Iman360Util.testifyFile(localPath) != null){
				return Drawable.createFromPath(filePath);
			}
		}
		return null;
	}
	
	/*
	 * Description: get the absolute file path;
	 * Params:		@path: the related file path;
	 * 
	 * Return:		return the absolute file path;
	 */
	public static String getAbsFilePath(String path){
		String rstPath = null;
		if(path != null){
			String rootPath = Iman360Util.getFileStoragePath();
			// Inserts a "/" unlike testifyFile and prepareFile, which join with no separator, so
			// their relative paths must start with "/".
			rstPath = rootPath + "/" + path;
		}
		return rstPath;
	}
	
	/*
	 * Description: read the file into a string
	 * Params:		@fh: the file handle
	 * 
	 * Return:		return the file string data on success, otherwise null
	 */
	public static String readFileAsString(File fh){
		String retStr = null;
		BufferedInputStream f = null;
		if(fh != null && fh.length() > 0){
			// Sized from the file length and read with a single read call, which may fill fewer
			// bytes; the bytes are decoded with the platform charset.
			byte[] buffer = new byte[(int)fh.length()];
			try {
				f = new BufferedInputStream(new FileInputStream(fh));
				f.read(buffer);
				retStr = new String(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(f != null){
					try {
						f.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return retStr;
	}
	
	public static boolean writeInputstreamToFile(InputStream is, String filePath){
		boolean succ = false;
		if(is == null || filePath == null){
			return succ;
		}
		
		File fh = prepareFile(filePath);
		
		OutputStream os = null;
		if(fh != null){
			try {
				os = new BufferedOutputStream(new FileOutputStream(fh));
				int bufferSize = 1024;
				byte[] bytes = new byte[bufferSize];

				for(;;) {
					int count = is.read(bytes);
					if (count == -1)
						break;
					os.write(bytes, 0, count);
				}
				// The input stream is never closed here.
				os.flush();
				os.close();
				succ = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					os.close();
				} catch (IOException closeError) {
				}
			}
		}
		
		return succ;
	}

	/*
	 * Description: test if the local file is exist;
	 * 
	 * Params:		@filePath:	the local file path;
	 * 
	 * Return:		the file handle if exist, otherwise, return null.
	 */
	public static File testifyFile(String filePath){
		if(filePath != null){
			String relativeFilePath = getFileStoragePath();
			relativeFilePath += filePath;
			File file = new File(relativeFilePath);
			if(file.exists()){
				return file;
			} 
		}
		return null;
	}
	
	/*
	 * Description:		get the file handles which matches specific regex-matcher under a folder.
	 * Params:			@folderFh: the folder handle to consider
	 * 					@regStr: the regular expression string for filename matching, if null, then no regular expression will be applied
	 */
	public static ArrayList<File> getFilesUnderFolder(File folderFh, String regStr, int filterFlags){
		ArrayList<File> validFiles = null;
		if(folderFh != null){
			validFiles = new ArrayList<File>();
			File[] folderFiles = folderFh.listFiles();

			// listFiles returns null for a non-directory or I/O error, which gives an empty list.
			for(int i = 0; folderFiles != null && i < folderFiles.length; ++i){
				File rfh = folderFiles[i];
				String fileName = rfh.getName();
				if(regStr == null || fileName.matches(regStr)){ // match the chosen pattern //
					// filterFlags 1 keeps folders only, 2 keeps plain files only, any other value
					// keeps all.
					if(filterFlags == 1){ // folders
						if(rfh.isDirectory()){
							validFiles.add(rfh);
						}
					} else if (filterFlags == 2){ // files
						if(rfh.isFile()){
							validFiles.add(rfh);
						}
					} else{ // not filtered
						validFiles.add(rfh);
					}
				}
			}
		}
		return validFiles;
	}
	
	/*
	 * Description:		get the file handles which matches specific regex-matcher under a folder.
	 * Params:			@folderPath: the folder path to consider
	 * 					@regStr: the regular expression string for filename matching, if null, then no regular expression will be applied
	 */
	public static ArrayList<File> getFilesUnderFolder(String folderPath, String regStr, int filterFlags){
		if(folderPath != null){
			File folderFh = testifyFile(folderPath);
			if(folderFh != null){
				return getFilesUnderFolder(folderFh, regStr, filterFlags);
			}
		}
		return null;
	}
	
	/*
	 * Description: prepare the local file directory and return the absolute file path for later file handling;
	 * 
	 * Params:		@filePath:	the local file path;
	 * 
	 * Return:		the file handle (or the directory handle if the path has no file name part), otherwise, return null.
	 */
	public static File prepareFile(String filePath){
		File rtFile = null;
		
		if(filePath != null){
			StringBuilder fPath = new StringBuilder(getFileStoragePath());
			
			// make sure the file directory is create ... //
			String fileDir = Iman360Util.parseFileDirPart(filePath);
			if(fileDir != null){
				fPath.append(fileDir);
				File updateFileDirHandle = new File(fPath.toString());
				
				// mkdirs is tried a second time because another thread may create the directory at
				// the same moment, which makes the first call return false.
				if(updateFileDirHandle.exists() == false){ // create the directory //
					if(updateFileDirHandle.mkdirs() == false){
						// check check whether exist again //
						if((updateFileDirHandle.exists() == false) 
								&& (updateFileDirHandle.mkdirs() == false)){
							return null; 
						}
					}
				}
				rtFile = updateFileDirHandle;
			}
			
			// create the file //
			String fileName = Iman360Util.parseFileNamePart(filePath);
			// If the path ends in "/", the directory handle is returned instead of a file.
			if(fileName != null && fileName.length() > 0){
				fPath.append(fileName);
				File newFileHandle = new File(fPath.toString());
				
				// create the file if it does not exist //
				if(newFileHandle.exists() == false){
					try {
						// The result of createNewFile is ignored; the handle is returned even if
						// the file was not created.
						newFileHandle.createNewFile();
						rtFile = newFileHandle;
					} catch (IOException e) {
						e.printStackTrace();
						rtFile = null;
					}
				} else {
					rtFile = newFileHandle;
				}
			}
		}
		return rtFile;
	}
	
	public static boolean removeFile(File fh){
		if(fh != null){
			if(fh.isFile()){
				return fh.delete();
			} else if(fh.isDirectory()) {
				return removeDir(fh);
			}
		}
		
		return false;
	}
	
	public static boolean removeDir(File folderFh){
		boolean returnFlag = false;
		
		if(folderFh.isDirectory()){
			File[] fs = folderFh.listFiles();
			for(File f: fs){
				// Stops at the first child it cannot delete; deleting the folder then fails,
				// because it is not empty.
				if(removeFile(f) == false){
					break;
				}
			}
			returnFlag = folderFh.delete();
		}
		return returnFlag;
	}
	
	public static boolean writeFile(String filePath, String content){
		boolean bSucc = false;
		
		// Null content or path counts as success and nothing is written.
		if(content == null || filePath == null){
			bSucc = true;
			return bSucc;
		}
		
		try{
			File f = prepareFile(filePath);
			if(f != null){
				PrintWriter pwriter = new PrintWriter(f);
				pwriter.append(content);
				pwriter.flush();
				pwriter.close();
				bSucc = true;
			}
		} catch (Exception e){
			
		}
		return bSucc;
	}
	
	public static boolean writeFile(String filePath, byte[] data){
		boolean bSucc = false;
		
		if(data == null || filePath == null){
			bSucc = true;
			return bSucc;
		}
		
        FileOutputStream stream = null; 
		try {
			File f = prepareFile(filePath);
			if(f == null){
				return bSucc;
			}
			
			stream = new FileOutputStream(f, false);
			OutputStream out = new BufferedOutputStream(stream);
			out.write(data);
			out.close();
		} catch (Exception e2) {
			e2.printStackTrace();
			if(stream != null){
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
			return bSucc;
		}
		bSucc = true;
		return bSucc;
	}
	
	public static int countLines(String str){
		   // Counts lines split on CRLF, CR or LF; trailing empty pieces are dropped, so "a\n\n"
		   // gives 1 and "" gives 1.
		   String[] lines = str.split("\r\n|\r|\n");
		   return  lines.length;
	}
}
