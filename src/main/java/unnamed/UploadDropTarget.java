/*
 * Turns files dropped or pasted onto a read-only editor pane into an upload, and shows the
 * server's reply in that pane. drop and the paste action both pass a Transferable to
 * handleTransferable, which turns it into a list of files for uploadFiles. uploadFiles totals size
 * and count through addFileSize and enforces maxUploadSize. It then builds an uploader with
 * createUploadTask and runs it on a new thread with its own ProgressDialog. createUploadTask
 * registers this object as the uploader's listener. onUploadFinished puts the reply in the pane
 * and can call the page's JavaScript.
 */
package unnamed;

import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

public final class UploadDropTarget extends DropTarget
{
    public JScrollPane scrollPane;
    /**
     * In bytes. The default 524288 is 512 KB, and 0 turns the limit off.
     */
    public long maxUploadSize;
    public String uploadUrl;
    public String authorization;
    public String styleSheet;
    /**
     * 0 selects the basic uploader for the protocol; any other value selects the alternative class
     * loaded by name in createUploadTask.
     */
    public int uploadType;
    public int ftpMode;
    public boolean fullPath;
    public boolean unixSeparators;
    public boolean urlEncodeNames;
    /**
     * Recomputed by uploadFiles for each drop; the upload thread reads it when it sets up the
     * progress dialog.
     */
    public long totalSize;
    /**
     * Read only through getResponseProperty; while it is null, every lookup returns null.
     */
    public Properties responseProperties;
    public String basePath;
    public HyperlinkApplet applet;
    public String responseText;
    /**
     * -1 after a failed upload, 1 after a reply was received, 0 after showUploadResult.
     */
    public int uploadStatus;
    public JMenuItem pasteItem;
    public JEditorPane editor;
    public int fileCount;
    public boolean showCancelMessage;
    
    public UploadDropTarget() {
        this.scrollPane = new JScrollPane();
        this.maxUploadSize = 524288L;
        this.uploadType = 0;
        this.fullPath = true;
        this.unixSeparators = false;
        this.totalSize = 0L;
        this.pasteItem = new JMenuItem("Paste");
        this.editor = new JEditorPane() {
            // Pasting into the pane uploads the clipboard contents instead of inserting text.
            public final void paste() {
                UploadDropTarget.this.handleTransferable(this.getToolkit().getSystemClipboard().getContents(""));
            }
        };
        this.fileCount = 0;
        this.showCancelMessage = true;
        this.scrollPane.getViewport().add(this.editor);
        this.scrollPane.setBorder(null);
        // The editor is both the drop component and the place replies are shown; it stays
        // read-only.
        this.setComponent(this.editor);
        this.editor.setDropTarget(this);
        this.editor.setDragEnabled(true);
        this.editor.setMargin(new Insets(0, 0, 0, 0));
        this.scrollPane.repaint();
        this.editor.setEditable(false);
        this.pasteItem.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent actionEvent) {
                UploadDropTarget.this.editor.paste();
            }
        });
    }
    
    public final void addPasteMenu(final JPopupMenu popupMenu) {
        popupMenu.add(this.pasteItem);
    }
    
    public final void onUploadFinished(final UploadEvent uploadEvent) {
        this.responseText = uploadEvent.response;
        // A null response means the upload failed. The error message stays plain text, because the
        // content type is switched to HTML only for a real reply.
        if (this.responseText == null) {
            this.uploadStatus = -1;
            this.responseText = "An error occurred while uploading, some files may have been transferred";
        }
        else {
            this.uploadStatus = 1;
            this.editor.setContentType("text/html");
        }
        // setText is queued to the Swing event thread; the runnable reads responseText at the
        // moment it runs.
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                UploadDropTarget.this.editor.setText(UploadDropTarget.this.responseText);
                UploadDropTarget.this.scrollPane.repaint();
            }
        });
        // A jsnotify response property asks for the page to be told; the notice is sent only when
        // an applet is set.
        if (this.getResponseProperty("jsnotify") != null) {
            this.notifyUploadCompleted();
        }
    }
    
    public final void showUploadResult(final UploadEvent uploadEvent) {
        this.uploadStatus = 0;
        if (uploadEvent.response == null) {
            if (this.showCancelMessage) {
                this.editor.setText("Upload canceled");
            }
        }
        else {
            this.editor.setText(uploadEvent.response);
        }
        this.scrollPane.repaint();
    }
    
    private void notifyUploadCompleted() {
        if (this.applet != null) {
            // Calls the page's uploadCompleted function with the reply text, or with the error
            // text if the upload failed.
            JSObject.getWindow(this.applet).call("uploadCompleted", new Object[] { this.responseText });
        }
    }
    
    public final void drop(final DropTargetDropEvent dropTargetDropEvent) {
        final Transferable transferable = dropTargetDropEvent.getTransferable();
        // The drop is accepted before its data is read, and reported complete to the drag source
        // once the data is handed on.
        dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY);
        this.handleTransferable(transferable);
        dropTargetDropEvent.dropComplete(true);
    }
    
    /** Accepts either a native file list or newline-separated paths and file URLs. */
    public final void handleTransferable(final Transferable transferable) {
        final DataFlavor[] transferDataFlavors = transferable.getTransferDataFlavors();
        // Flavors are tried in the order the source lists them. A file list flavor ends the
        // search, even when reading it fails.
        for (int i = 0; i < transferDataFlavors.length; ++i) {
            final DataFlavor dataFlavor = transferDataFlavors[i];
            if (DataFlavor.javaFileListFlavor.equals(dataFlavor)) {
                try {
                    this.uploadFiles((List)transferable.getTransferData(dataFlavor));
                    return;
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    return;
                }
                catch (UnsupportedFlavorException ex) {
                    ex.printStackTrace();
                    return;
                }
            }
            if (DataFlavor.stringFlavor.equals(dataFlavor)) {
                try {
                    final String[] split = ((String)transferable.getTransferData(dataFlavor)).split("\n");
                    final List<File> list = new ArrayList<File>(split.length);
                    // File URLs are percent-decoded as UTF-8, and a "+" in them stays a plus.
                    for (int j = 0; j < split.length; ++j) {
                        if (split[j].startsWith("file://")) {
                            list.add(new File(URLDecoder.decode(split[j].split("file://")[1].trim().replace("+", "%2B"), "UTF-8")));
                        }
                        else if (System.getProperty("os.name").indexOf("Windows") == -1) {
                            if (split[j].startsWith("file:")) {
                                list.add(new File(URLDecoder.decode(split[j].split("file:")[1].trim().replace("+", "%2B"), "UTF-8")));
                            }
                            else {
                                final File file = new File(split[j]);
                                if (file.exists()) {
                                    list.add(file);
                                }
                            }
                        }
                    }
                    // An empty result falls through to the next flavor, as does any exception in
                    // this branch.
                    if (list.isEmpty()) {
                        continue;
                    }
                    this.uploadFiles(list);
                    return;
                }
                catch (Exception ex) {}
            }
        }
    }
    
    public final void uploadFiles(final List list) {
        // The total and the count are recomputed for each drop, and the size limit is checked
        // before any thread starts.
        this.totalSize = 0L;
        this.fileCount = 0;
        final Iterator<File> iterator = list.iterator();
        while (iterator.hasNext()) {
            this.addFileSize(iterator.next());
        }
        // Example: with the default 524288 limit, a 600,000-byte drop is refused before any
        // uploader is built.
        if (this.maxUploadSize != 0L && this.totalSize > this.maxUploadSize) {
            JOptionPane.showMessageDialog(this.scrollPane, "Maximum upload size exceeded", "Upload Failed", JOptionPane.PLAIN_MESSAGE);
            return;
        }
        final FileUploader uploader = this.createUploadTask();
        // No url, or no uploader class for it: nothing to upload with.
        if (uploader == null) {
            return;
        }
        new Thread() {
            public final void run() {
                // Each upload gets its own progress dialog, created on its own thread.
                final ProgressDialog session = new ProgressDialog();
                session.setTotalBytes(UploadDropTarget.this.totalSize);
                session.ensureVisible(2);
                session.fileCount = UploadDropTarget.this.fileCount;
                uploader.setSession(session);
                // The HTTP uploader needs the first file to write its form header before the file
                // list is sent.
                if (uploader instanceof HttpUploader) {
                    ((HttpUploader)uploader).writeFormHeader((File)list.get(0));
                }
                uploader.setFileList(list);
            }
        }.start();
    }
    
    /**
     * Adds each regular file's length to totalSize and counts it in fileCount, walking folders
     * depth-first.
     */
    public final void addFileSize(final File file) {
        if (file.isDirectory()) {
            // Directories are walked recursively, and "." and ".." are skipped so the walk never
            // loops on itself. A folder that can't be read lists as null and adds nothing.
            if (file.getName().equals(".") || file.getName().equals("..")) {
                return;
            }
            final File[] listFiles = file.listFiles();
            for (int i = 0; listFiles != null && i < listFiles.length; ++i) {
                if (listFiles[i].isDirectory()) {
                    this.addFileSize(listFiles[i]);
                }
                else {
                    ++this.fileCount;
                    this.totalSize += listFiles[i].length();
                }
            }
        }
        else {
            ++this.fileCount;
            this.totalSize += file.length();
        }
    }
    
    public final String getResponseProperty(final String key) {
        // No properties set means every lookup, jsnotify included, returns null.
        if (this.responseProperties == null) {
            return null;
        }
        return this.responseProperties.getProperty(key);
    }
    
    /** Picks the uploader implementation by protocol and edition and configures it. */
    public final FileUploader createUploadTask() {
        FileUploader fileUploader = null;
        // A url set directly takes priority over the applet's url parameter.
        if (this.applet != null && this.uploadUrl == null) {
            this.uploadUrl = this.applet.getUrlParameter();
        }
        try {
            // A null uploadUrl throws here and the exception is swallowed, so the method returns
            // null.
            if (this.uploadUrl.startsWith("ftp://")) {
                if (this.uploadType == 0) {
                    fileUploader = (FileUploader)Class.forName("unnamed.UploadWorker").newInstance();
                }
                else {
                    fileUploader = (FileUploader)Class.forName("com.sylaza.dnd.FTPPosterPlus").newInstance();
                }
            }
            else if (this.uploadType == 0) {
                fileUploader = (FileUploader)Class.forName("unnamed.HttpUploader").newInstance();
            }
            else {
                fileUploader = (FileUploader)Class.forName("com.sylaza.dnd.PosterPlus").newInstance();
            }
            // Settings are assigned once at build time, so later changes to these fields do not
            // reach an uploader that already exists.
            fileUploader.styleSheet = this.styleSheet;
            fileUploader.ftpMode = this.ftpMode;
            fileUploader.fullPath = this.fullPath;
            fileUploader.unixSeparators = this.unixSeparators;
            fileUploader.urlEncodeNames = this.urlEncodeNames;
            fileUploader.parentComponent = this.scrollPane;
            fileUploader.basePath = this.basePath;
            fileUploader.authorization = this.authorization;
            fileUploader.uploadUrl = this.uploadUrl;
            // Registers this drop target as the uploader's listener.
            fileUploader.addListener(this);
        }
        catch (Exception ex) {}
        return fileUploader;
    }
}
