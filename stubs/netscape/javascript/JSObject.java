package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's JavaScript bridge: no page script runs here, so a call is printed
 * on standard output and answers null.
 */
public class JSObject
{
	public static JSObject getWindow(Applet applet)
	{
		return new JSObject();
	}

	public Object call(String name, Object[] args)
	{
		System.out.println("JavaScript call: " + name + java.util.Arrays.asList(args));
		return null;
	}
}
