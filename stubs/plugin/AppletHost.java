/*
 * Unlike a browser host, it fixes the document and code base at a local address. getImage,
 * getAudioClip, getApplet and getStream always give null, setStream keeps nothing and appletResize
 * ignores the size, where AppletContext loads, looks up or stores.
 */
package plugin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * Stand-in for the browser's Java plug-in, the applet's host: takes the page's parameters as
 * name=value arguments, creates com.sylaza.dnd.DNDAppletLite with this stub and context, puts it
 * in a window and calls init() then start(). showDocument prints the url and target in place of
 * the browser's navigation.
 */
public class AppletHost implements AppletStub, AppletContext
{
	public Properties parameters = new Properties();
	public URL base;
	public Applet applet;

	public AppletHost(String[] args) throws Exception
	{
		for (int i = 0; i < args.length; ++i)
			parameters.setProperty(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		base = new URL("http://127.0.0.1:8080/");
		applet = (Applet)Class.forName("com.sylaza.dnd.DNDAppletLite").newInstance();
		applet.setStub(this);
	}

	public final JFrame open()
	{
		JFrame frame = new JFrame("DNDAppletLite");
		frame.getContentPane().add(applet);
		frame.setSize(500, 300);
		frame.setVisible(true);
		applet.init();
		applet.start();
		return frame;
	}

	public static void main(String[] args) throws Exception
	{
		new AppletHost(args).open().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return parameters.getProperty(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	public void showDocument(URL url) { System.out.println("showDocument " + url); }
	public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
	public void showStatus(String status) { System.out.println(status); }
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator getStreamKeys() { return Collections.emptyIterator(); }
}
