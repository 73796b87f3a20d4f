package com.fentenix.statistics.softlist;

import com.fentenix.statistics.LogStorage;

import org.json.JSONArray;

/** The list of installed software waiting to be uploaded: a JSON array in the statistics folder. */
public class SoftListManager {
	private static final SoftListManager INSTANCE = new SoftListManager();

	public static SoftListManager getInstance() {
		return INSTANCE;
	}

	/** The waiting list, or null when there is none. */
	public JSONArray getSoftList() {
		String text = LogStorage.readFile(LogStorage.file("softlist"));
		try {
			return text.length() == 0 ? null : new JSONArray(text);
		} catch (Exception e) {
			return null;
		}
	}

	public int getCount() {
		JSONArray list = getSoftList();
		return list == null ? 0 : list.length();
	}
}
