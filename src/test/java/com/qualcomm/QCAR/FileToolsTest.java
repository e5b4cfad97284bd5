/*
 * Checks FileTools under Robolectric: a named file is written, read and measured, then timestamps
 * are written, checked and deleted.
 */
package com.qualcomm.QCAR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileToolsTest
{
	@Test
	public void filesAndTimestampsAreWrittenReadCheckedAndDeleted() throws Exception
	{
		FileTools files = new FileTools(Robolectric.buildActivity(Activity.class).setup().get());
		// An empty array is reported as a failed write; the four-byte write after it succeeds.
		assertFalse(files.writeFile(new byte[0], "table"));
		assertTrue(files.writeFile("9 ft".getBytes(), "table"));
		byte[] read = new byte[4];
		assertTrue(files.readFile(read, "table"));
		assertEquals("9 ft", new String(read));
		assertEquals(4, files.getFileSize("table"));

		// Offset 1 gives a timestamp that checks as valid, offset -1 one that does not.
		assertTrue(files.writeTimeStamp("fresh", 1) && files.writeTimeStamp("stale", -1));
		assertTrue(files.checkTimeStamp("fresh"));
		assertFalse(files.checkTimeStamp("stale"));
		assertTrue(files.deleteFile("fresh"));
		// After deletion the timestamp no longer checks, the size reads 0 and a second delete
		// fails.
		assertFalse(files.checkTimeStamp("fresh"));
		assertEquals(0, files.getFileSize("fresh"));
		assertFalse(files.deleteFile("fresh"));
	}
}
