package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parses a line of a Windows-style FTP directory listing.
 */
public final class WindowsListEntry extends ListEntry {
    
    public WindowsListEntry ()  {  }

    /**
     * Fields are read by fixed column, so a line shorter than 39 characters throws
     * StringIndexOutOfBoundsException here rather than returning an empty entry.
     */
    public WindowsListEntry (String listInfo) {
        // Parse out the following information:
        //
        //  Size  - Characters 30 to 39, unless the entry is a <DIR>
        //  Date  - Characters 0 to 9 and 10 to 17
        //  Name  - Everything from character 39 on
        String sizeStr = null, name = null;
        
        info = new FileAttributes();
        
        // Attempt to parse out the file's size
        if (!listInfo.substring (24, 29).equals ("<DIR>")) {
            sizeStr = listInfo.substring (30, 39);
            if (sizeStr == null)
                sizeStr = "0";
            
            try {
                info.size = Long.parseLong (sizeStr.trim());
            }
            catch (Exception e) {
                // Returning leaves name null, so ListEntry.parse then retries the line with
                // FtpListEntry.
                return;
            }
        }
        
        // Attempt to parse out the date
        
            // Join the date and time parts.
            String dateString = new StringBuffer()
                .append(listInfo.substring(0, 9))
                .append(listInfo.substring(10, 17))
                .toString();
            
            SimpleDateFormat sdf = new SimpleDateFormat("MM-DD-yyHH:mm");
            Date d = null;
            try {
                d = sdf.parse(dateString);
            } catch (ParseException pe) {
            }
            
        // The name runs from column 39 to the end of the line, so names that contain spaces are
        // kept whole.
        name = listInfo.substring (39, listInfo.length());
        
        if (name != null)
            this.name = name;
        else
            return;
    }
}
