package SyviVel;

import java.io.File;
import java.util.Properties;

/**
 * Deal with MSDos filename constraints.
 */

public class MSDosFilename 
{
  /** 
   * Characters used to create 1..n characters to get unique filename
   */
  public static final String Tilde = "~";
  static final boolean debug = false;
  
  private MSDosFilename()
  {
  }

  /**
   * If the indicated file exists and is different from the
   * name that one is really trying to use, try appending 
   * character sequences to the indicated file name to see if
   * it corresponds to the actual file name.  Used before saving
   * so do not overwrite someone else's data file, and also 
   * since MSDos truncates filenames to 8 characters, when loading 
   * need to be sure to find the associated data file.
   */
  public static String getExtendedName(String fwp) 
  {
    String dir = "";
    
    // A separator at index 0 is not split off, so a root-level name keeps it in fwp.
    int whereSlash = fwp.lastIndexOf(File.separator);
    if (whereSlash > 0) {
      dir = fwp.substring(0, whereSlash+1);
      fwp = fwp.substring(whereSlash+1);
    } 

    int dotAt = fwp.indexOf('.');
    int tildeAt = fwp.indexOf(Tilde);
    // Without a tilde, the prefix to compare runs up to the first dot, or is the whole name
    // when there is no dot either.
    if (tildeAt < 0)
      tildeAt = dotAt < 0 ? fwp.length() : dotAt;
    String upper8Name =  fwp.substring(0,tildeAt);
    String fileExt = fwp.substring(dotAt+1);
    File fil = new File(dir + fwp);
    // A name that does not exist is returned unchanged.
    if (!fil.exists()) {
      return dir + fwp;
    }
    String fl[] = null;

    // Lists the file's own directory, or the working directory when the path has no parent.
    if (fil.getParent() != null)
      fl = new File(fil.getParent()).list();
    else {
      Properties p = System.getProperties();
      fl = new File(p.getProperty("user.dir")).list();
    }
    // Returns the first entry whose first tildeAt characters, uppercased, equal the prefix and
    // whose size and modification time match the given file.
    for (int i = 0; i < fl.length; i++) {
      if (fl[i].length() > tildeAt && 
	  fl[i].substring(0,tildeAt).toUpperCase().equals(upper8Name)) {
	File fef = new File(dir + fl[i]);
	if (fef.isFile() && fef.lastModified() == fil.lastModified() &&
	    fef.length() == fil.length()) {
	  return dir + fl[i];
	}
      }
    }
    return dir + fwp;
  }
}
