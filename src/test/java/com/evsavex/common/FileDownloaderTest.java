/*
 * Runs FileDownloader against a local JDK HttpServer that serves 300000 seeded random bytes and
 * honours a Range header. The test pauses from inside the first progress callback and then
 * resumes. It checks the Range sent, the reported totals, the file's bytes and deletion.
 */
package com.evsavex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.common.interfaces.IProgressCallBack;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FileDownloaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	HttpServer server;
	final byte[] body = new byte[300000];
	final List<String> ranges = new ArrayList<String>();

	@Before
	public void serve() throws Exception {
		// Seed 1 makes the body identical on every run.
		new Random(1).nextBytes(body);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/song.mp3", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String range = exchange.getRequestHeaders().getFirst("Range");
				ranges.add(range);
				// A header of bytes=120000- gives from = 120000 and a 206 reply of the remaining
				// length. Without a Range header the whole body is sent with 200.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
				exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
				OutputStream os = exchange.getResponseBody();
				os.write(body, from, body.length - from);
				os.close();
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	class Recorder implements IProgressCallBack {
		long total = -1, last = -1;
		String error;
		FileDownloader downloader;
		boolean pauseEarly;

		public void onInited(long fileLength) {
			total = fileLength;
		}
		public void onProgressUpdate(long currentSize) {
			last = currentSize;
			// Pausing on the first chunk ends the loop after that write, leaving a partial file
			// whose length the test reads back.
			if (pauseEarly && currentSize > 0) {
				downloader.setStatus(true);
			}
		}
		public void onDownloadCompletedCallBack(String path, String fileName) {
		}
		public void onErrorCallBack(String msg) {
			error = msg;
		}
	}

	@Test
	public void pauseThenResumeWithRange() throws Exception {
		Recorder recorder = new Recorder();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3";
		FileDownloader downloader = new FileDownloader(url, folder.getRoot().getPath(), "a.mp3.part", recorder);
		recorder.downloader = downloader;
		recorder.pauseEarly = true;
		downloader.startDownload();
		File file = new File(folder.getRoot(), "a.mp3.part");
		long partial = file.length();
		// After the pause, the last reported size equals the bytes on disk, and the total is the
		// full 300000 from the 200 reply.
		assertEquals(partial, recorder.last);
		assertEquals(body.length, recorder.total);

		recorder.pauseEarly = false;
		downloader.setStatus(false);
		downloader.startDownload();
		assertNull(recorder.error);
		assertEquals(body.length, recorder.total);
		assertEquals(body.length, recorder.last);
		// ranges.get(0) is the first request's null header; the second request must start at the
		// partial length.
		assertEquals("bytes=" + partial + "-", ranges.get(1));
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));

		downloader.setDeleteState(true);
		assertFalse(file.exists());
	}
}
