/*
 * Checks that the applet shows its message parameter as HTML, and that a clicked link reaches the
 * host's showDocument, recorded in page.shown as the url followed by a space and the target, if
 * the link has one. A message parameter that is a url is fetched and shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class StartTest extends AppletTestCase
{
	/** The message shows as HTML; a clicked link goes to showDocument, with its target if it has one. */
	@Test(timeout = 60000)
	public void showsTheMessageAndFollowsItsLinks() throws Exception
	{
		Page page = page(new String[] { "message=<html><body><a href='http://127.0.0.1/one' target='_blank'>One</a> and "
			+ "<a href='http://127.0.0.1/two'>Two</a></body></html>" });
		page.waitFor("One");
		click(page.panel().editor, "One");
		click(page.panel().editor, "Two");
		assertEquals(Arrays.asList(new String[] { "http://127.0.0.1/one _blank", "http://127.0.0.1/two" }), page.shown);
	}

	@Test(timeout = 60000)
	public void loadsAMessageUrl() throws Exception
	{
		Page page = page(new String[] { "message=" + serve(null) });
		// The served page's text, which reports 0 bytes received, must appear in the applet.
		assertTrue(page.waitFor("Received").indexOf("Received 0 bytes") != -1);
	}

	public static void click(final JEditorPane editor, final String text) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				try
				{
					// Adding 1 puts the point inside the link's first character, away from the
					// edge it shares with the text before it.
					int offset = editor.getDocument().getText(0, editor.getDocument().getLength()).indexOf(text) + 1;
					Rectangle at = editor.modelToView(offset);
					// Clicks at the vertical middle of that character, sending the event straight
					// to the editor.
					editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
						InputEvent.BUTTON1_DOWN_MASK, at.x, at.y + at.height / 2, 1, false, MouseEvent.BUTTON1));
				}
				catch (Exception e)
				{
					// Runnable.run cannot throw checked exceptions; invokeAndWait passes this one
					// on wrapped in an InvocationTargetException.
					throw new RuntimeException(e);
				}
			}
		});
	}
}
