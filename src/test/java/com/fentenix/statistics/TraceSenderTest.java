/*
 * Checks TraceSender's upload of stored event logs against a local HTTP server that each test
 * starts on a free loopback port. Before each test, the static upload address is pointed at that
 * server, and a base-info file and a current event log are written. The server records every
 * request body and answers with the status the test has set. The handler records every message it
 * gets, and Await idles the main looper until the last expected report arrives. stopServer then
 * restores the address.
 */
package com.fentenix.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.lorretia.mmgy.Await;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceSenderTest {
	/**
	 * Saved so stopServer can put the static address back; otherwise later tests would post to a
	 * server that has stopped.
	 */
	private final String url = TraceSender.uploadUrl;
	private final List<String> bodies = new ArrayList<>();
	private final List<String> results = new ArrayList<>();
	/**
	 * Turns each message into text such as "1028 s1": its what code, then the "what_data_success"
	 * string from its data bundle. The handler runs on the main looper, so results only grow while
	 * that looper is idled.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(),
			m -> results.add(m.what + " " + m.getData().getString("what_data_success")));
	private HttpServer server;
	/**
	 * The context handler reads this when each request arrives, so every test sets it before
	 * calling startUpload.
	 */
	private int status;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/useractive", ex -> {
			bodies.add(new String(ex.getRequestBody().readAllBytes()));
			// A length of -1 sends the status with no response body.
			ex.sendResponseHeaders(status, -1);
			ex.close();
		});
		server.start();
		TraceSender.uploadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/useractive";
		write(LogStorage.file("baseinfo"), "{\"device\":\"d1\"}");
		write(LogStorage.getEventLogFile(), "{\"event\":\"now\"}");
	}

	@After
	public void stopServer() {
		TraceSender.uploadUrl = url;
		server.stop(0);
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(file)) {
			w.write(text + "\n");
		}
	}

	@Test
	public void postsThePendingLogThenTheCurrentOneAndClearsThem() throws Exception {
		status = 200;
		// A pending log "s1" in the event folder is paired with a meta file of the same name that
		// holds its own device info. It must be posted first and reported as "1028 s1".
		File pending = new File(LogStorage.getEventDir(), "s1");
		write(pending, "{\"event\":\"old\"}");
		write(new File(LogStorage.getMetaDir(), "s1"), "{\"device\":\"d0\"}");

		TraceSender.startUpload(handler);
		Await.until("end of upload", () -> results.contains("1026 event_data"));

		// The pending log goes out before the current one, and each gets its own report.
		assertEquals("[1028 s1, 1026 event_data]", results.toString());
		assertEquals("old", new JSONObject(bodies.get(0)).getJSONArray("EventArray").getJSONObject(0).getString("event"));
		JSONObject last = new JSONObject(bodies.get(1));
		assertEquals("d1", last.getString("device"));
		assertEquals("now", last.getJSONArray("EventArray").getJSONObject(0).getString("event"));
		assertFalse(pending.exists());
		assertFalse(LogStorage.getEventLogFile().exists());
	}

	@Test
	public void aRefusedUploadReports1027AndKeepsTheLog() {
		status = 500;
		TraceSender.startUpload(handler);
		Await.until("failure", () -> results.contains("1027 event_data"));
		// After the 500 answer nothing more is posted, and the current event log file stays on
		// disk.
		assertEquals(1, bodies.size());
		assertTrue(LogStorage.getEventLogFile().exists());
	}
}
