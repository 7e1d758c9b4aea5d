/*
 * Hosts an UploadDropTarget's editor pane in the applet and configures the panel from applet
 * parameters. init sets the upload URL (with an optional session id), authorization, FTP mode and
 * path options, and start shows the message as HTML text or loads it as a page. Clicked links are
 * handed to the browser, and a right-click popup gets its items from the panel.
 */
package com.sylaza.dnd;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;

import javax.swing.JApplet;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

import unnamed.UploadDropTarget;

/**
 * A Drag-n-Drop file upload applet.
 */

public class DNDAppletLite extends JApplet implements HyperlinkListener
{
	public UploadDropTarget panel;
	public String sessionId;
	public String version ="Transfer Applet Lite. Version 2.11" ;
	public String copyright  = "Copyright (c) 2003-2005 Example Vendor (Pvt) Ltd.";
	public String homeUrl = "http://www.upload-vendor.example/";
	public String message = "Select the files to be uploaded, then Drag and Drop them into this box.";
	public JEditorPane editor;
	public ContextMenu contextMenu = new ContextMenu();

	/**
	 * Popup for the editor pane, registered as its mouse listener in the constructor; its items
	 * come from panel.addPasteMenu.
	 */
	public final class ContextMenu extends JPopupMenu implements MouseListener
	{
		public final void mouseClicked(MouseEvent evt)
		{
			if ((evt.getModifiers() & MouseEvent.BUTTON3_MASK)==MouseEvent.BUTTON3_MASK)
			{
				if (isVisible())
					return;
				else
				{
					pack();
					show((Component)evt.getSource(),evt.getX(),evt.getY());
				}
			}
		}

		public final void mousePressed(MouseEvent evt)
		{
		}

		public final void mouseReleased(MouseEvent evt)
		{
		}

		public final void mouseEntered(MouseEvent evt)
		{
		}

		public final void mouseExited(MouseEvent evt)
		{
		}
	}

	public DNDAppletLite()
	{
		// Runs with the applet's own permissions rather than those of the callers on the stack;
		// any exception inside is reported with an error dialog, and the block returns null.
		AccessController.doPrivileged(new PrivilegedAction(){
			public final Object run()
			{
				try
				{
					panel = new UploadDropTarget();
					editor = panel.editor;
					editor.addMouseListener(contextMenu);
					// An HTML content type with a fresh HTMLDocument makes setText parse markup,
					// so links become elements whose attributes hyperlinkUpdate reads.
					editor.setContentType("text/html");
					HTMLDocument doc = new HTMLDocument();
					editor.setDocument(doc);
				}
				catch (Exception ioe)
				{
					JOptionPane.showMessageDialog(editor, "Permission to upload files denied, cannot continue","Error",
						JOptionPane.ERROR_MESSAGE);
				}
				return null;
			}});
		panel.addPasteMenu(contextMenu);

        // Finalize.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel.scrollPane, BorderLayout.CENTER);
        editor.addHyperlinkListener(this);
	}

	/**
	 * Applet.getParameter reads through the applet stub; when that call throws
	 * NullPointerException, as with no stub set, null is returned so callers see a missing
	 * parameter.
	 */
	public final String getParameter(String what)
	{
		try
		{
			return super.getParameter(what);
		}
		catch (NullPointerException e)
		{
			return null;
		}
	}

    public final void init()
    {
		System.out.println( version);
		System.out.println( copyright);
		System.out.println( homeUrl);

		sessionId = getParameter("session_id");
		if (getParameter("message")!=null)
		{
        	message = getParameter("message");
		}
		panel.styleSheet = getParameter("style");
		String url = getParameter("url");
		// Example: url /upload with session_id s1 gives /upload?session_id=s1, while /upload?a=1
		// gives /upload?a=1&session_id=s1.
		if (sessionId!=null)
		{
			if (url.indexOf('?')!=-1)
				url = url + "&session_id=" + sessionId;
			else
				url = url + "?session_id=" + sessionId;
		}
		panel.uploadUrl = url;
		panel.authorization =  getParameter("chap");
		String mode;
		// Any value other than active, including a different case, selects passive; without the
		// parameter the panel's ftpMode is left as it was.
		if ((mode = getParameter("ftp_mode"))!=null)
		{
			// 1 selects active mode, 0 passive mode
			if (mode.equals("active"))
				panel.ftpMode = 1;
			else
				panel.ftpMode = 0;
		}
		String full_path = getParameter("full_path");
		// translate_path and encode_path are read only when full_path is given; each flag is true
		// only for the exact value yes.
		if (full_path!=null)
		{
			panel.fullPath = full_path.equals("yes");
			String translate_path = getParameter("translate_path");
			if (translate_path!=null)
				panel.unixSeparators = translate_path.equals("yes");

			String encode_path = getParameter("encode_path");
			if (encode_path!=null)
				panel.urlEncodeNames = encode_path.equals("yes");
		}

		getParameter("extra_header");
    }

	public final void start()
	{
		super.start();
		if (!message.startsWith("http://") && ! message.startsWith("https://"))
		{
			editor.setText(message);
		}
		else
		{
			try
			{
				editor.setPage(new URL(message));
			}
			catch (Exception anyErr)
			{
				editor.setText(message);
			}
		}
		editor.repaint();
		repaint();
	}

    public final void hyperlinkUpdate(HyperlinkEvent event)
    {
		URL url = event.getURL();
        HyperlinkEvent.EventType type = event.getEventType();
        if (type == HyperlinkEvent.EventType.ACTIVATED)
        {
			Element element = event.getSourceElement();
			String target = null;
			if (element instanceof AbstractDocument.AbstractElement)
            {
				AbstractDocument.AbstractElement elem = (AbstractDocument.AbstractElement)element;
				AttributeSet attrs = elem.getAttributes();
				Enumeration attNames = attrs.getAttributeNames();
				while (attNames.hasMoreElements())
				{
					Object attName = attNames.nextElement();
					// In a Swing HTML document a link's text element carries the anchor tag as an
					// attribute whose value is the set of the a element's own attributes, which is
					// searched here for target.
					if (attName.toString().equals("a") || attName.toString().equals("A"))
					{
						AttributeSet linkAttrs = (AttributeSet)elem.getAttribute(attName);
						Enumeration names = linkAttrs.getAttributeNames();
						while (names.hasMoreElements())
						{
							Object name = names.nextElement();
							if (name.toString().equals("target") || name.toString().equals("TARGET"))
							{
								target = linkAttrs.getAttribute(name).toString();
							}
						}
					}
				}
			}
			// With a target the browser opens the link in that named window or frame, otherwise in
			// the applet's own page.
			if (target!=null)
				getAppletContext().showDocument(url,target);
			else
				getAppletContext().showDocument(url);
        }
    }
}
