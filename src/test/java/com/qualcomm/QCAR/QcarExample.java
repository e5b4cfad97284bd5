package com.qualcomm.QCAR;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README example of the helpers the QCAR engine calls: posts a form and a file through
 * QcarHttpClient to a server it starts on 127.0.0.1 and prints the answers, then writes, checks and
 * deletes a timestamp file with FileTools.
 */
@RunWith(RobolectricTestRunner.class)
public class QcarExample
{
	/** Answers /empty with 204 and no body, anything else with 200 and what it got. */
	static HttpServer startServer() throws IOException
	{
		// Port 0 lets the system pick a free port, read back through getAddress, so runs never
		// clash on a fixed one; backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] answer = ("got " + exchange.getRequestHeaders().getFirst("Content-Type") + ": " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			boolean empty = exchange.getRequestURI().getPath().equals("/empty");
			// For 204 a length of -1 tells HttpServer there is no body, so only the empty array
			// may be written after it.
			exchange.sendResponseHeaders(empty ? 204 : 200, empty ? -1 : answer.length);
			exchange.getResponseBody().write(empty ? new byte[0] : answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Posts the form, or the file at contentPath when there is one, and waits up to 5 s. */
	static QcarHttpResponse post(String url, String contentPath, String... form)
	{
		QcarHttpPost post = new QcarHttpPost();
		post.url = url;
		post.headers = new String[] {"Accept", "text/plain"};
		// A form goes out only when no file is given; the server sees it arrive as
		// application/x-www-form-urlencoded.
		post.isQuery = contentPath == null;
		post.params = form;
		post.contentPath = contentPath;
		post.contentType = "text/plain";
		QcarHttpParams params = new QcarHttpParams();
		params.requestTimeout_ms = 5000;
		return new QcarHttpClient().execute(post, params);
	}

	private static void print(String what, QcarHttpResponse answer)
	{
		System.out.println(what + ": " + answer.statusCode + ", " + answer.contentType + ", \"" + new String(answer.content) + "\"");
	}

	@Test
	public void run() throws Exception
	{
		HttpServer server = startServer();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Form entries alternate name and value; the pair "table", "9 ft" is sent as table=9+ft.
		print("form answer", post(url, null, "table", "9 ft", "player", "Ann"));
		File file = File.createTempFile("shot", ".txt");
		Files.writeString(file.toPath(), "break shot at 12:00");
		print("file answer", post(url, file.getPath()));
		file.delete();
		server.stop(0);

		FileTools files = new FileTools(Robolectric.buildActivity(Activity.class).setup().get());
		// The string is built left to right, so the calls run in the order written and the last
		// check sees a deleted file.
		System.out.println("timestamp written: " + files.writeTimeStamp("stamp", 2) + ", " + files.getFileSize("stamp") + " bytes, still valid: "
				+ files.checkTimeStamp("stamp") + ", deleted: " + files.deleteFile("stamp") + ", valid after delete: " + files.checkTimeStamp("stamp"));
	}
}
