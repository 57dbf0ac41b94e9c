/*
 * Saves and restores StateSerializable objects as Java object streams in files under the app's
 * cache directory. resolvePath builds every file path and caches the directory prefix. Every
 * public method first gets its path from resolvePath, and on a null path or an I/O error it
 * reports failure instead of throwing.
 */
package com.quavatia.babara.storage;

import android.content.Context;

import com.quavatia.babara.state.StateSerializable;

import org.a.g.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataStore {
	
	private String cachePathPrefix = null;
	
	/**
	 * The prefix is cached only once a context and cache directory are found; until then each call
	 * retries. Example: cache dir "/data/x/cache" plus "save.dat" gives "/data/x/cache/save.dat".
	 */
	protected String resolvePath(String filename) {
		if (cachePathPrefix == null) {
			// determines cache directory. 
			Context context = c.sharedDirector().getActivity();
			if (context != null) {
				File cacheDir = context.getCacheDir();
				if (cacheDir != null) {
					StringBuilder buffer = new StringBuilder();
					String cacheDirPath = cacheDir.getPath();
					if (cacheDirPath.endsWith(File.separator)) {
						buffer.append(cacheDirPath);
					} else {
						buffer.append(cacheDirPath);
						buffer.append(File.separator);
					}
					cachePathPrefix = buffer.toString();
				}
			}
		}
		
		// Without a cache directory there is no path, and the callers report a failure.
		if (cachePathPrefix == null) return null;
		StringBuilder buffer = new StringBuilder();
		buffer.append(cachePathPrefix);
		buffer.append(filename);
		return buffer.toString();
	}

	public void delete(String filename) {
		String path = resolvePath(filename);
		if (path == null) return;
		
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	public boolean hasData(String filename) {
		String path = resolvePath(filename);
		if (path == null) return false;
		
		File file = new File(path);
		// A file that exists but is zero bytes counts as having no data.
		return file.exists() && file.length() > 0;
	}
	
	public boolean load(String filename, StateSerializable serializable) {
		if (serializable == null) return false;
		String path = resolvePath(filename);
		if (path == null) return false;

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(path);
			ois = new ObjectInputStream(fis);
			serializable.deserialize(ois);
			// True once deserialize returns; the close errors handled in finally don't change the
			// result.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null) ois.close();
				if (fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Reads only the first int from the object stream; any failure gives -1, the same value as a
	 * stored -1.
	 */
	public int readFirstIntData(String filename) {
		String path = resolvePath(filename);
		if (path == null) return -1;

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(path);
			ois = new ObjectInputStream(fis);
			return ois.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null) ois.close();
				if (fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	public boolean save(String filename, StateSerializable serializable) {
		if (serializable == null) return false;
		String path = resolvePath(filename);
		if (path == null) return false;
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// FileOutputStream truncates an existing file, so a failed serialize can leave it
			// partly written.
			fos = new FileOutputStream(path);
			oos = new ObjectOutputStream(fos);
			serializable.serialize(oos);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null) oos.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
