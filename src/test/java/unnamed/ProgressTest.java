/*
 * Drops two 8,000,000-byte files onto an upload to a bare ServerSocket that accepts the connection
 * but reads nothing until after Cancel, so the upload stays in progress. The test reads the
 * progress window's labels, clicks its Cancel button on the event thread, and then reads what
 * arrived to check that the body stopped short of its Content-Length.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ProgressTest extends AppletTestCase
{
	/** While the handler holds a large upload up, the window counts files, bytes and time; Cancel stops it. */
	@Test(timeout = 60000)
	public void countsAndCancels() throws Exception
	{
		ServerSocket handler = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Page page = page(new String[] { "url=http://127.0.0.1:" + handler.getLocalPort() + "/up" });
		page.panel().maxUploadSize = 0;
		File[] files = { new File(folder.getRoot(), "a.bin"), new File(folder.getRoot(), "b.bin") };
		for (int i = 0; i < files.length; ++i)
		{
			FileOutputStream out = new FileOutputStream(files[i]);
			// Two files of 8,000,000 bytes give 16,000,000 bytes in all, matching "of 16MB" and
			// the upper bound checked at the end.
			out.write(new byte[8000000]);
			out.close();
		}
		page.drop(files);
		Socket socket = handler.accept();
		// Two and a half seconds let the elapsed time reach at least 00:00:01, as the pattern
		// below requires.
		Thread.sleep(2500);

		Frame window = null;
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; ++i)
			if (frames[i].isVisible() && "Upload in Progress".equals(frames[i].getTitle()))
				window = frames[i];
		StringBuffer labels = new StringBuffer();
		final JButton[] cancel = new JButton[1];
		// Labels are joined with '|' so the patterns can find where each label starts, as in "|3MB
		// of 16MB ".
		collect(window, labels, cancel);
		assertTrue(labels.toString(), labels.indexOf("a.bin (1 of 2)") != -1);
		assertTrue(labels.toString(), labels.toString().matches("(?s).*\\|\\d+(MB|KB| bytes) of 16MB .*"));
		assertTrue(labels.toString(), labels.toString().matches("(?s).*\\|00:00:0[1-9]\\|.*"));

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				// invokeAndWait runs the click on the event thread and returns after its handlers,
				// so the window is already hidden when checked.
				cancel[0].doClick();
			}
		});
		assertFalse(window.isVisible());
		// what was sent before Cancel is read; the body falls short of its Content-Length
		socket.setSoTimeout(2000);
		InputStream in = socket.getInputStream();
		StringBuffer head = new StringBuffer();
		long body = -1;
		try
		{
			// Reads the header byte by byte until CRLFCRLF, and a body count of 0 marks where the
			// body starts.
			for (int c; body == -1 && (c = in.read()) != -1; )
				if (head.append((char)c).toString().endsWith("\r\n\r\n"))
					body = 0;
			for (byte[] buffer = new byte[65536]; ; body += in.read(buffer))
				;
		}
		catch (SocketTimeoutException e)
		{
		}
		// 16 is the length of "Content-Length: "; the value runs to the next CR.
		String length = head.substring(head.indexOf("Content-Length: ") + 16);
		assertTrue(body + " " + head, body > 0 && body < 16000000 && body < Long.parseLong(length.substring(0, length.indexOf('\r'))));
		socket.close();
		handler.close();
	}

	/**
	 * Walks the component tree depth first. JLabel and JButton are Containers too, so they are
	 * also searched; the last button found is kept in the one-element array.
	 */
	public static void collect(Container container, StringBuffer labels, JButton[] cancel)
	{
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; ++i)
		{
			if (components[i] instanceof JLabel)
				labels.append('|').append(((JLabel)components[i]).getText());
			if (components[i] instanceof JButton)
				cancel[0] = (JButton)components[i];
			if (components[i] instanceof Container)
				collect((Container)components[i], labels, cancel);
		}
	}
}
