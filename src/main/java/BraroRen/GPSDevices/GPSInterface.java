package BraroRen.GPSDevices;

import BraroRen.Position;
import BraroRen.Positions;
import BraroRen.WayPointsInterface;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Menu;
import java.util.Hashtable;

/**
 * GPSInterface base class.  Both public static methods and abstract methods
 *                           constitute the interface
 */
public abstract class GPSInterface
{
   /**
    * Used with & to read a signed byte as 0-255, e.g. (byte)0xF0 gives 240.
    */
   static final int byteMask = 0xff;  // mask for signed bytes
   /**
    * Static, so setDebug on any instance changes it for every interface.
    */
   public static boolean debug = false;
   String productData = "";
   String owner="";

   public WayPointsInterface wpif;

   /**
    * abortTransfer only sets this; this class never clears it.
    */
   public boolean abortXfer=false;  // Flag to abort upload/download


   /**
    * Timeout in milliseconds
    */
   public int timeOutms = 1000;

   /**
    *  Set the timeout in milliseconds that reads wait on
    */
   public void setTimeOut(int ms) { timeOutms = ms;}

   /**
    *  Set owner of this connection to GPS
    */
   public void setOwner(String owner) { this.owner = owner;}

   /**
    *  Get owner of this GPS connection
    */
   public String getOwner() { return owner;  }

   /**
    * abortTransfer - set abortXfer
    */
   public void abortTransfer()
   {
       abortXfer = true;
   }

   /**
    *  Set the interface for writing to the log
    */
   public void setInterface(WayPointsInterface wpif) { this.wpif = wpif;  }

    // kludges to get a wait cursor.  The GPS takes long enough to warrant this
    final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    protected final Cursor[] setWaitCursor(Frame f) {
        Component[] cmpts = f.getComponents();
        // Slot 0 holds the frame's own cursor, and slot i holds the cursor of component i-1.
        Cursor[] csrs = new Cursor[cmpts.length+1];  // set up space to save cursors
        csrs[0] = f.getCursor();  // save cursor of main component
        for (int i=1; i < csrs.length; i++) {
            csrs[i] = cmpts[i-1].getCursor();  // save cursors to restore
            cmpts[i-1].setCursor(waitCursor);  //  make it a wait cursor
        }
        f.setCursor(waitCursor);  // Wait cursor for this object
        return csrs;    // return cursors to allow restoration
    }

    /** restore main cursor and those of components within it */
    protected final void resetCursor(Frame f, Cursor[] crsrs) {
         // This relies on the frame having the same components, in the same order, as when
         // setWaitCursor saved them.
         f.setCursor(crsrs[0]);   // restore cursor for main component
        Component[] cmpts = f.getComponents();
        for (int i=1; i < crsrs.length; i++) {
            cmpts[i-1].setCursor(crsrs[i]);  // restore cursors
        }
    }

   /* ****************************
    * Abstracts to be overridden *
    * ****************************/

   /**
    *  openGPS - Establish connection with GPS
    */
   abstract public void openGPS(Frame callingFrame, String GPSObjName, String GPSOptions) throws SerialCommException;

   /**
    * addMenu - Add the appropriate menu to the menubar
    * this method should be overridden if GPS wants a menu
    */
   public Menu addMenu()
   {
      // null means this GPS adds no menu.
      return null;
   }

   /**
    * closeGPS - Close the connection with the GPS
    */
   abstract public void closeGPS();


   /**
    *  downLoadRtes - Read the Route Data from the GPS
    */
   abstract public Hashtable downLoadRtes(Frame callingFrame) throws SerialCommException, TransferAbortedException;

   /**
    * downLoadWpts - read way points
    */
   abstract public Positions downLoadWpts(Frame callingFrame) throws SerialCommException, TransferAbortedException;

   /**
    * upLoadRte - send one new route to GPS
    */
   abstract public void upLoadRte(Frame callingFrame, Positions wkPos, String rteNm) throws SerialCommException, TransferAbortedException;

   /**
    * upLoadWpts - send  way points
    */
   abstract public void upLoadWpts(Frame callingFrame, Positions wkPos) throws SerialCommException, TransferAbortedException;

   /**
    * writeTrackLog - write way point list to Tracklog
    */
   abstract public void writeTrackLog(Frame callingFrame, Positions wkPos) throws SerialCommException, TransferAbortedException;

   /**
    *  readTrackLog - read the Track Log from the GPS
    */
   abstract public Positions readTrackLog(Frame callingFrame) throws SerialCommException, TransferAbortedException;

  /**
   * checkWpts - check Waypoint data for this GPS, leaving values in wpts set as needed to
   *             be valid for writing to GPS
   */
  public  boolean checkWpts(Positions wkPos, Frame callingFrame) throws InvalidDataException
  {
      // Default accepts any data unchanged; subclasses override to validate.
      return true;     // valid data
  }

 /**
  * checkRoute - check if valid data for a route to this GPSDevice
  */
  public boolean checkRoute(String rtNm, Positions rtePos, Frame callingFrame) throws InvalidDataException
  {
      // Default accepts any route.
      return true;
  }

  /**
   * getARouteNm - get a route name to build to
   */
  abstract public String getARouteNm(Frame callingFrame);

  /**
   * getMaxWPperRoute - get max waypoints per route
   */
  abstract public int getMaxWPperRoute();

  /* **********************************************
   * Defaults for methods with default behaviour  *
   **************************************** *******/

  /**
   * buildGPSName  - Convert Semantic Name to GPS-acceptible name
   *                 Defaults to 6 character UPPER case id.
   */
   public String buildGPSName(String semName)
   {
       // Prints to standard output on every call.
       System.out.println("GPSInterface.buildGPSName for "+semName);
       // Keeps at most the first 6 characters, upper-cased, e.g. "Harbour Light" becomes "HARBOU".
       if(semName.length() > 6)
          return(semName.substring(0,6).toUpperCase());
       else
          return (semName.toUpperCase());
   }

   /**
    * ckValidName - check if a character string can be a valid GPS wpt or route name
    */
   public boolean ckValidName(String nm)
   {
       // Accepts only upper-case letters, digits and '-'; a space or a lower-case letter fails.
       // Letters without case pass, and an empty name passes.
       char[] nmch = nm.toCharArray();  // get name as character array
       for(int i=0; i < nmch.length; i++)
       {
           if(!Character.isLetterOrDigit(nmch[i]) &&
               nmch[i] != '-')
                 return false;
           else if(Character.isLowerCase(nmch[i]))  // lower case check last
                 return false;
       }
       return true;   // must be a valid name
   }

   /**
    * checkPositions - log new positions that match a GPS position under a different GPS name
    */
   public void checkPositions(Positions gpsPos, Positions newPos)
   {
       // Compares every new position with every GPS position and only logs; neither list is
       // changed. Matches that share a GPS name are not reported.
       for(int i=0; i < newPos.size(); i++)
       {
           Position newP = (Position) newPos.get(i);
           String newNm = newP.getGPSName();
           for(int j=0; j < gpsPos.size(); j++)
           {
               Position gpsP = (Position) gpsPos.get(j);
               String gpsNm = gpsP.getGPSName();
               if(newP.samePosition(gpsP) && !newNm.equals(gpsNm))
                   appendLogNL(" >>>Matching positions for new: "+newNm+" and  GPS: "+gpsNm);
           }
       }
   }


  /**
   * setProductData - set the product data
   */
  public void setProductData(String productData)
  { this.productData = productData; }

  /**
   *  getProductData - get the product data
   */
  public String getProductData()
  { return productData; }


   /* **************************************
    *  Generic utilities for the interface *
    * *************************************/

   /**
    * setDebug()
    * param flag is true to enable debug output
    */
    public void setDebug(boolean flag)  // Turn on debugging output
    {
      // Sets the shared static flag, not a per-instance one.
      debug = flag;
    }

  /**
   * appendLogNL
   * append line to log with NL
   */
   public void appendLogNL(String line)
   {
       // Requires setInterface first; a null wpif throws NullPointerException.
       wpif.logMsg(line+'\n');
   }

  /* *******************************
   * Common functions needed Java  *
   ***************************** **/

   static String blanks = "                                                                                                      ";

  /**
   * loadIntLSB
   * load a 16-bit unsigned integer from LSB byte array
   */
  static public final int loadIntLSB(byte[] bytes, int offset)
   {  // route data comes in LSB form
       // Two bytes, low byte first: {0x34,0x12} gives 0x1234 = 4660. The result is always 0-65535.
       return (byteMask & bytes[offset]) |
                      (byteMask & bytes[offset+1]) << 8;
   }

  /**
   * loadLongLSB
   * load a 32-bit integer from LSB byte array as a long value
   */
  static public final long loadLongLSB(byte[] bytes, int offset)
   {  // route data comes in LSB form
       // The low three bytes are masked but the top byte is not, so its sign extends: {0,0,0,0x80}
       // gives -2147483648, not 2147483648.
       return (long) (byteMask & bytes[offset]) |
                      (byteMask & bytes[offset+1]) << 8 |
                      (byteMask & bytes[offset+2]) << 16 |
                      bytes[offset+3] << 24;          // allow sign here
   }

   /**
    * storIntLSB
    * store an integer in an LSB byte array
    */
   public static final byte[] storIntLSB(byte[] gmsg, int offset, int value)
   {
       // Writes the low 16 bits, low byte first; higher bits are dropped, e.g. 0x12345 stores
       // 0x45, 0x23. The same array is returned.
       gmsg[offset++] = (byte) (value & 0xff);
       gmsg[offset++] = (byte) ((value >> 8) & 0xff);
       return gmsg;
   }

   /**
    * storIntLSB
    * store an long integer in an LSB byte array
    */
   public static final byte[] storIntLSB(byte[] gmsg, int offset, long value)
   {
       // Four bytes, low byte first; bits above 31 are dropped. Pairs with loadLongLSB, so -1
       // stored as FF FF FF FF loads back as -1.
       gmsg[offset++] = (byte) (value & 0xFF);
       gmsg[offset++] = (byte) ((value >> 8) & 0xFF);
       gmsg[offset++] = (byte) ((value >> 16) & 0xFF);
       gmsg[offset++] = (byte) ((value >> 24) & 0xFF);
       return gmsg;
   }


   /**
    * Get a name from array of bytes starting at offset,
    * ending in null terminator or end of array
    */
    static public final String getNTString(byte[] bytes, int offset)
    {
        // An offset at or past the end gives an empty string. With no zero byte the string runs to
        // the array end. Bytes are decoded with the platform default charset.
        if(offset >= bytes.length)
            return "";
        int start=offset;
        while( offset < bytes.length && bytes[offset] != 0) ++offset;
        return new String(bytes, start, (offset-start));
    }

   /**
    * Check string for null characters, replace with blanks
    */

   static public final String ckNoNulls(String s)
   {
       char zero = 0;

       // Replaces every NUL with a space, e.g. "AB\0" becomes "AB "; a string without NUL is
       // returned as is.
       if(s.indexOf(zero) >= 0)  // check if zero in string
            return s.replace(zero, ' ');
       else
            return s;
   }

   static public final byte[] toNTString(String s)
   {
         // The appended space reserves the terminator slot, so the result is one byte longer than
         // the encoded string.
         byte[] bytes = (s +" ").getBytes(); // allocate buffer
         bytes[bytes.length-1] = 0; // make null terminated string
         return bytes;
   }

   static public final byte[] toNTString(String s, int maxLen)
   {
         // Pads with blanks, cuts to maxLen+1 characters, then zeroes the last byte: "AB" with
         // maxLen 6 gives "AB" plus 4 blanks plus 0, 7 bytes. Longer strings are cut to maxLen; a
         // maxLen past the padding throws StringIndexOutOfBoundsException.
         byte[] bytes = (s + blanks).substring(0,maxLen+1).getBytes();
         bytes[bytes.length-1] = 0;
         return bytes;
   }

   /**
    * storString(String str, byte[] bytes, int offset, int strEnd)
    * load the first strEnd bytes of str into bytes[] starting at offset,
    * padding with blanks if str is shorter
    * return bytes
    */
    static public final byte[] storString(String str,
                                          byte[] bytes,
                                          int offset,
                                          int strEnd)
    {
          // Copies exactly strEnd bytes, truncating or blank-padding str, with no terminator;
          // bytes must hold offset+strEnd.
          String buf = str + blanks;
          byte[] strBytes = buf.getBytes();
          for(int i = 0; i < strEnd; i++)
            bytes[offset+i] =  strBytes[i];
          return bytes;
    }

   // handy utilities
   static char[] hexValue = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

   public static String showBytes(byte[] bytes)
   {   // get hex value of bytes
     // Two hex digits per byte plus a space after every fourth byte, e.g. {1,2,3,4,5} gives
     // "01020304 05", 11 characters.
     StringBuffer obuf = new StringBuffer(bytes.length*2 + (bytes.length/4));
     obuf.setLength(bytes.length*2 + (bytes.length/4));
     int j = 0;
     try{
       for( int i = 0;  i < bytes.length; i++)
       {
           int b = bytes[i] & byteMask;  // get unsigned value of byte
           obuf.setCharAt(j++, hexValue[b>>4]);
           obuf.setCharAt(j++, hexValue[b & 0x0F]);
           if(i%4 == 3) obuf.setCharAt(j++,' ');
       }
     } catch(Exception ex)
     {System.err.println("showBytes() Error "+ex+"\n j="+j+" "+obuf.length());}

       return obuf.toString();
   }

}
