/*
 * Checks that ListEntry.parse reads a line in the format of the system type last passed to the
 * static ListEntry.setSystemType. unixAgain resets that shared setting to Unix after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/** Listing lines as FtpClient.listDirectory hands them to ListEntry.parse, by SYST reply. */
public class ListingTest
{
	@After
	public void unixAgain()
	{
		ListEntry.setSystemType("215 UNIX Type: L8");
	}

	@Test
	public void unixLines()
	{
		ListEntry.setSystemType("215 UNIX Type: L8");
		ListEntry entry = ListEntry.parse("-rw-r-----   1 owner    group        1234 Dec 17 22:05 my file.txt");
		assertEquals("my file.txt", entry.name);
		assertEquals(1234, entry.info.size);
		// Octal 0640 is rw-r-----: owner 6, group 4, others 0.
		assertEquals(0640, entry.info.mode);
		// A link's name stops before the arrow and its target.
		assertEquals("old link", ListEntry.parse("lrwxrwxrwx 1 owner group 9 Jan 01 2004 old link -> target").name);
		// A total line and a line with too few fields both give null.
		assertNull(ListEntry.parse("total 12"));
		assertNull(ListEntry.parse("drwxr-xr-x 2 owner"));
	}

	@Test
	public void windowsLines()
	{
		ListEntry.setSystemType("215 Windows_NT");
		ListEntry entry = ListEntry.parse("12-17-26  10:05PM                 1234 my file.txt");
		assertEquals("my file.txt", entry.name);
		assertEquals(1234, entry.info.size);
		// The directory marker stands where the size goes.
		assertEquals("folder", ListEntry.parse("12-17-26  10:05PM       <DIR>          folder").name);
		// a line in Unix style falls back to the Unix parser
		assertEquals("a.txt", ListEntry.parse("-rw-r--r-- 1 owner group 5 Dec 17 22:05 a.txt").name);
	}
}
