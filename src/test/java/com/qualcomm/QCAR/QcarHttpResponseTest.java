/*
 * Runs QcarHttpClient against the local server from QcarExample. A form post to /form must come
 * back as 200 with text/plain and the echoed, URL-encoded body. A post to /empty must come back as
 * 204 with no content type and an empty body.
 */
package com.qualcomm.QCAR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.util.Set;

import org.junit.Test;

public class QcarHttpResponseTest
{
	@Test
	public void executeReturnsStatusContentTypeAndBody() throws Exception
	{
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		HttpServer server = QcarExample.startServer();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		QcarHttpResponse answer = QcarExample.post(url + "/form", null, "table", "9 ft");
		assertEquals(200, answer.statusCode);
		assertEquals("text/plain", answer.contentType);
		assertEquals("got application/x-www-form-urlencoded: table=9+ft", new String(answer.content));

		QcarHttpResponse empty = QcarExample.post(url + "/empty", null);
		assertEquals(204, empty.statusCode);
		assertNull(empty.contentType);
		assertEquals(0, empty.content.length);
		server.stop(0);

		// Each request's worker thread ends with the request.
		Set<Thread> workers = Thread.getAllStackTraces().keySet();
		// Only threads that appeared after the first snapshot remain, including any the stopped
		// server left. Each must finish within a 5 s join.
		workers.removeAll(before);
		for (Thread worker : workers)
		{
			worker.join(5000);
			assertFalse(worker.getName(), worker.isAlive());
		}
	}
}
