package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sylaza.dnd.DNDAppletLite;

public class HttpUploadTest extends AppletTestCase
{
	public static final String BOUNDARY = "---------------------------236946332215246208634955RD39";

	/** A folder of two files and a loose file, dropped: one POST carries all three. */
	@Test(timeout = 60000)
	public void dropSendsOneMultipartPost() throws Exception
	{
		File sub = new File(folder.getRoot(), "sub");
		file("sub/c.txt", "third file");
		file("sub/d.txt", "fourth file");
		File loose = file("a.txt", "first file");
		Page page = page(new String[] { "url=" + serve(null), "session_id=abc", "chap=dXNlcjpwYXNz" });
		page.drop(new File[] { loose, sub });
		String box = page.waitFor("Received");

		assertEquals(1, requests);
		assertTrue(received, received.startsWith("POST /up?session_id=abc\n"));
		assertTrue(received, received.indexOf("Authorization=[Basic dXNlcjpwYXNz]") != -1);
		assertTrue(received, received.indexOf("name=\"userfile_parent\"\r\n\r\n" + folder.getRoot().getAbsolutePath() + "\r\n") != -1);
		assertTrue(received, received.indexOf("filename=\"" + loose.getAbsolutePath() + "\"\r\nContent-Type: text/plain\r\nContent-Length: 10\r\n\r\nfirst file\r\n") != -1);
		assertTrue(received, received.indexOf("name=\"userfile[2]\"; filename=\"" + new File(sub, "d.txt").getAbsolutePath()) != -1
			|| received.indexOf("name=\"userfile[2]\"; filename=\"" + new File(sub, "c.txt").getAbsolutePath()) != -1);
		assertTrue(received, received.indexOf("\r\n\r\nthird file\r\n") != -1 && received.indexOf("\r\n\r\nfourth file\r\n") != -1);
		// Content-Length counted exactly what was sent: the body ends with the closing boundary
		assertTrue(received, received.endsWith("\r\n--" + BOUNDARY + "--\r\n"));
		assertTrue(box, box.indexOf("Received " + contentLength + " bytes") != -1);

		// a folder name outside ASCII is counted in bytes too
		Page second = page(new String[] { "url=http://127.0.0.1:" + server.getAddress().getPort() + "/up" });
		second.drop(new File[] { file("J\u00fcrgen/e.txt", "fifth file") });
		second.waitFor("Received");
		assertTrue(received, received.endsWith("\r\nfifth file\r\n--" + BOUNDARY + "--\r\n"));
	}

	/** The handler's answer: after a 100 Continue, in chunks of UTF-8, and cut off by a reset. */
	@Test(timeout = 90000)
	public void readsTheHandlersAnswer() throws Exception
	{
		String page = "<html><body>Stored</body></html>";
		assertTrue(answer("HTTP/1.1 100 Continue\r\n\r\nHTTP/1.1 200 OK\r\nContent-Type: text/html\r\n\r\n" + page, false).indexOf("Stored") != -1);
		assertTrue(answer("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n\u00e9\u00e9\u00e9\u00e9\u00e9\r\n6\r\nStored\r\n0\r\n\r\n", false).indexOf("Stored") != -1);
		assertTrue(answer("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n\r\n<html><body>Stored part", true).indexOf("An error occurred while uploading") != -1);
	}

	/** Uploads a file to a handler that reads the request and sends the given answer, and returns what the box shows. */
	public final String answer(final String response, final boolean reset) throws Exception
	{
		final ServerSocket handler = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run()
			{
				try
				{
					Socket socket = handler.accept();
					InputStream in = socket.getInputStream();
					StringBuffer head = new StringBuffer();
					for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1; )
						head.append((char)c);
					String length = head.substring(head.indexOf("Content-Length: ") + 16);
					for (long body = Long.parseLong(length.substring(0, length.indexOf('\r'))); body > 0; --body)
						in.read();
					socket.getOutputStream().write(response.getBytes("UTF-8"));
					Thread.sleep(500);
					socket.setSoLinger(reset, 0);
					socket.close();
					handler.close();
				}
				catch (Exception e)
				{
				}
			}
		}.start();
		Page page = page(new String[] { "url=http://127.0.0.1:" + handler.getLocalPort() + "/up" });
		page.drop(new File[] { file("a.txt", "first file") });
		return page.waitFor(reset ? "An error occurred" : "Stored");
	}

	/** Right-click, Paste: file:// lines from the clipboard go up as a drop does. */
	@Test(timeout = 60000)
	public void pasteSendsTheClipboardFiles() throws Exception
	{
		File a = file("a.txt", "first file");
		File b = file("b b.txt", "second file");
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("file://" + a + "\nfile://" + b + "\n"), null);
		final Page page = page(new String[] { "url=" + serve(null) });
		final DNDAppletLite applet = (DNDAppletLite)page.applet;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				Component editor = page.panel().editor;
				editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON3_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
			}
		});
		assertTrue(applet.contextMenu.isVisible());
		((JMenuItem)applet.contextMenu.getComponent(0)).doClick();
		page.waitFor("Received");

		assertTrue(received, received.indexOf("filename=\"" + a.getAbsolutePath() + "\"") != -1);
		assertTrue(received, received.indexOf("filename=\"" + b.getAbsolutePath() + "\"") != -1);
		assertTrue(received, received.indexOf("\r\n\r\nsecond file\r\n") != -1);
	}

	@Test(timeout = 60000)
	public void noUrlSizeLimitEmptyFilesAndFailedRequest() throws Exception
	{
		// a page without url starts no upload
		page(new String[0]).drop(new File[] { file("a.txt", "first file") });
		Thread.sleep(1000);
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; ++i)
			assertFalse(frames[i].isVisible() && "Upload in Progress".equals(frames[i].getTitle()));

		Page page = page(new String[] { "url=" + serve(null) });
		StringBuffer big = new StringBuffer();
		for (int i = 0; i < 524289; ++i)
			big.append('x');
		page.drop(new File[] { file("big.txt", big.toString()) });
		assertEquals("Maximum upload size exceeded", closeDialog());

		page.drop(new File[] { file("empty.txt", "") });
		assertTrue(closeDialog().indexOf("cannot be uploaded") != -1);
		assertEquals(0, requests);

		server.stop(0);
		page.drop(new File[] { file("a.txt", "first file") });
		assertTrue(closeDialog().indexOf("ConnectException") != -1);
		assertTrue(page.waitFor("An error occurred").indexOf("An error occurred while uploading") != -1);
	}
}
