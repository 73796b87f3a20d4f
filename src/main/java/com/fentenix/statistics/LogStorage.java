package com.fentenix.statistics;

import android.app.Application;

import com.fentenix.statistics.softlist.SoftListManager;
import com.fentenix.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * The statistics files, kept in the app's files folder under "fentenix_statistics": the pending
 * event logs (event/) with their meta files of the same name (meta/), the current event log and
 * the base info the uploads are built on. Files named with TEMP_SUFFIX are left out of uploads.
 */
public class LogStorage {
	public static final String TEMP_SUFFIX = ".tmp";

	/** A file or folder in the statistics folder; null while no app is running. */
	public static File file(String name) {
		try {
			// No context is handed in, so the running app is asked for through ActivityThread.
			Application app = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return new File(new File(app.getFilesDir(), "fentenix_statistics"), name);
		} catch (Exception e) {
			return null;
		}
	}

	public static File getEventDir() {
		return file("event");
	}

	public static File getMetaDir() {
		return file("meta");
	}

	public static File getEventLogFile() {
		return file("event.log");
	}

	public static String readBaseInfo() {
		return readFile(file("baseinfo"));
	}

	/** The whole text of the file, "" when it cannot be read. */
	public static String readFile(File file) {
		StringBuilder text = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null)
				text.append(line).append('\n');
		} catch (Exception e) {
			return "";
		} finally {
			IoUtils.closeReader(reader);
		}
		return text.toString();
	}

	public static void clearEventDir() {
		removeFiles(getEventDir(), "");
	}

	public static void clearMetaDir() {
		removeFiles(getMetaDir(), "");
	}

	public static void removeFilesContaining(String part) {
		removeFiles(getEventDir(), part);
		removeFiles(getMetaDir(), part);
	}

	/**
	 * Called after the final upload of a pass went through: the pending logs were posted before
	 * it, and it carried the soft list when one was waiting, else the event log and exceptions.
	 */
	public static void clearUploadedLogs() {
		clearEventDir();
		clearMetaDir();
		if (SoftListManager.getInstance().getSoftList() != null) {
			file("softlist").delete();
		} else {
			getEventLogFile().delete();
			ExceptionStore.getInstance().getExceptionFile().delete();
		}
	}

	private static void removeFiles(File dir, String part) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.getName().contains(part))
				f.delete();
		}
	}
}
