package unnamed;

public class ListEntry {
    
    public FileAttributes info;
    public String name;
    
    private static boolean windowsListing = false;
    
    /**
     * Returns null when no name can be parsed, including the leading "total" line of Unix
     * listings. In Windows mode, a line that yields no name is retried as an FtpListEntry.
     */
    public static final ListEntry parse (String line) {
        
        ListEntry entry = null;
        
        if (windowsListing) {
            entry = new WindowsListEntry (line);
            if (entry.name == null)  {
                try {
                    entry = new FtpListEntry (line);
                }
                catch (Exception e) {
                    return null;
                }
            }
        }
        else {
            // The LIST shouldn't start with the word total.
            if (!line.startsWith ("total"))
                entry = new FtpListEntry (line);
        }
        
        if (entry == null || entry.name == null) {
            return null;
        }
        
        return entry;
    }

    /**
     * The flag is static, so every later parse call uses the mode set here.
     */
    public static final void setSystemType (String sys) {
        if (sys.indexOf ("MS") != -1 || sys.indexOf ("Windows") != -1)
            windowsListing = true;
        else
            windowsListing = false;
    }
}
