package unnamed;

import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.sylaza.dnd.DNDAppletLite;

import plugin.AppletHost;

/**
 * Runs DNDAppletLite in the plug-in stand-in, with a local upload handler that records what it
 * receives.
 */
public abstract class AppletTestCase
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	public List pages = new ArrayList();
	public HttpServer server;
	public String received;
	public int contentLength;
	public int requests;

	/** The applet as the plug-in starts it, with showDocument calls recorded in shown. */
	public static class Page extends AppletHost
	{
		public List shown = new ArrayList();
		public JFrame frame;

		public Page(String[] params) throws Exception
		{
			super(params);
			frame = open();
		}

		public void showDocument(URL url) { shown.add(url.toString()); }
		public void showDocument(URL url, String target) { shown.add(url + " " + target); }

		public final UploadDropTarget panel()
		{
			return ((DNDAppletLite)applet).panel;
		}

		/** Hands the files to the box as a drop does, on the event thread. */
		public final void drop(final File[] files)
		{
			final Transferable fileList = new Transferable() {
				public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
				public boolean isDataFlavorSupported(DataFlavor flavor) { return flavor.equals(DataFlavor.javaFileListFlavor); }
				public Object getTransferData(DataFlavor flavor) { return Arrays.asList(files); }
			};
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					panel().drop(new DropTargetDropEvent(panel().getDropTargetContext(), new Point(), 1, 1) {
						public Transferable getTransferable() { return fileList; }
					});
				}
			});
		}

		/** Waits until the box shows the text, and returns all it shows. */
		public final String waitFor(String text) throws Exception
		{
			final String[] shown = new String[1];
			// Read on the event thread, so a text that is being set is read whole.
			for (int i = 0; i < 200; ++i)
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() { shown[0] = panel().editor.getText(); }
				});
				if (shown[0].indexOf(text) != -1)
					break;
				Thread.sleep(100);
			}
			return shown[0];
		}
	}

	public final Page page(String[] params) throws Exception
	{
		Page page = new Page(params);
		pages.add(page);
		return page;
	}

	public final File file(String name, String content) throws IOException
	{
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes());
		out.close();
		return file;
	}

	/** Starts the upload handler (HTTPS when a context is given) and returns its url. */
	public final String serve(SSLContext context) throws IOException
	{
		if (context == null)
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		else
		{
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			((HttpsServer)server).setHttpsConfigurator(new HttpsConfigurator(context));
		}
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException
			{
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (int c; (c = in.read()) != -1; )
					body.write(c);
				String length = exchange.getRequestHeaders().getFirst("Content-Length");
				contentLength = length == null ? -1 : Integer.parseInt(length);
				received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
					+ exchange.getRequestHeaders().entrySet() + "\n" + body.toString("ISO-8859-1");
				requests++;
				byte[] answer = ("<html><body>Received " + body.size() + " bytes</body></html>").getBytes();
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		server.start();
		return (context == null ? "http" : "https") + "://127.0.0.1:" + server.getAddress().getPort() + "/up";
	}

	/** Waits for a message dialog, closes it and returns its message. */
	public static String closeDialog() throws Exception
	{
		for (int i = 0; i < 200; ++i)
		{
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; ++j)
			{
				if (windows[j] instanceof JDialog && windows[j].isVisible())
				{
					// A dialog closed before its modal loop starts would block its caller for good.
					Thread.sleep(300);
					JOptionPane pane = (JOptionPane)((JDialog)windows[j]).getContentPane().getComponent(0);
					windows[j].dispose();
					return pane.getMessage().toString();
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	@After
	public void tearDown()
	{
		for (int i = 0; i < pages.size(); ++i)
			((Page)pages.get(i)).frame.dispose();
		if (server != null)
			server.stop(0);
	}
}
