package com.fentenix.util;

import java.io.IOException;
import java.io.Reader;

public class IoUtils {
	/** Closes the reader if there is one; a failure to close is ignored. */
	public static void closeReader(Reader reader) {
		if (reader == null)
			return;
		try {
			reader.close();
		} catch (IOException e) {
		}
	}
}
