/*
 * Keeps the app's database file in step with the copy bundled in assets by comparing the
 * user_version field in each SQLite file header. checkDBVersion reads both numbers. When the
 * installed file is missing, too short or older, it deletes that file with its companion files and
 * streams the asset over it. An IOException at any step is printed and ends the check. DBHelper
 * creates no tables, so this check has to run before the database is first opened through
 * BaseDataDao.
 */
package com.edu.library.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Copies the database shipped in assets into the databases folder when it is missing or older.
 */
public class DBCopyUtil {
	private static final String TAG = "DBCopyUtil";
	/** SQLite文件头中user_version的位置 */
	private static final int USER_VERSION_OFFSET = 60;
	private Context mContext;

	public DBCopyUtil(Context context) {
		mContext = context;
	}

	public void checkDBVersion(String dbName) {
		File dbFile = mContext.getDatabasePath(dbName);
		try {
			int assetVersion = readAssetVersion(dbName);
			// -1 for a missing file makes any asset version of 0 or more count as newer, so a
			// first run always copies.
			int fileVersion = dbFile.exists() ? readFileVersion(dbFile) : -1;
			Log.d(TAG, dbName + " asset version " + assetVersion + ", file version " + fileVersion);
			// For example, asset 3 with file 2 copies, asset 3 with file 3 keeps the file, and
			// asset 3 with no file copies.
			if (fileVersion < assetVersion) {
				// 删除旧库及其日志文件后再拷贝
				SQLiteDatabase.deleteDatabase(dbFile);
				copyAsset(dbName, dbFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int readAssetVersion(String dbName) throws IOException {
		DataInputStream in = new DataInputStream(mContext.getAssets().open(dbName));
		try {
			in.skipBytes(USER_VERSION_OFFSET);
			// SQLite stores user_version as a 4-byte big-endian integer, which is the byte order
			// DataInputStream.readInt uses.
			return in.readInt();
		} finally {
			in.close();
		}
	}

	private int readFileVersion(File dbFile) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(dbFile, "r");
		try {
			// A file shorter than 64 bytes cannot hold the field, so it is treated like a missing
			// one and replaced.
			if (raf.length() < USER_VERSION_OFFSET + 4) {
				return -1;
			}
			raf.seek(USER_VERSION_OFFSET);
			return raf.readInt();
		} finally {
			raf.close();
		}
	}

	private void copyAsset(String dbName, File dbFile) throws IOException {
		// getDatabasePath points into the databases folder, which may not exist yet on a fresh
		// install.
		dbFile.getParentFile().mkdirs();
		InputStream in = mContext.getAssets().open(dbName);
		OutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
