package com.fentenix.statistics;

import java.io.File;

/** Holds the log of caught exceptions, one JSON object a line, beside the event log. */
public class ExceptionStore {
	private static final ExceptionStore INSTANCE = new ExceptionStore();

	public static ExceptionStore getInstance() {
		return INSTANCE;
	}

	public File getExceptionFile() {
		return LogStorage.file("exception.log");
	}
}
