/*
 * Parses one Unix-style directory listing line into a name and file attributes.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Represents a directory entry on an FTP server.
 */

public final class FtpListEntry extends ListEntry
{
	public FtpListEntry()
	{
	}

	public FtpListEntry(String listEntry)
	{
		// Splitting on single spaces leaves empty tokens for runs of spaces; they are skipped when
		// counting fields but still count toward the length check, and a line with fewer than
		// eight tokens leaves name null.
		String parsed[] = listEntry.split(" ");
		Date date;
		String dateString="";
		Calendar calendar = Calendar.getInstance();
		if (parsed.length < 8)
		{
			name = null;
			return;
		}
		int field = 0;
		for (int i=0; i<parsed.length; ++i)
		{
			if (parsed[i].trim().equals(""))
				continue;

			switch (field)
			{
				case 0 : //permissions
					info = new FileAttributes();
					info.parsePermissions(parsed[i]);
					break;
				case 1 : // number of links
					try
					{
						Integer.parseInt(parsed[i]);
					}
					catch (NumberFormatException e)
					{
					}
					break;
				case 2: // uid
					try
					{
						Integer.parseInt(parsed[i]);
					}
					catch (NumberFormatException e)
					{
					}
					break;
				case 3: // gid
					try
					{
						Integer.parseInt(parsed[i]);
					}
					catch (NumberFormatException e)
					{
					}
					break;
				case 4: // size
					// A non-numeric size throws NumberFormatException out of the constructor.
					info.size = Long.parseLong(parsed[i]);
					break;
				// No break: the month falls into the day case, so both are added to dateString
				// with a trailing space before the time or year.
				case 5: // month, appended together with the day below
					{
						String dayMonth = parsed[i];
						String yearTime = parsed[i+2];
						if (yearTime.indexOf(":")==-1)
						{
						}
						else
						{
						}
					}
				case 6: // day
					dateString+=parsed[i]+" ";
					break;
				case 7: // time or year
					dateString+=parsed[i];
					try
					{
						// A colon means a time of day with no year, so the current year is
						// prepended to match the pattern.
						if (parsed[i].indexOf(":") !=-1)
						{
							SimpleDateFormat df = new SimpleDateFormat("yyyy MMM dd HH:mm");
							dateString = calendar.get(Calendar.YEAR) + " "+dateString;
							date = df.parse(dateString);
						}
						else
						{
							SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy");
							date = df.parse(dateString);
						}
					}
					catch (Exception e)
					{
						System.err.println("unparsable data for "+listEntry);
					}
					break;
				// The first name token sets name, and the next non-empty token triggers case 9,
				// which appends every remaining token, empty ones included, so runs of spaces
				// inside the name are kept.
				case 8: // fallthru
				case 9:
					if (field == 8)
						name = parsed[i] == null ? "" : parsed[i];
					else
					{
						if (i>8)
						{
							while (i<parsed.length)
							{
								// For a symbolic link the name stops at the arrow; i steps past
								// it, and the for loop's increment then skips the target.
								if (info.symbolicLink && parsed[i].trim().equals("->"))
								{
									i++;
									break;
								}
								else
								{
									name+=(" "+parsed[i++]);
								}
							}
						}
					}
				default :
					break;
			}
			field++;
		}
		name = name.trim();
	}

}
