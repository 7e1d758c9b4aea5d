/*
 * Extends an inherited transfer progress dialog with a grid of labels for direction, current file,
 * bytes done, elapsed time and time left. A transfer drives it in order: setTotalBytes caches the
 * formatted total, and ensureVisible picks upload or download wording before the superclass shows
 * it. fileStarted bumps the file counter, and updateProgress recomputes rate and remaining time
 * from the inherited counters after each chunk. showFinalStatus swaps the time-left row for a file
 * count.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Adds file status reporting to a File Transfer progress indicator.
 */

public final class ProgressDialog extends ProgressDialog2
{
	/**
	 * Grid shared by every label below; buildLayout places them in rows 0 to 3 plus the button
	 * row.
	 */
	public GridBagLayout layout = new GridBagLayout();
	public JLabel directionLabel = new JLabel();
	public JLabel timeElapsedValue = new JLabel();
	public JLabel timeLeftValue = new JLabel();
	public JLabel sizeLabel = new JLabel();
	public JLabel timeLeftLabel = new JLabel();
	public JLabel statusCaptionLabel = new JLabel();
	public JLabel timeElapsedLabel = new JLabel();
	public JPanel buttonPanel = new JPanel();

	public ProgressDialog()
	{
		// The layout is built once, at construction, adding the labels to the inherited panel and
		// the panel to the inherited frame.
		buildLayout();
	}

	/**
	 * filesDone counts the files started and fileCount is shown as their total, e.g.
	 * "report.pdf (3 of 10)". The name is abbreviated to 31 characters.
	 */
	public final void updateFileStatus(String fileName, String status)
	{
		// Incremented before formatting, so the first file reads 1 of fileCount.
		filesDone++;
		StringBuffer sb = new StringBuffer();
		// abbreviate and fileCount are inherited; statusLabel sits in row 0 next to the direction
		// label.
		sb.append(abbreviate(fileName, 31));
		sb.append(" (");
		sb.append(filesDone);
		sb.append(" of ");
		sb.append(fileCount);
		sb.append(")");
		statusLabel.setText(sb.toString());
	}

    /**
     * Any direction other than 1 is treated as an upload; the title and label are set before the
     * superclass call runs.
     */
    public final void ensureVisible(int direction)
    {
        // 1 means a download
        if (direction==1)
        {
			download = true;
			frame.setTitle("Download in Progress");
			directionLabel.setText("Download:");
        }
		else
		{
			frame.setTitle("Upload in Progress");
			directionLabel.setText("Upload:");
        }
        super.ensureVisible(direction);
    }

    public final void fileStarted(File file, String status)
    {
		updateFileStatus(file.getName(), status);
    }

    /**
     * elapsedTime is the elapsed time in ms, bytesPerSecond the rate in bytes/s, and remainingTime
     * the remaining time in ms. Example: 2,000,000 of 10,000,000 bytes in 4000 ms gives 500,000 B/s
     * and 16,000 ms left. A zero rate shows 0 time left, and a negative remaining time is shown as
     * 0.
     */
    public final boolean updateProgress(long chunk)
    {
        // The superclass call runs first; the value returned at the end is the inherited running
        // flag.
        super.updateProgress(chunk);
		elapsedTime = System.currentTimeMillis()-startTime;
		// Elapsed time is in ms, so the factor 1000 yields bytes per second; the integer division
		// truncates.
		bytesPerSecond = (bytesDone*1000)/elapsedTime;
		if (bytesPerSecond > 0)
			remainingTime = ((totalBytes-bytesDone)*1000)/bytesPerSecond;
		else
			remainingTime = 0;

		timeElapsedValue.setText(timeFormat.format(new Date(elapsedTime)));
		StringBuffer sb = new StringBuffer();
		sb.append(timeFormat.format(new Date(remainingTime<0?0:remainingTime)));
		sb.append(" ( at ");
		sb.append(formatSize(bytesPerSecond));
		sb.append("/s )");
		timeLeftValue.setText(sb.toString());
		// totalSizeText holds the formatted total from setTotalBytes, with a trailing space.
		sizeLabel.setText(formatSize(bytesDone)+" of "+totalSizeText);
        return running;
    }

	public final void buildLayout()
	{
		panel.setLayout(layout);
		// 340 by 150 caps and sets the panel size; the frame is sized at 375 by 161 at the end.
		Dimension size = new Dimension(340,150);
		panel.setMaximumSize(size);
		panel.setPreferredSize(size);
		directionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		directionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
		statusLabel.setPreferredSize(new Dimension(125, statusLabel.getHeight()));
		sizeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		sizeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		timeElapsedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		timeElapsedLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		timeElapsedLabel.setText("Time Elapsed:");
		timeLeftLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		timeLeftLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		timeLeftLabel.setText("Time Left:");
		timeElapsedValue.setHorizontalAlignment(SwingConstants.LEFT);
		timeElapsedValue.setHorizontalTextPosition(SwingConstants.LEFT);
		timeLeftValue.setHorizontalAlignment(SwingConstants.LEFT);
		timeLeftValue.setHorizontalTextPosition(SwingConstants.LEFT);
		statusCaptionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		statusCaptionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		statusCaptionLabel.setText("Status:");
		// Column 0 holds right-aligned captions and column 1 the values: row 0 direction and file,
		// row 1 status and size, rows 2 and 3 elapsed and left, and row 5 the progress bar with
		// the cancel button spanning both columns.
		panel.add(statusLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(4, 4, 0, 0), 0, 0));
		panel.add(directionLabel,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,  GridBagConstraints.BOTH, new Insets(4, 4, 0, 4), 0, 0));
		panel.add(sizeLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 0, 0), 0, 0));
		panel.add(buttonPanel, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		// buttonPanel keeps JPanel's default flow layout, so the bar and the cancel button sit
		// side by side.
		buttonPanel.add(progressBar, null);
		buttonPanel.add(cancelButton, null);
		buttonPanel.setOpaque(false);
		panel.add(timeElapsedLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,  GridBagConstraints.NONE, new Insets(4, 0, 0, 4), 0, 0));
		panel.add(timeLeftLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,  GridBagConstraints.NONE, new Insets(4, 0, 0, 4), 0, 0));
		panel.add(timeElapsedValue, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 0, 0), 0, 0));
		panel.add(timeLeftValue, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 0, 0), 0, 0));
		panel.add(statusCaptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0,  0.0,  GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(4, 0, 0, 4), 0, 0));
		frame.getContentPane().add(panel);
		frame.setSize(375, 161);
	}

    public final void setTotalBytes(long bytes)
    {
        this.totalBytes = bytes;
		// Formatted once per total so updateProgress does not reformat it on every chunk.
		totalSizeText = formatSize(bytes) + " ";
    }

    public final void showFinalStatus()
    {
        // The time-left caption is blanked and its value reused for the count of files started,
        // e.g. 10 File(s) Transferred.
        super.showFinalStatus();
    	timeLeftLabel.setText("");
    	timeLeftValue.setText(filesDone+" File(s) Transferred");
    }
}
