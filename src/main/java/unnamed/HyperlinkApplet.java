/*
 * Applet that supplies the upload url parameter and opens clicked hyperlinks through the browser.
 * When a link is activated, hyperlinkUpdate looks in the link element's attributes for the
 * anchor's target. If it finds one, the URL is shown in that frame; otherwise the applet context
 * shows it in its default place.
 */
package unnamed;

import java.net.URL;
import java.util.Enumeration;

import javax.swing.JApplet;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

public final class HyperlinkApplet extends JApplet implements HyperlinkListener
{
    public final String getUrlParameter() {
        // Returns null when the page gives no url parameter.
        return this.getParameter("url");
    }
    
    public final void hyperlinkUpdate(final HyperlinkEvent hyperlinkEvent) {
        final URL url = hyperlinkEvent.getURL();
        // Entered and exited events are ignored; only a click opens a document.
        if (hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            final Element sourceElement = hyperlinkEvent.getSourceElement();
            String attribute = null;
            // Look up the target frame of the activated anchor, if it has one
            if (sourceElement instanceof AbstractDocument.AbstractElement) {
                final AbstractDocument.AbstractElement abstractElement = (AbstractDocument.AbstractElement)sourceElement;
                final Enumeration<?> attributeNames = abstractElement.getAttributes().getAttributeNames();
                while (attributeNames.hasMoreElements()) {
                    final Object nextElement;
                    // The anchor's own attributes are stored as a nested AttributeSet, under a key
                    // whose text is a or A.
                    if ((nextElement = attributeNames.nextElement()).toString().equals("a") || nextElement.toString().equals("A")) {
                        final AttributeSet set;
                        final Enumeration<?> attributeNames2 = (set = (AttributeSet)abstractElement.getAttribute(nextElement)).getAttributeNames();
                        while (attributeNames2.hasMoreElements()) {
                            final Object nextElement2;
                            // If more than one target attribute is found, the last one read wins.
                            if ((nextElement2 = attributeNames2.nextElement()).toString().equals("target") || nextElement2.toString().equals("TARGET")) {
                                attribute = set.getAttribute(nextElement2).toString();
                            }
                        }
                    }
                }
            }
            if (attribute != null) {
                this.getAppletContext().showDocument(url, attribute);
            }
            else {
                this.getAppletContext().showDocument(url);
            }
        }
    }
}
