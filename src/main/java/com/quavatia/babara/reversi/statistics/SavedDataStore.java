/*
 * Saves and restores a BaseReversiScene through Java object streams, using one file in the app
 * cache directory chosen by play mode. Every public method resolves the path first and does
 * nothing, or returns false, when the path cannot be resolved.
 */
package com.quavatia.babara.reversi.statistics;

import android.content.Context;

import com.quavatia.babara.reversi.game.modes.BaseReversiScene;

import org.a.g.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SavedDataStore {
	private final String singlePlayFileName = "saved_data_single_play";
	private final String twoPlayFileName = "saved_data_two_play";
	
	private String filePath = null;
	private int playMode = 0;
	
	public SavedDataStore(int mode) {
		playMode = mode;
	}
	
	/**
	 * Builds the path lazily and caches it. When no activity or cache directory is available it
	 * returns null without caching, so a later call tries again.
	 */
	private String resolveFilePath() {
		if (null == filePath) {
			Context activity = c.sharedDirector().getActivity();
			if (null != activity) {
				File cacheDir = activity.getCacheDir();
				if (null != cacheDir) {
					StringBuilder pathBuilder = new StringBuilder();
					String cacheDirPath = cacheDir.getPath();
					if (cacheDirPath.endsWith(File.separator)) {
						pathBuilder.append(cacheDirPath);
					} else {
						pathBuilder.append(cacheDirPath).append(File.separator);
					}
					// mode 1 is single play
					if (playMode == 1) {
						pathBuilder.append(singlePlayFileName);
					} else {
						// Any mode other than 1 uses the two-play file.
						pathBuilder.append(twoPlayFileName);
					}
					filePath = pathBuilder.toString();
				}
			}
		}
		return filePath;
	}
	
	public void deleteSavedData() {
		String filePath = resolveFilePath();
		if (null != filePath) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	public boolean hasSavedData() {
		String filePath = resolveFilePath();
		if (null != filePath) {
			File file = new File(filePath);
			// An empty file counts as no saved data.
			return file.exists() && file.length() > 0;	
		}
		return false;
	}
	
	/**
	 * Returns true only when deserialize finishes; any exception, including a missing or corrupt
	 * file, is printed and gives false.
	 */
	public boolean load(BaseReversiScene scene) {
		boolean success = false;
		if (null != scene) {
			String filePath = resolveFilePath();
			if (null != filePath) {
				FileInputStream inFS = null;
				ObjectInputStream objIS = null;
				try {
					inFS = new FileInputStream(filePath);
					objIS = new ObjectInputStream(inFS);

					scene.deserialize(objIS);
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Each stream is closed under its own null check, so the file stream is still
					// closed when the ObjectInputStream constructor failed.
					try {
						if (null != objIS) {
							objIS.close();
						}
						if (null != inFS) {
							inFS.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return success;
	}
	
	public boolean save(BaseReversiScene scene) {
		boolean success = false;
		if (null != scene) {
			String filePath = resolveFilePath();
			if (null != filePath) {
				FileOutputStream outFS = null;
				ObjectOutputStream objOS = null;
				try {
					// Opening the file truncates any earlier save before the scene is written.
					outFS = new FileOutputStream(filePath);
					objOS = new ObjectOutputStream(outFS);

					scene.serialize(objOS);
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (null != objOS) {
							// The object stream is closed first so its buffered data is flushed
							// into the file stream before that stream is closed.
							objOS.close();
						}
						if (null != outFS) {
							outFS.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}	
				}
			}
		}
		return success;
	}
}
