/*
 * Base for a progress window shown during a transfer. The constructor builds the frame, progress
 * bar, status label and Cancel button. updateProgress moves the bar as bytes are reported and
 * returns running, the flag a transfer polls to decide whether to go on. The Cancel button and
 * closing the window both go through setDialogVisible. It either hides the frame or, when
 * showResultOnClose is set, turns the window into a final Completed or Cancelled status with an
 * Exit button.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public abstract class ProgressDialog2 implements TransferListener
{
    public JFrame frame;
    public boolean download;
    public long elapsedTime;
    public long remainingTime;
    public long bytesPerSecond;
    public long startTime;
    public boolean keepHidden;
    public String totalSizeText;
    public long totalBytes;
    public long bytesDone;
    public long fileCount;
    public long filesDone;
    public boolean showResultOnClose;
    public boolean cancelled;
    public boolean userAborted;
    public JButton cancelButton;
    /**
     * Volatile because the button handler clears it on the event thread while the transfer reads
     * it on another thread.
     */
    public volatile boolean running;
    /**
     * Set to GMT in the constructor, so a millisecond duration prints as hours, minutes and
     * seconds with no zone offset.
     */
    public SimpleDateFormat timeFormat;
    public JProgressBar progressBar;
    public JLabel statusLabel;
    public JPanel panel;
    public TransferListener listener;

    public ProgressDialog2() {
        this.download = false;
        this.totalSizeText = "";
        this.showResultOnClose = false;
        this.cancelled = false;
        this.userAborted = false;
        this.cancelButton = new JButton();
        this.running = true;
        this.timeFormat = new SimpleDateFormat("HH:mm:ss");
        this.progressBar = new JProgressBar();
        this.statusLabel = new JLabel("Gathering data ...");
        this.panel = new JPanel();
        this.frame = new JFrame();
        this.frame.setResizable(false);
        // The window listener below decides whether closing does anything.
        this.frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.cancelButton.setText("Cancel");
        this.cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent actionEvent) {
                ProgressDialog2.this.handleCancel(actionEvent);
            }
        });
        this.frame.addWindowListener(new WindowAdapter() {
            public final void windowClosing(final WindowEvent windowEvent) {
                // Closing the window only takes effect once the transfer has stopped
                if (!ProgressDialog2.this.running) {
                    ProgressDialog2.this.cancelled = true;
                    ProgressDialog2.this.setDialogVisible(false);
                }
            }
        });
        this.progressBar.setMaximumSize(new Dimension(200, 25));
        this.progressBar.setMinimumSize(new Dimension(200, 25));
        this.progressBar.setPreferredSize(new Dimension(200, 25));
        this.progressBar.setStringPainted(true);
        // The bar counts in tenths of a percent, 1000 steps for the whole transfer.
        this.progressBar.setMaximum(1000);
    }
    
    public final void handleCancel(final ActionEvent actionEvent) {
        this.running = false;
        this.userAborted = true;
        // Exit exists only after showFinalStatus. Marking cancelled makes the following call hide
        // the frame instead of showing the final status again.
        if (actionEvent.getActionCommand().equals("Exit")) {
            this.cancelled = true;
        }
        this.setDialogVisible(false);
    }
    
    public boolean updateProgress(final long bytesDone) {
        this.bytesDone = bytesDone;
        if (this.totalBytes > 0L) {
            final int barValue;
            // Example: 250 of 1000 bytes gives 250 * 1000 / 1000 = 250, a quarter of the bar. A
            // result of 0 leaves the bar alone, and a totalBytes of 0 skips the division.
            if ((barValue = (int)(bytesDone * 1000L / this.totalBytes)) > 0) {
                this.progressBar.setValue(barValue);
            }
        }
        // The caller stops sending when this returns false.
        return this.running;
    }
    
    public final String formatSize(final long bytes) {
        // Megabytes are decimal and kilobytes binary. 20,000,000 prints 20MB, 5,000,000 prints
        // 4882KB, and 102,400 prints 102400 bytes.
        if (bytes > 10000000L) {
            return new StringBuffer().append(Long.toString(bytes / 1000000L)).append("MB").toString();
        }
        if (bytes > 102400L) {
            return new StringBuffer().append(Long.toString(bytes / 1024L)).append("KB").toString();
        }
        return new StringBuffer().append(Long.toString(bytes)).append(" bytes").toString();
    }
    
    public final boolean isFrameVisible() {
        return this.frame != null && this.frame.isVisible();
    }
    
    public final void setDialogVisible(final boolean visible) {
        if (visible) {
            if (!this.keepHidden) {
                this.frame.setVisible(visible);
            }
            // Showing the window resets the clock and the cancelled flag, and puts the button back
            // to its cancel action.
            this.startTime = System.currentTimeMillis();
            this.cancelled = false;
            this.cancelButton.setActionCommand("cancel");
        }
        else if (this.showResultOnClose && !this.cancelled) {
            this.showFinalStatus();
        }
        else {
            this.frame.setVisible(visible);
        }
    }
    
    public void showFinalStatus() {
        final StringBuffer sb = new StringBuffer().append(this.download ? "Download " : "Upload ");
        // If running is still true, nobody cancelled, so the bar is filled to its end. The label
        // ends as, for example, Upload Completed.
        if (this.running) {
            this.updateProgress(this.totalBytes);
            sb.append("Completed");
            this.statusLabel.setText("Completed");
        }
        else {
            sb.append("Cancelled");
            this.statusLabel.setText("Cancelled");
        }
        this.statusLabel.setText(sb.toString());
        this.cancelButton.setText(" Exit ");
        this.cancelButton.setActionCommand("Exit");
    }
    
    /**
     * Strings of length maxLength or more become the first 14 and last 14 characters around "...",
     * e.g. a 40-character name becomes 31 characters.
     */
    public final String abbreviate(final String text, final int maxLength) {
        // Precondition: text that reaches the cut must have at least 14 characters, so a maxLength
        // below 14 combined with a short text throws.
        if (text.length() < maxLength) {
            return text;
        }
        final StringBuffer sb = new StringBuffer().append(text.substring(0, 14));
        sb.append("...");
        sb.append(text.substring(text.length() - 14, text.length()));
        return sb.toString();
    }
    
    public final void setListener(final TransferListener listener) {
        this.listener = listener;
    }
    
    public void ensureVisible(final int direction) {
        // Showing only when hidden keeps repeated calls from resetting startTime.
        if (!this.isFrameVisible()) {
            this.setDialogVisible(true);
        }
    }
}
