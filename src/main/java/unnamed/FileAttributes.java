/*
 * Turns an ls-style permission string into Unix mode bits and a symbolic-link flag.
 */
package unnamed;

/**
 * Holds common fields found in file attributes.
 */

public final class FileAttributes
{
	public long size;
	public int mode;
	public boolean symbolicLink;

	/**
	 * Needs at least ten characters and ORs into the current mode; from zero, -rwxr-xr-- gives
	 * owner 7, shifted to 56, group 5 to 61, shifted to 488, other 4 to 492, octal 754.
	 */
	public final boolean parsePermissions(final String perms)
	{
		char type = perms.charAt(0);
		symbolicLink = type=='l';
		mode = (perms.charAt(1)=='r') ? mode|4 : mode;
		mode = (perms.charAt(2)=='w') ? mode|2 : mode;
		mode = (perms.charAt(3)=='x') ? mode|1 : mode;
		mode <<= 3;
		mode = (perms.charAt(4)=='r') ? mode|4 : mode;
		mode = (perms.charAt(5)=='w') ? mode|2 : mode;
		mode = (perms.charAt(6)=='x') ? mode|1 : mode;
		mode <<= 3;
		mode = (perms.charAt(7)=='r') ? mode|4 : mode;
		mode = (perms.charAt(8)=='w') ? mode|2 : mode;
		mode = (perms.charAt(9)=='x') ? mode|1 : mode;
		return true;
	}
}
