package BraroRen.GPSDevices;

import SyviVel.ChoiceOfYesOrNo;
import SyviVel.DocumentViewer.ShowDocument;
import SyviVel.ErrDialog;
import SyviVel.GetInput;
import SyviVel.MSDosFilename;
import SyviVel.SaveStdOutput;
import SyviVel.SearchFor;
import SyviVel.ShowListBox;
import SyviVel.ShowMsgBox;
import SyviVel.ShowOptions;

import BraroRen.CMAPPositionFactory;
import BraroRen.LoginRecord;
import BraroRen.MaxSeaPositionFactory;
import BraroRen.NavSoftwareInterfaces.MaxSea;
import BraroRen.NavSoftwareInterfaces.Nobeltec;
import BraroRen.NobeltecPositionFactory;
import BraroRen.Position;
import BraroRen.Positions;
import BraroRen.ShowPositions;
import BraroRen.WPFileRecs;
import BraroRen.WayPointDefs;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public final class GPSDeviceCommunicator 
     extends java.awt.Frame
  implements ActionListener, ItemListener, GPSInterface2
{
  static final String  Welcome = "Sam's GPS Communicator  Version 1.15  23 May 2004";
  private String          helpFN = "GPSCommunicator.html";
  boolean           Testing = false;
  boolean             debug = false;

  final String     PropFN = "GPSDeviceCommunicator.ini";
  Properties    ourProps;
  private boolean  createPropFile = false;

  final String ConsLogFile = "GPSDeviceCommunicator.log";
  boolean        writeCons = false;
  boolean    allowMultOpen = false;
  final String        mtString = "";
  int             timeOutms = 1000;
  int               nbrBest = 9;            // number of best track fits to find



  final String GPSBrandPNM = "GPSBrand";
  String            gpsBrand = "Garmin";


  final String SerialPortPNM = "SerialPort";
  String            serialPort = "1";
  final String[] SerialPorts = {"1","2","3","4","5","6","7","8"};

  final  String AllowUpLoadPNM= "AllowUpLoad";
  String            allowUpLoad = "No";

  final String BaudRatePNM = "BaudRate";
  String            baudRate = "9600";
  final String[] BaudRates = { "2400","4800","9600","19200","38400"};

  final String OwnerPNM = "Owner";
  String               owner = mtString;

  final String    ShowMsgsOnLogPNM = "ShowMsgsOnLog";
  String          showMsgsOnLogV = "No";

  final String TimeOutMSNM = "TimeOutMS";
  String       timeOutMSV = "1000";

  final String WPDirPNM = "WaypointsDir";
  String        wpDirV = mtString;


  MenuBar             mb = new MenuBar();
  Menu             fileM = new Menu( "File");
  MenuItem          newMI = new MenuItem("New Waypoints File...");
  MenuItem         openMI = new MenuItem("Open Waypoints File...");
  MenuItem        crtWorkMI = new MenuItem("Create Waypoints Work file");
  MenuItem        selectActWindMI = new MenuItem("Select Active window...");
  MenuItem         displayMI = new MenuItem("Display Waypoints File");
  MenuItem          saveAsMI = new MenuItem("Set Save filename...");
  MenuItem        editNotesMI= new MenuItem("Edit ReminderNotes...");
  MenuItem          exitMI = new MenuItem("Exit");


  Menu                gpsM = new Menu("GPS");
  MenuItem       openGPSMI = new MenuItem("Open GPS");
  MenuItem    displayNMEAMI= new MenuItem("Display NMEA input...");
  MenuItem    downLoadWptsMI = new MenuItem("Read Waypoints from GPS");
  MenuItem       displayWptsMI = new MenuItem("Display Waypoints");
  MenuItem      downLoadRteMI = new MenuItem("Read Routes from GPS");
  MenuItem         displayRteMI = new MenuItem("Display Route...");
  MenuItem  readTrackMI = new MenuItem("Read tracklog from GPS");
  MenuItem writeTrackMI= new MenuItem("Write tracklog to GPS");
  MenuItem        upLoadWptsMI = new MenuItem("Write Waypoints to GPS");
  MenuItem          upLoadRteMI = new MenuItem("Write Route to GPS...");
  MenuItem         abortXferMI = new MenuItem("Abort transfer");
  MenuItem         closeGPSMI = new MenuItem("Close GPS");

      /**
       * Each item listed here must be declared above this array, and savedGPSMI below takes its
       * length from it, so the field order matters. The write items are in this array even when
       * AllowUpLoad is not YES and they are never added to a menu, so they are still toggled
       * through it.
       */
      MenuItem[]             gpsJobs = { openGPSMI,    // disabled while a GPS job runs
	                              displayNMEAMI,
				      displayWptsMI,
				      downLoadWptsMI,
				      upLoadWptsMI,
				      downLoadRteMI, 
				      upLoadRteMI,
				      readTrackMI,
				      writeTrackMI,
				      closeGPSMI };

  /**
   * Index i holds the enabled state that saveGPSMI() recorded for gpsJobs[i]. This array must stay
   * declared after gpsJobs.
   */
  boolean[]              savedGPSMI = new boolean[gpsJobs.length];

  Menu             optionsM = new Menu("Options");
  CheckboxMenuItem allowWriteMI = new CheckboxMenuItem("Allow Write to GPS");
  CheckboxMenuItem     autoCrMI = new CheckboxMenuItem("AutoCreate GPS names");
  MenuItem          setTypeMI = new MenuItem("Set GPS...");
  MenuItem          setCOMMMI = new MenuItem("Set COMM port ...");
  MenuItem          setBaudMI = new MenuItem("Set baud rate ...");
  MenuItem       setTimeoutMI = new MenuItem("Set timeout(ms) ...");
  MenuItem          clearLogMI = new MenuItem("Clear Log");
  MenuItem           convertMI = new MenuItem("Convert: copy WPName to Route");
  CheckboxMenuItem    savePropsMI = new CheckboxMenuItem("Save .ini on exit");
  CheckboxMenuItem       debugMI = new CheckboxMenuItem("Debug");
  CheckboxMenuItem allowMultOpenCB = new CheckboxMenuItem("Allow multiple files open");
  CheckboxMenuItem   setSaveConsMI = new CheckboxMenuItem("Save console to file", false);
 


  Menu                helpM = new Menu("Help");
  MenuItem           aboutMI = new MenuItem("About GPSCommunicator");
  MenuItem            helpMI = new MenuItem("Help Topics");

  Menu                routesM = new Menu("GPSU");
  MenuItem        displayRte2MI = new MenuItem("Display Route...");
  Menu            deviceM = null;  // menu of GPS device
  TextArea        theLog = new TextArea();
  boolean         showMsgsOnLog = false;
  boolean         doingUpLoad = false;
  boolean         usingJVIEW = false;
  String          rtNm = mtString;
  Frame           errMsgFrm = new Frame();

  LoginRecord    loginRec = new LoginRecord( "Anonymous");
  WPFileRecs     wpfr;     //  single global instance of this
  GPSInterface   gpsIF;    // interface to GPS device

  ShowPositions   showWPPos;     // GPS waypoints
  Hashtable      gpsRtes;        // GPS routes 
  Hashtable      gpsuRtes;        // from .GPSU file
  Hashtable      nmeaRtes;        // from .NMEA file
  Hashtable       cmapRtes;        // from .DAT files
  Hashtable      nbltecRtes;     // from .NTEC files
  Hashtable      nbltecTrks;     // from .NTEC files

  final String         ConvFlagKey = "*Converted*";

  Positions           filePos;         // Waypoints from file
  Positions           gpsWpts;         // waypoints from GPS
  Positions           aRtePos;         // a route chosen for display
  Positions           trackLog;        // track log from GPS waypoints
  Positions           workPos;        //collection of waypoints for "work area"

  final String        WorkTitle ="Waypoint 'Work' window. Use 'CopyToWork' to add waypoints.";


  Vector             openWindows = new Vector();
  ShowPositionWindow activeWindow = null;

  final Color FILE_WPTS_COLOR = new Color(180,230,255);
  final Color  GPS_WPTS_COLOR = new Color(255,255,255);
  final Color  GPS_RTE_COLOR = new Color(0, 235, 50); // light green




  final String FILE_WPTS_ICON = "FileWptsIcon.jpg";
  final String  GPS_WPTS_ICON = "GPSWptsIcon.jpg";
  final String   GPS_RTE_ICON = "GPSRteIcon.jpg";

  String            wpFileDir = "";    // current directory
  String            wpFileName = "";



  final String GPSU_Ext = ".GPSU";    // extension of GPSU files
  final String GPSU_FieldRec = "F";   // names of fields in .GPSU file
  final String GPSU_WP_Rec = "W";     //  "   "  records in .GPSU file
  final String GPSU_Rte_Rec = "R";


  final String NMEA_Ext = ".NMEA";    // extension of NMEA files
  final String NMEA_WP_Prefix = "$";
  final int    NMEA_WP_Sent_ID_disp = 3;
  final String NMEA_WP_Sent_ID = "WPL";

  final String NMEA_Rte_Prefix = "$GPRTE";


    /**
     * Checksum NMEA sentence terminator.
     */
  static final byte CkSumChar     = (byte)'*';

  /** 
     * Used to separate tokens in a NMEA sentence.
     */
  static final String SepCharS = ",";



  final int MaxWPPerRoute = 50;

  final String CMAP_Ext = ".DAT";     // extension of files for CMAP programs


  final String  Nobeltec_Ext = ".NTEC";   // extension of files for Nobeltec programs
  MenuItem     displayRte3MI = new MenuItem("Display Route...");
  MenuItem        displayTrkMI = new MenuItem("Display Track...");
  MenuItem    findTrkMI = new MenuItem("Find Track...");
  MenuItem    clearFndRtesMI = new MenuItem("Clear found tracks");
  Hashtable       fndRtes;         // found tracks matching user criteria


   private void usage()
   {
      System.out.println("Usage: java BraroRen.GPSDevices.GPSCommunicator " +
		      " [-Debug] [-MsgsOnLog] [-WrtCons] [-JVIEW] [?] [<wpfile>] [-AllowMultOpen]");
      try { Thread.sleep(5000); } catch(Exception ex){}
      System.exit(0);
   }


  public GPSDeviceCommunicator( String[] args)
  {
    super(Welcome);

    for( int i = 0; i < args.length; i++)
    {
      // debug is still false until '-Debug' is seen, so only the arguments after it are echoed.
      if( debug) System.out.println("Next arg: "+args[i]);
      if( args[i].equalsIgnoreCase( "-Debug"))
        debug = true;
      else
      if( args[i].equalsIgnoreCase( "-Test"))
      {
        Testing = true;       // undocumented flag 
        System.out.println("Testing flag set");
      }
      else
      if(args[i].endsWith("XX"))   // just a place holder to catch below
      {}
      else
      if( args[i].equalsIgnoreCase( "-JVIEW"))
        usingJVIEW = true;
      else
      if( args[i].equalsIgnoreCase( "-MsgsOnLog"))
        showMsgsOnLog = true;
      else
      if( args[i].equalsIgnoreCase( "-WrtCons"))
        writeCons = true;
      else
      if( args[i].equals( "-AllowMultOpen"))
        allowMultOpen = true;
      else
      if( args[i].equals( "?") || args[i].equalsIgnoreCase("-help")) // assume want help
        usage();               // exits
      else
      {
        // Reached by any argument not matched above. This includes '-allowmultopen' in another
        // letter case, since that flag alone is compared case-sensitively. Such an argument must
        // end in a known extension, or usage() exits.
        String wpFn = args[i];            // must be a file
        if( wpFn.indexOf("~") > 0)        // convert if short DOS name
          wpFn = MSDosFilename.getExtendedName(wpFn);
        // The extension check ignores letter case. An unknown one prints usage and exits, and
        // usage() never returns to this loop.
        if( !(wpFn.toLowerCase().endsWith(WayPointDefs.WayPointFileExt) ||
	       wpFn.toUpperCase().endsWith(NMEA_Ext) ||
	       wpFn.toUpperCase().endsWith(GPSU_Ext) ||
	       wpFn.toUpperCase().endsWith(CMAP_Ext) ||
	       wpFn.toUpperCase().endsWith(".WPT") ||
	       wpFn.toUpperCase().endsWith(Nobeltec_Ext) ))
        {
          System.err.println("Unknown program arg: "+args[i]);
	  usage();               // exits
        }
        else      // have a "valid" wayPoint file start
 	{
	  // 'C:\wp\a.wps' gives wpFileDir 'C:\wp\', keeping the trailing separator so
	  // wpFileDir+wpFileName rebuilds the path, and wpFileName 'a.wps'. A separator at index 0
	  // leaves the whole argument as the name.
	  int ix = wpFn.lastIndexOf(File.separator);   // does file name contain path?
  	  if( ix > 0)
          {
	    wpFileDir = wpFn.substring(0,ix+1);
	    wpFileName = wpFn.substring(ix+1);
          }
	  else          // not full name, just the name
	     wpFileName = wpFn;
         }
       }
    }
    // Started ahead of the .ini read and the window build, before the other startup messages.
    if( writeCons)
    {
      try
      {
        SaveStdOutput.start( ConsLogFile);
        System.out.println("**** Console log being written to "+ConsLogFile+" **** "+new Date());
        Properties props = System.getProperties();
        System.out.println( "Current directory: "+props.getProperty("user.dir")+
                            ",  java.class.path: "+props.getProperty("java.class.path"));
      } catch( Exception ex){ System.err.println("Error starting Console log "+ex); }
    }

    ourProps = new Properties();
    try
    {
      FileInputStream propsStream = new FileInputStream(PropFN);
      ourProps.load( propsStream);
      propsStream.close();
    } catch( FileNotFoundException fnf)
        {
	  // Only a missing file sets this. saveProps() then writes the .ini at exit even if 'Save .ini
	  // on exit' is unchecked. Any other load error keeps the built-in defaults and creates no
	  // file.
	  createPropFile = true;
          System.err.println("Property file NOT found: "+PropFN+" It will be created on Exit.");
        }
        catch( Exception ex) {System.err.println("Error getting properties "+ex);}

    // Each setting falls back to the field's initial value when its key is absent.
    gpsBrand = ourProps.getProperty( GPSBrandPNM, gpsBrand);
    serialPort = ourProps.getProperty( SerialPortPNM,serialPort);

    allowUpLoad = ourProps.getProperty( AllowUpLoadPNM, allowUpLoad);

    baudRate = ourProps.getProperty( BaudRatePNM, baudRate);
    owner = ourProps.getProperty( OwnerPNM, owner);
    showMsgsOnLogV = ourProps.getProperty( ShowMsgsOnLogPNM, showMsgsOnLogV);
    timeOutMSV = ourProps.getProperty( TimeOutMSNM, timeOutMSV);
    wpDirV = ourProps.getProperty( WPDirPNM, wpDirV);


    try 
    { 
      timeOutms = Integer.parseInt(timeOutMSV);

      // A value below 1000 is only reported here; it is still used.
      if( timeOutms < 1000)
      {
        System.out.println("Timeout value less than 1 second! "+timeOutms);
      }
    } catch( Exception ex)
      {
        System.out.println("Invalid timeoutMS value; "+timeOutMSV);
        // A non-numeric value leaves timeOutms at 1000 and replaces the text, so saveProps()
        // writes '1000' rather than the bad entry.
        timeOutMSV = ""+timeOutms;  // overwrite ini value with default
      }

    if( showMsgsOnLogV.equalsIgnoreCase( "YES"))
      showMsgsOnLog = true;

    // The .ini directory is used only when the command line gave no path.
    if( wpDirV != null && !wpDirV.equals( mtString) && wpFileDir.equals( mtString))
	wpFileDir = wpDirV; // if not on program line


    // gpsIF does not exist yet. setDebug() skips it while it is null, and it gets the flag right
    // after it is created.
    if( debug)
      setDebug(debug);  // sets down the line

    WayPointDefs.GPS_Type = gpsBrand;
    appendLogNL("GPS is "+gpsBrand+" at serial port "+serialPort+" at baud rate: "+baudRate);
    System.out.println("'.ini' settings: "+ourProps);
    if( allowMultOpen ) System.out.println("Allowing multiple opens");

    FontMetrics fm = getFontMetrics( new Font("monspaced",Font.BOLD,12));
    // A font metrics class from com.ms.awt sets usingJVIEW, just as the -JVIEW flag does. Files
    // are then named by typed input instead of FileDialog.
    if( fm.toString().indexOf("com.ms.awt.") >= 0)
    {
      usingJVIEW = true;
      System.out.println("Using JView.exe program");
    }

    // The interface gets the debug, owner and timeout settings and a back-reference for its
    // callbacks before any menu is built. setTypeMI repeats the same steps when the device
    // changes.
    gpsIF =  GPSDeviceFactory.getDeviceIF(gpsBrand);
    gpsIF.setDebug(debug);
    gpsIF.setOwner(owner);
    gpsIF.setTimeOut(timeOutms);
    gpsIF.setInterface( this);

    loginRec.setLoggedIn( true);       // for now


    fileM.add(newMI);               // file menu
    newMI.addActionListener(this);
    fileM.add(openMI);
    openMI.addActionListener(this);
    fileM.add(crtWorkMI);
    crtWorkMI.addActionListener(this);
    // enableSelectWindow() turns this on once more than one window is open.
    fileM.add(selectActWindMI);        // disable if only one
    selectActWindMI.setEnabled(false);
    selectActWindMI.addActionListener(this);
    fileM.add(saveAsMI);
    saveAsMI.setEnabled(false);
    saveAsMI.addActionListener(this);
    fileM.addSeparator();

    fileM.add(editNotesMI);
    editNotesMI.addActionListener(this);
    fileM.addSeparator();
    fileM.add(exitMI);
    exitMI.addActionListener(this);
    mb.add(fileM);


    gpsM.add(openGPSMI);            // GPS menu
    openGPSMI.addActionListener(this);
    gpsM.add( displayNMEAMI);
    displayNMEAMI.addActionListener(this);

    gpsM.addSeparator();
    gpsM.add(downLoadWptsMI);
    // The read items stay disabled until the GPS is opened.
    downLoadWptsMI.setEnabled(false);
    downLoadWptsMI.addActionListener(this);
    gpsM.add( displayWptsMI);
    displayWptsMI.setEnabled(false);
    displayWptsMI.addActionListener(this);
    gpsM.add(downLoadRteMI);
    downLoadRteMI.setEnabled(false);
    downLoadRteMI.addActionListener(this);
    gpsM.add(displayRteMI);
    displayRteMI.setEnabled(false);
    displayRteMI.addActionListener(this);
    gpsM.add(readTrackMI);
    readTrackMI.setEnabled(false);
    readTrackMI.addActionListener(this);
    // The write items and the Allow Write switch exist only when AllowUpLoad is YES. Without them,
    // allowWriteMI stays unchecked, so every write path stops at its Allow Write check.
    if( allowUpLoad.equalsIgnoreCase( "YES"))
    {
      gpsM.addSeparator();
      gpsM.add(upLoadWptsMI);
      upLoadWptsMI.setEnabled(false);
      upLoadWptsMI.addActionListener(this);
      gpsM.add(upLoadRteMI);
      // In testing mode, route upload is available before anything has been read.
      if( !Testing)
        upLoadRteMI.setEnabled(false);

      upLoadRteMI.addActionListener(this);
      gpsM.add(writeTrackMI);
      writeTrackMI.setEnabled(false);
      writeTrackMI.addActionListener(this);
    }
    gpsM.addSeparator();
    gpsM.add(abortXferMI);
    abortXferMI.addActionListener(this);
    abortXferMI.setEnabled(false);
    gpsM.add(closeGPSMI);
    closeGPSMI.addActionListener(this);
    closeGPSMI.setEnabled(false);
    mb.add(gpsM);



    optionsM.add(autoCrMI);       // Options menu
    autoCrMI.addItemListener( this);
    if( allowUpLoad.equalsIgnoreCase( "YES"))
    {
      optionsM.add(allowWriteMI);       // Options menu
      allowWriteMI.addItemListener( this);
    }

    optionsM.addSeparator();
    optionsM.add(setTypeMI);
    setTypeMI.addActionListener(this);
    mb.add(optionsM);

    setCOMMMI.addActionListener(this);
    optionsM.add(setCOMMMI);
    setBaudMI.addActionListener(this);
    optionsM.add(setBaudMI);
    setTimeoutMI.addActionListener(this);
    optionsM.add(setTimeoutMI);
    optionsM.addSeparator();
    optionsM.add(clearLogMI);
    clearLogMI.addActionListener(this);
    optionsM.add(savePropsMI);

    allowMultOpenCB.addItemListener(this);
    allowMultOpenCB.setState(allowMultOpen);
    optionsM.add(allowMultOpenCB);
    // The Debug switch is offered only when the program is started with -Debug.
    if( debug)
    {
      optionsM.add(debugMI);
      debugMI.setState(true);
      debugMI.addActionListener(this);
      debugMI.addItemListener(this);
    }
    // The console-log switch appears only with -WrtCons. It starts checked because logging is
    // already running.
    if( writeCons)
    {
      optionsM.add(setSaveConsMI);
      setSaveConsMI.addItemListener(this);
      setSaveConsMI.addActionListener(this);
      setSaveConsMI.setState(true);
    }

    if( Testing)
    {
      optionsM.addSeparator();
      optionsM.add(convertMI);
      convertMI.addActionListener(
        new ActionListener()
        {
	  // Sets each position's route to its own name for every entry in the active window's list; an
	  // empty list changes nothing.
          public void actionPerformed( ActionEvent ae)
          {
	    Positions wkPos = activeWindow.getPositions();
	    for(int i=0; i < wkPos.size(); i++)
	    {
		Position p = wkPos.get(i);
		p.setRoute(p.getName());  // use the waypoint's name as its route
	    }
	    // write out each NMEA route to a file named after the route
	    if( nmeaRtes == null)
	      return;
	    // nmeaRtes still holds the ConvFlagKey marker until the first route display. Its value is
	    // a String, so the instanceof check below skips it.
	    Enumeration e = nmeaRtes.keys();
	    String filname = "NMEARouteX.wps";
	    Positions rtWps = null;
	    while( e.hasMoreElements())
	    {
	       Object key = e.nextElement();
	       // Writes one file per route, named after the route id: id 2 gives NMEARoute_2.wps,
	       // relative to the working directory. Each record is an element's toString() on its own
	       // line.
	       filname = "NMEARoute_" + key + ".wps";
	       Object rte = nmeaRtes.get( key);
	       if( rte instanceof Positions)
	       {
	         rtWps = (Positions)rte;
	         StringBuffer recs = new StringBuffer();
	         for( int i = 0; i < rtWps.size(); i++)
	           recs.append( rtWps.elementAt(i)).append( "\n");
                 doUpLoad( filname, recs.toString());
	       }
            }

          }
        });
     }

    // This first routesM is never added to the menu bar. getWptsFmFile() replaces it with a menu
    // for the file's route type.
    routesM.add( displayRte2MI);
    displayRte2MI.addActionListener(this);

    // The listeners for the .NTEC route and track items are registered once, here. getWptsFmFile()
    // only places these items in a menu.
    displayRte3MI.addActionListener(this);
    displayTrkMI.addActionListener(this);
    findTrkMI.addActionListener(this);
    clearFndRtesMI.addActionListener(this);

    helpM.add(aboutMI);              //Help menu
    aboutMI.addActionListener(this);
    helpM.add(helpMI);
    helpMI.addActionListener(this);
    mb.setHelpMenu(helpM);

    // Device-specific menu; it is null when the device offers none.
    deviceM = gpsIF.addMenu();        // add per device specifics
    if( deviceM != null)
      mb.add(deviceM);

    setMenuBar(mb);


    setLayout( new BorderLayout());   // show the log
    Panel p1 = new Panel();
    p1.add( new Label("Status log:"));
    add( p1, BorderLayout.NORTH);
    theLog.setEditable( false);
    add( theLog, BorderLayout.CENTER);

    addWindowListener(
               new WindowAdapter()
               {
                  public void windowClosing(WindowEvent e)
		  {
		     exitProgram();
		  }
	       });
    setSize( 650,400);
    // center this frame on screen
    Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the frame: on a 1024x768 screen, the 650x400 frame lands at (187,184).
    setLocation( (ss.width - getBounds().width)/2,
                 (ss.height - getBounds().height)/2);
    show();

    appendLogNL("Write to GPS is "+(allowWriteMI.getState()? "enabled." : "disabled.")+
		  "  Use Options|Allow Write switch to "+(allowWriteMI.getState()?"disable.":"enable."));
    appendLogNL("Ready ..."+(debug? " >>Debug output ON<<" : ""));
    // A file named on the command line is read on the startup thread, after the window is shown.
    if( !wpFileName.equals( mtString))   // if file passed as argument
       readWPSFile();
  }


  public void finalize()
  {
    System.out.println( "finalize() called");
  }


  final void exitProgram()
  {
    // Answering Yes keeps the program running so the write can finish.
    if( doingUpLoad)
    {
      ChoiceOfYesOrNo cyn = new ChoiceOfYesOrNo(this, "Write to GPS in progress. Do you want to let it finish?");
      if( cyn.isYes())
        return;
    }
    dispose();
    saveProps();
    // closeGPSMI is enabled only while the GPS is open, so a closed port is left alone. The
    // transfer is aborted before the port closes.
    if( gpsIF != null && closeGPSMI.isEnabled())
    {
      gpsIF.abortTransfer();
      gpsIF.closeGPS();
    }
    if( setSaveConsMI.getState())         // if saving output, stop
      SaveStdOutput.stop();
    System.exit(0);
  }


  void setDebug( boolean b)   // set debug trace on/off
  {
    debug = b;
    if( gpsIF != null)
      gpsIF.setDebug( b);
    WayPointDefs.debug = b;
    WayPointDefs.plot_debug = b;
  }



  void saveProps()   //save .ini file unless user selects no
  {
    // Writes when the .ini was missing at start or 'Save .ini on exit' is checked. A write failure
    // is only printed.
    if( createPropFile || savePropsMI.getState())
    {
      ourProps.put( GPSBrandPNM, gpsBrand);
      ourProps.put( SerialPortPNM, serialPort);
      ourProps.put( AllowUpLoadPNM, allowUpLoad);
      ourProps.put( BaudRatePNM, baudRate);
      ourProps.put( OwnerPNM, owner);
      ourProps.put( ShowMsgsOnLogPNM, showMsgsOnLogV);
      ourProps.put( TimeOutMSNM, timeOutMSV);
      // An empty wpFileDir leaves any WaypointsDir value loaded from the .ini unchanged.
      if( !wpFileDir.equals(mtString))   // if user saved on a different directory
	    ourProps.put( WPDirPNM, wpFileDir);
      try
      {
        FileOutputStream propsStream = new FileOutputStream(PropFN);
        ourProps.store( propsStream, "GPS Device Communicator parms:");
        propsStream.close();
      } catch( Exception ex)
        {
          System.err.println( "Error saving props in "+PropFN+" \n"+ ex);
        }
    }
  }



  public void actionPerformed( ActionEvent ae)
  {
    Object src = ae.getSource();

    if( src == openMI)             // Open Waypoints File menu
    {
      // true means the user kept the current file, which cancels the open.
      if( ckWptsFileOpen( filePos))
         return;

      if( usingJVIEW)              // JView can't call FileDialog
      {
        GetInput gi = new GetInput( this,"Enter waypoints filename to read", "Read file");
        wpFileName = gi.getResponse();
      }
      else
      {
        FileDialog fd = new FileDialog( this, "Choose a Waypoints file to open", FileDialog.LOAD);
        // Lists every readable extension, separated by ';'.
        fd.setFile( "*.wps;*.GPSU;*.NMEA;*.DAT;*.NTEC;*.WPT");
        fd.setDirectory( wpFileDir);
        fd.show();
        fd.setVisible( false);
        fd.dispose();
        if( fd.getFile() == null)       // cancelled: keep the current file and folder
          return;
        wpFileDir = fd.getDirectory();
        wpFileName = fd.getFile();
      }
      // An empty typed name cancels.
      if( wpFileName == null || wpFileName.equals(mtString))
        return;
      // The read runs on a worker thread, with the GPS menu items disabled until it ends.
      new RunGPSJob()               // run this inside a thread
        { public void run()
	  {
	    saveGPSMI();
	    appendLogNL( "Reading "+wpFileDir+wpFileName);
	    readWPSFile();
	    restoreGPSMI();
	  }
	};
    }
    else
    if( src == newMI)                   // New WayPoints menu
    {
      if( ckWptsFileOpen( filePos))     // ask if ok to replace current filePos
        return;

      wpfr = createWptsFile();
      // null means the name dialog was cancelled, or a name without .wps was declined.
      if( wpfr == null)                 // if original new request cancelled
        return;
      try
      {
        filePos = new Positions( wpfr);
      } catch( Exception ex)
        {
	  new ErrDialog( this,"Error creating new: "+ex.getMessage());
	  return;
        }
      // Window builds are synchronized on openWindows here, in readWPSFile() and in showRoute().
      // readWPSFile() may be running on a worker thread at the same time. Not on this frame: AWT
      // locks the frame while it handles its focus, so a build holding it could deadlock.
      synchronized( openWindows)
      {
        ShowPositions showPos = new ShowPositions( loginRec, this, true);
        showPos.allowDescUpdate( true);
        showPos.setColor( FILE_WPTS_COLOR);
        showPos.setIcon( getImage(FILE_WPTS_ICON));
        String title = filePos.description;
        if( title.equals(mtString))
          title = "No description given for this file";
        showPos.showList("New file: "+title, filePos);
	showPos.setSaveButton( true);
        addOpenWindow( showPos, filePos, wpfr);
      }
      saveAsMI.setEnabled( true);
    }
    else
    if( src == crtWorkMI)                   // Create Waypoints Work file menu
    {
      // WayPointDefs.workSP is the single Work window. It is closed and dropped from openWindows
      // before a new one replaces it.
      if( WayPointDefs.workSP != null)
      {
        ChoiceOfYesOrNo cyn = new ChoiceOfYesOrNo( WayPointDefs.workSP.getFrame(),
	      "Do you want to replace current Work display?");
        if( !cyn.isYes())
  	  return;
	// need to remove it first
	WayPointDefs.workSP.closeFrame();
	removeWindow( WayPointDefs.workSP);
      }
      WayPointDefs.workSP = new ShowPositions(loginRec, this, true);
      // wpfr now refers to these empty records. The title lookup in itemStateChanged() reads wpfr.
      wpfr = new WPFileRecs();         // dummy variable to save for save as
      try
      {
        workPos = new Positions( wpfr);
      } catch( Exception ex)
        {
	  new ErrDialog( this,"Error creating work: "+ex.getMessage());
	  return;
        }
      workPos.description = WayPointDefs.WorkDesc;
      WayPointDefs.workSP.allowDescUpdate( true);
      WayPointDefs.workSP.showList( WorkTitle, workPos);
      addOpenWindow( WayPointDefs.workSP, workPos, wpfr);
      saveAsMI.setEnabled( true);
    }
    else
    if( src == selectActWindMI)            // Select active window
    {
      ShowListBox slb = new ShowListBox( "Select active window", openWindows.elements(),
                                              4,this);
      String windNm = slb.getSelection();
      // An empty selection means cancelled.
      if( windNm.equals(mtString))
    	return;
      for( int i = 0; i < openWindows.size(); i++) // find for its Positions
      {
        // Windows are matched by title, so with two equal titles the first one in openWindows is
        // chosen.
        if( windNm.equals( openWindows.elementAt(i).toString()))
        {
	  activeWindow = (ShowPositionWindow)openWindows.elementAt(i);
	  activeWindow.toFront();            //  make active now
	  return;
        }
      } // should never get here
     System.err.println( ">!>!>!>!> Window name: '"+windNm+"' not found!");
    }
    else
    if( src == saveAsMI)            // Save Waypoints menu
    {
      // Only the file name is chosen here. Nothing is written until the window's SAVE button is
      // pressed.
      if( !setSaveAsFilename( activeWindow.getPositions(), this)) // get a file to save to
        return;
      activeWindow.getShowPositions().setSaveButton( true);
      activeWindow.toFront();           // make it active now
      new ShowMsgBox( "Warning - Waypoints NOT saved yet",
		      "Need to press 'SAVE' button now to save in file",
		      errMsgFrm, false);
    }
    else
    if( src == editNotesMI)             // Reminders menu
    {
      try
      {
        Runtime.getRuntime().exec( new String[] {"Notepad", "ReminderNotes.txt"});
      } catch( Exception ex) {}
    }
    else
    if( src== exitMI)                   // Exit menu
    {
      exitProgram();
    }
    else
    if( src== openGPSMI)                   // Open GPS menu
    {
      try
      {
        theLog.append( "Opening: ");
        // The port name is 'COM' plus the stored number, so serialPort '3' opens COM3.
        gpsIF.openGPS( this, "COM"+serialPort, baudRate);
	theLog.append( gpsBrand+" GPS at serial port COM"+serialPort+", opened OK\n");
	String productData = gpsIF.getProductData();
        // Product data of two characters or fewer is not logged.
        if( productData.length() > 2)
	  theLog.append( productData+"\n");
        downLoadWptsMI.setEnabled( true);
        downLoadRteMI.setEnabled( true);
        readTrackMI.setEnabled( true);
        closeGPSMI.setEnabled( true);
        // Enables the read items, Abort and Close. It disables Open and the NMEA display, which
        // uses the same COM port.
        abortXferMI.setEnabled( true);
        openGPSMI.setEnabled( false);
        displayNMEAMI.setEnabled(false);
      } catch( Exception ex)
        {
          theLog.append("Error opening the GPS connection. Check and retry\n");
          System.err.println( "openGPS() returned ex: "+ex);
	  // On failure the port is closed again, and the menus keep their closed-state settings.
	  gpsIF.closeGPS();
        }
    }
    else
    if( src==  displayNMEAMI)         //  display NMEA input
    {
      if( debug) appendLogNL( "Entering NMEA code");
      try
      {
        DisplayNMEA dn = new DisplayNMEA( "COM"+serialPort, baudRate);    // open from NMEA package
        dn.setDebug( debug);
	// Polls NMEA records until dn.displaying turns false. Any exception ends the loop, but the GPS
	// is still closed and menu state restored.
        new RunGPSJob()               // run this inside a thread
          { public void run()
	    {
	      saveGPSMI();
	      try {
		  while(dn.displaying) // until button is pushed again
		  {
		      String rec = dn.getNextRecord();
		      // A short pause keeps this loop from hogging the CPU; a null record is skipped.
		      try{Thread.sleep(30);} // Give others a chance
		      catch(Exception ex){}
		      if(rec != null) dn.displayRecord(rec);
		  }
	      } catch(Exception ex)
	      { System.err.println("Error in displayRecord: "+ex.getMessage());}
	      dn.closeGPS();
	      restoreGPSMI();
	    }
	  };
      } catch( SerialCommException sce)
        {
	  appendLogNL( sce.getMessage());
        }
        catch( Exception ex)
        {
	  appendLogNL( ex.getMessage());
	  ex.printStackTrace();
        }
        finally
        {
	  if( debug) appendLogNL( "Back from NMEA code");
        }
    }
    else
    if( src== downLoadWptsMI)         //  GPS:  download waypoints
    {
      // Downloads the waypoints, marks them as not writeable back to the GPS and shows them in a
      // locked window.
      new RunGPSJob() { public void run()
	  {
	    saveGPSMI();
	    try{
		theLog.append("Reading waypoints from GPS...\n");
		gpsWpts = gpsIF.downLoadWpts(GPSDeviceCommunicator.this);
		gpsWpts.writeableToGPS = false;
	    }
	    catch(Exception ex)
	    { System.err.println("DownLoadWpts returned ex: " + ex);
	       ex.printStackTrace();
	    }
	    // Menu state is restored before the empty check, so an empty or failed read still brings
	    // the menus back.
	    restoreGPSMI();
	    if(gpsWpts == null || gpsWpts.size() == 0)
	    {
		appendLogNL("No waypoints returned from GPS?");
		return;
	    }
	    appendLogNL("Read " + gpsWpts.size() + " waypoints from GPS");
	    // The window is built and registered while holding the lock on openWindows.
	    synchronized(openWindows)
	    {
		showWPPos = new ShowPositions(loginRec, GPSDeviceCommunicator.this, true);
		showWPPos.setColor(GPS_WPTS_COLOR);
		showWPPos.setIcon(getImage(GPS_WPTS_ICON));
		showWPPos.showList(gpsWpts.description, gpsWpts);
		showWPPos.setSaveButton(true);
		showWPPos.setLock(true);
		showWPPos.setReasonForLock("\nUsed to check before writing to GPS");
		addOpenWindow(showWPPos, gpsWpts, new WPFileRecs());
	    }
	    // These items are enabled only after a non-empty read.
	    upLoadWptsMI.setEnabled(true);
	    enableGPSWriteable(1, true);
	    displayWptsMI.setEnabled(true);
	    saveAsMI.setEnabled(true);
	  }
      };
    }
    else
    if( src== displayWptsMI)         //  GPS:  display waypoints
    {
      // Only one GPS waypoint window exists at a time, and closingWindow() clears showWPPos. Read
      // Waypoints adds the window it builds to openWindows; one built here is not added.
      if( showWPPos != null)         // if already have displayed waypoints
      {
        showWPPos.toFront();         // make it active again
	return;
      }
      synchronized( openWindows)
      {
        showWPPos = new ShowPositions( loginRec, this, true);
        showWPPos.setColor( GPS_WPTS_COLOR);
        showWPPos.setIcon( getImage(GPS_WPTS_ICON));
        showWPPos.showList(gpsWpts.description, gpsWpts);
	showWPPos.setSaveButton( true);
      }
    }
    else
    if( src== downLoadRteMI)         //  GPS:  download routes
    {
      // Downloads the routes. Menu state is restored on both the success and the error path.
      new RunGPSJob() { public void run()
	  {
	   saveGPSMI();
	   theLog.append("Reading routes ...\n");
	   try{
	       gpsRtes = gpsIF.downLoadRtes(GPSDeviceCommunicator.this);
	       // A null table is logged as 0 routes, with no display hint.
	       appendLogNL("Read "+
		    (gpsRtes==null? "0" : gpsRtes.size()+"") + " routes. "+
			  (gpsRtes==null? "" : "Use GPS|Display Routes... to display one."));
	       restoreGPSMI();
	       // Write and display items are enabled only when a route table came back.
	       if(gpsRtes != null) // can write routes back if available
	       {
		   upLoadRteMI.setEnabled(true);
		   displayRteMI.setEnabled(true);
		   enableGPSWriteable(2, true);
	       }
	   } catch(Exception ex) {
	       System.err.println("DownLoadRtes returned ex: " + ex);
	       theLog.append("Error reading the routes\n");
	       restoreGPSMI();
	   }
	  }
      };
    }
    else
    if( src== displayRteMI)         //  GPS:  display route[s]
    {  //  Get the GPS routes from GPS, let user select one and display it.
       //  gets name  and prompt if more than one
      if( gpsRtes == null || gpsRtes.isEmpty())
      {
        String msg = "No GPS routes found to display. Read Routes from GPS.";
        if( showMsgsOnLog)
	  appendLogNL( msg);
        else
          new ShowMsgBox( "GPS Routes status", msg, errMsgFrm, false);
        return;
      }
      showRoute( gpsRtes);                // show this set of routes
    }
    else
    if( src== displayRte2MI)         //  GPSU, etc: display route[s]
    {  //  Get the GPS routes from file, let user select one, display it
      // Needs a route table from the file and the file's waypoints, since route names are looked
      // up in filePos.
      if( (gpsuRtes == null && nmeaRtes == null && cmapRtes == null)
          || filePos == null)
      {
        String msg = "No routes found to display. You must read a file.";
        if( showMsgsOnLog)
	  appendLogNL( msg);
        else
          new ShowMsgBox( "Routes status", msg, errMsgFrm, false);
        return;
      }
      // getWptsFmFile() clears all three tables before each read and only the matching reader
      // refills one, so at most one is non-null.
      Hashtable htRtes = gpsuRtes;
      if( htRtes == null)
        htRtes = nmeaRtes;
      if( htRtes == null)
        htRtes = cmapRtes;
      // The marker is present only before the first display. The waypoint names in every route are
      // swapped once for Positions taken from filePos, and the marker is then gone, so later
      // displays skip this step.
      if( htRtes.get( ConvFlagKey) != null) // first time return real routes
      {
        htRtes.remove( ConvFlagKey);
        Enumeration en = htRtes.keys();
        while( en.hasMoreElements())   // for each route
        {
          Positions pos = (Positions)htRtes.get( en.nextElement());
          for( int i = 0; i < pos.size(); i++)
          {
            // Each element is still a waypoint name here and is replaced in place by a clone of
            // the file's Position of that name. A name not found in filePos stays a name and is
            // reported.
            String wpName = (String)pos.elementAt( i);
            Position p = filePos.getPosition( wpName);
            if( p == null)
       		System.err.println( "No position found for >"+wpName+"<");
            else
              pos.set( (Position)p.clone(), i);
          }
        }
      }
      showRoute( htRtes);
    }
    else
    if( src== displayRte3MI)         //  Nobeltec: display route[s]
    {  //  let user select a route, display it
      showRoute( nbltecRtes);
    }
    else
    if( src== displayTrkMI)         //  Nobeltec: display track[s]
    {  //  let user select a track, display it
      showRoute( nbltecTrks);
    }
    else
    if( src== findTrkMI)         //  Nobeltec: find track[s]
    {  //  let user search for tracks, display them
      // The first Find Track searches; later ones redisplay the last result. Clear found tracks,
      // or a search that found nothing or was cancelled, makes the next Find Track search again.
      if( fndRtes == null)                // first time here
        fndRtes = findTracks( nbltecTrks);
      else                      // last found, just redisplay
        showRoute( fndRtes);
    }
    else
    if( src== clearFndRtesMI)         //  Nobeltec: clear found track[s]
    {
      fndRtes = null;
    }
    else
    if( src== readTrackMI)         //  GPS:  track log
    {
      // Reads the track log and shows it in a window with a save button; unlike the waypoint window,
      // this one is not locked.
      new RunGPSJob() { public void run()
        { 
	  saveGPSMI();
	  try{
	      theLog.append("Reading track log ...\n");
	      trackLog = gpsIF.readTrackLog(GPSDeviceCommunicator.this);
	      trackLog.writeableToGPS = false;
	  }
	  catch(Exception ex)
	  { System.err.println("readTrackLog() returned ex: " + ex); }
	  restoreGPSMI();
	  // A null result stops here with only the console message.
	  if(trackLog == null)
	      return;
	  // An empty track log still opens a window, unlike the waypoint read, which returns on size
	  // 0.
	  theLog.append("Read " + trackLog.size() + " waypoints from GPS\n");
	  synchronized(openWindows)
	  {
	      ShowPositions showPos = new ShowPositions(loginRec, GPSDeviceCommunicator.this, true);
	      showPos.setColor(GPS_WPTS_COLOR);
	      showPos.setIcon(getImage(GPS_WPTS_ICON));
	      showPos.showList(trackLog.description, trackLog);
	      showPos.setSaveButton(true);
	      writeTrackMI.setEnabled(true);   // Save Track back to GPS
	      addOpenWindow(showPos, trackLog, new WPFileRecs());
	  }
        }
      };
    }
    else
    if( src== upLoadWptsMI)         //  GPS:  uploadWaypoints waypoints
    {
      // GPS waypoints must have been read first so the checks can compare against them. Testing
      // mode skips this requirement.
      if( gpsWpts == null && !Testing)
      {
        new ErrDialog( this,"Must read GPS waypoints (to allow checks) before writing.");
	return;
      }
      Positions wkPos = activeWindow.getPositions();
      if( !wkPos.writeableToGPS)
      {
         new ErrDialog( this,"Select waypoints to write using\n'File|Select Active window...'.");
	 return;
      }
      writeWayPoints( wkPos);
    }
    else
    if( src== upLoadRteMI)         //  GPS:  upload route if entered
    {
      if( gpsRtes == null && !Testing)
      {
        new ErrDialog( this,"Must read GPS routes (to allow checks) before writing.");
	return;
      }
      if( gpsWpts == null && !Testing)
      {
        new ErrDialog( this,"Must read GPS waypoints (to allow checks) before writing.");
	return;
      }
      Positions wkPos = activeWindow.getPositions();
      if( wkPos == null)           // shouldn't happen, the button should be disabled
      {
         new ErrDialog( this,"No waypoints found loaded to write.\nOpen a waypoints file and retry.");
	 return;
      }
      writeARoute( wkPos);
    }
    else
    if( src== writeTrackMI)         //  GPS:  upload waypoints from trackLog
    {
      Positions wkPos = activeWindow.getPositions();
      if( wkPos == null)           //  shouldn't happen, the button should be disabled
      {
         new ErrDialog( this,"No waypoints found loaded for write.\nOpen a waypoints file and retry.");
	 return;
      }
      if( !allowWriteMI.getState())
      {
	String msg = "Write to GPS is disabled.  Use Options|Allow Write to enable.";
	if( showMsgsOnLog)
	  appendLogNL( msg);
	else
	  new ShowMsgBox( "Write not enabled", msg, this, true);
	return;
      }
      // Disabled before the job starts, so saveGPSMI() records it as off and it stays off after the
      // write.
      writeTrackMI.setEnabled( false);          // can't write it twice
      // Writes wkPos to the GPS track log, with doingUpLoad set and menu state saved for the
      // transfer.
      new RunGPSJob() 
      { 
        public void run()
        {
	  saveGPSMI();
	  doingUpLoad = true;
	  try
	  {
	     appendLogNL("Starting write of " + wkPos.size() + " waypoints to tracklog");
	     // Track log writes get four times the normal timeout, e.g. 4000 ms when timeOutms is
	     // 1000; it is reset on both success and failure.
	     gpsIF.setTimeOut(timeOutms*4);
	     gpsIF.writeTrackLog(GPSDeviceCommunicator.this, wkPos);
	     gpsIF.setTimeOut(timeOutms);
	     appendLogNL("Write of tracklog completed");
	  } catch(Exception ex)
	  {
	      gpsIF.setTimeOut(timeOutms);
	      System.err.println("upLoadWpts returned ex: " + ex);
	      theLog.append("Error writing tracklog - Check valid data\n");
	  }
	  restoreGPSMI();
	  doingUpLoad = false;
	}
      };
    }
    else
    if( src== closeGPSMI)         //  close Serial Port
    {
      try
      {
        gpsIF.closeGPS();
        appendLogNL( "serial port closed");
        openGPSMI.setEnabled( true);
        downLoadWptsMI.setEnabled( false);
        downLoadRteMI.setEnabled( false);
        readTrackMI.setEnabled( false);
        writeTrackMI.setEnabled( false);
        upLoadWptsMI.setEnabled( false);
        upLoadRteMI.setEnabled( false);
	// 3 clears both the waypoint and the route writeable flags in every listening window.
	enableGPSWriteable( 3, false);
        closeGPSMI.setEnabled( false);
	displayNMEAMI.setEnabled(true);
      } catch( Exception ex)
        {
	  System.err.println( "closeGPS returned: "+ex);
        }
    }
    else
    if( src== abortXferMI)         //  abort transfer with GPS
    {
      ChoiceOfYesOrNo cyn = new ChoiceOfYesOrNo( this, "Are you sure you want to Abort the transfer?");
      if( !cyn.isYes())
         return;
      if( gpsIF != null)
      {
	gpsIF.abortTransfer();
	appendLogNL("*** Transfer aborted ***");
      }
    }
    else
    if( src== setTypeMI)            // change GPS device type
    {
      // openGPSMI is enabled only while the GPS is closed and no job holds the menus. Device, port
      // and baud can change only then.
      if( !openGPSMI.isEnabled())
      {
        new ErrDialog( this,"GPS is currently open. Close and try again.");
	return;
      }
      String[] gpsNms = GPSDeviceFactory.getSupportedGPSs();
      ShowListBox slb = new ShowListBox( "Select GPS brand", gpsNms, 4, this);
      String gpsNm = slb.getSelection();
      if( gpsNm.equals(mtString))
        return;
      gpsIF = GPSDeviceFactory.getDeviceIF(gpsNm);
      // A null from the factory leaves gpsIF null; the brand is kept.
      if( gpsIF == null)
      {
	System.err.println( "No GPS interface found for "+gpsNm);
	return;
      }
      gpsIF.setDebug( debug);
      gpsIF.setOwner( owner);
      gpsIF.setTimeOut(timeOutms);
      gpsIF.setInterface( this);
      gpsBrand = gpsNm;
      WayPointDefs.GPS_Type = gpsNm;
      appendLogNL( "GPS device changed to "+gpsNm);
      // The old device menu is replaced by the new device's own, which may be null.
      if( deviceM != null)
        mb.remove( deviceM);
      deviceM = gpsIF.addMenu();        // add per device specifics
      if( deviceM != null)
        mb.add(deviceM);
    }
    else
    if( src== setCOMMMI)            // change COMM port 
    {
      if( !openGPSMI.isEnabled())
      {
        new ErrDialog( this,"GPS is currently open. Close and try again.");
	return;
      }
      ShowListBox slb = new ShowListBox( "Select comm port", SerialPorts, 4, this);
      String cPort = slb.getSelection();
      if( cPort.equals(mtString))
        return;
      appendLogNL( "Serial Port changed from: "+serialPort+" to "+cPort);
      // The new port is used at the next Open GPS.
      serialPort = cPort;
    }
    else
    if( src== setBaudMI)            // change Baud rate
    {
      if( !openGPSMI.isEnabled())
      {
        new ErrDialog( this,"GPS is currently open. Close and try again.");
	return;
      }

      ShowListBox slb = new ShowListBox( "Select baud rate", BaudRates, 4, this);
      String bdRt = slb.getSelection();
      if( bdRt.equals(mtString))
        return;
      appendLogNL( "Baud rate changed from "+baudRate+" to "+bdRt);
      baudRate = bdRt;
    }
    else
    if( src== setTimeoutMI)            // change read timeout value
    {
      GetInput gi = new GetInput( "Enter timeout value in ms", this, "Set Timeout", ""+timeOutms);
      String TOV = gi.getResponse();       // is input timeout ticks
      if( TOV.equals(mtString))
        return;

      try
      {
        int tovI = Integer.parseInt(TOV); 
        // Values under one second are refused here, unlike the .ini value, which is only warned
        // about.
        if( tovI < 1000)
        {
          new ErrDialog( this,"Timeout value less than 1 second! "+tovI);
        }
	else
	{
          appendLogNL( "Timeout value changed from "+timeOutms+" to "+tovI);
	  timeOutms = tovI;
	  gpsIF.setTimeOut( timeOutms);
	  // The typed text is kept so saveProps() writes it to the .ini.
	  timeOutMSV = TOV;
        }
      } catch( Exception ex)
        {
          System.out.println( "Invalid timeoutMS value; "+TOV);
        }
    }
    else
    if( src== clearLogMI)            // clear log
    {
      theLog.setText( mtString);
    }
    else
    if( src== aboutMI)     // Help menu About selection
    {
      new ShowMsgBox( "About GPSCommunicator", Welcome+"\n written by Sam Sample"+
			 "\n Email:  sam.sample@mail.example", this, true);
    }
    else
    if( src== helpMI)     // Help menu Help selection
    {
      try
      {
        new ShowDocument(helpFN);
      } catch( Exception ex)
        {
          ex.printStackTrace();
          new ShowMsgBox( "Error message", "Error getting help file: "+helpFN+"\n"+ex.getMessage(),
			       this, true);
        }
    }
    else
      System.out.println( "aP.. unknown object: "+src);
  }


  /**
   * Ask for new filename to use on SaveAs.
   * @param poss is current waypoints that work applies to 
   */
  public boolean setSaveAsFilename( Positions poss, Frame aFrm)
  {
    String newFN = mtString;
    String newDir = mtString;               // assume same as for input side

    CheckboxGroup cbg = new CheckboxGroup();
    Checkbox wpsExt  = new Checkbox( "Sam's waypoints (.wps)", true, cbg);  // default type
    Checkbox wptExt  = new Checkbox( "MaxSea          (.wpt)", false, cbg);
    Checkbox nmeaExt  = new Checkbox( "NMEA            (.NMEA)", false, cbg);
    Checkbox ntecRtExt= new Checkbox( "Nobeltec route (.NTEC)", false, cbg);
    Checkbox ntecTLExt= new Checkbox( "Nobeltec track (.NTEC)", false, cbg);

    Checkbox[]  ckboxes= { wpsExt, wptExt, nmeaExt, ntecRtExt, ntecTLExt}; 

    ShowOptions so = new ShowOptions( aFrm, ckboxes, "Select output file data type");
    // Cancel leaves fileName unchanged and returns false.
    if( so.cancelled())
      return false;
    String showFN = wpFileName;
    if( showFN == null || showFN.equals( mtString))
      showFN = "*";
    else
    {                     // normalize file nm
      // Strips an extension of up to four characters: 'trip.GPSU' becomes 'trip', then 'trip.wps'.
      // 'notes.backup' keeps its tail and becomes 'notes.backup.wps'.
      int ix = showFN.lastIndexOf( ".");
      if( ix > 0 && showFN.length() - ix <= 5)
        showFN = showFN.substring( 0, ix);
    }
    if( wpsExt.getState())               // own waypoints file
      showFN += WayPointDefs.WayPointFileExt;
    else
    if( nmeaExt.getState())               // for NMEA waypoints file
      showFN += NMEA_Ext;
    else
    if( wptExt.getState())               // for MaxSea waypoints file
      showFN += ".WPT";
    else
    if( ntecRtExt.getState())            // for Nobeltec waypoints file
    {
      showFN += Nobeltec_Ext;
      // The .NTEC route and track choices differ only in this static type. It is set before the
      // name dialog, even if that dialog is then cancelled.
      Nobeltec.type = "RT";
    }
    else
    if( ntecTLExt.getState())            // for Nobeltec Trip Log file
    {
      showFN += Nobeltec_Ext;
      Nobeltec.type = "TR";
    }
    else
    {
      System.err.println( "ERROR unknown file type?");
      return false;
    }

    if( usingJVIEW)             // JView can't use FileDialog
    {
      newDir = wpFileDir;
      GetInput gi = new GetInput( this,"Enter new waypoints filename (xxx.wps)");
      newFN = gi.getResponse();
    }
    else
    {
      FileDialog fd = new FileDialog( aFrm,"Enter new Waypoints filename for "+activeWindow.getTitle(),
      				        FileDialog.SAVE);
      fd.setDirectory( wpFileDir);
      fd.setFile( showFN);         // show default name
      fd.show();
      fd.setVisible( false);
      fd.dispose();
      // The user may pick another directory; it is prefixed to the name as returned.
      newDir = fd.getDirectory();   // user can use another
      newFN = fd.getFile();        // new file name
    }

    if( newFN != null && !newFN.equals( mtString))
    {
      if( newFN.toUpperCase().endsWith(NMEA_Ext))
	new ShowMsgBox( "Warning for NMEA files", "NMEA files do not contain GPS names, etc", errMsgFrm, false);

      // Only fileName changes here. The window still has to be saved.
      poss.fileName = newDir+newFN;
      return true;
    }
    return false;
  }               // end of setSaveAsFilename()




  /**
   * Does write IF it passes the check. Reports any errors.
   * @param Positions holding the waypoints to upLoad to GPS
   */
  public void writeWayPoints( Positions wkPos)
  {
    boolean res = true;
    try
    {
      // false means errors were found and shown in the log, and the user may still choose to
      // write. InvalidDataException stops the write.
      res = gpsIF.checkWpts( wkPos, this);   // does errs shown in log
    }
    catch( InvalidDataException ss)       // can't continue on this one
    {
      new ErrDialog( this,"Error: "+ss.getMessage());
      return;
    }
    catch( Exception ex)
    {
      ex.printStackTrace();
      return;
    }
    // getFrame() is null for a Positions not in openWindows; the dialog then uses this frame.
    Frame f = getFrame( wkPos);
    ChoiceOfYesOrNo cyn = new ChoiceOfYesOrNo( 
	(f == null? this : f), 
		(res? " No errors found. \n" : "Errors found. See log>>>\n")+
		" Do you want to Write these "+wkPos.size()+" waypoints?");
    if( !cyn.isYes())
      return;

    // The Allow Write check comes after the confirmation.
    if( !allowWriteMI.getState())
    {
	String msg = "Write to GPS is disabled.  Use Options|Allow Write to enable.";
	if( showMsgsOnLog)
	  appendLogNL( msg);
	else
	  new ShowMsgBox( "Write not enabled", msg, this, true);
       return;
    }

    // The write runs on its own thread.
    // Uploads wkPos as waypoints. The flag and menu state are restored even after an exception,
    // which is only logged.
    new RunGPSJob()                        
    {
      public void run()
      {
	saveGPSMI();
	doingUpLoad = true;
	try
	{
	   appendLogNL("Starting write of " + wkPos.size() + " waypoints...");
	   gpsIF.upLoadWpts(GPSDeviceCommunicator.this, wkPos);
	   appendLogNL("Write of waypoints completed");
	} catch(Exception ex) {
		    System.err.println("upLoadWpts returned ex: " + ex);
		    theLog.append("Error writing the Waypoints\n");
	}
	restoreGPSMI();
	doingUpLoad = false;
      }
    };
    // Holds the calling thread for one second after the write thread starts.
    try{Thread.sleep(1000);} catch( Exception ex){}
  }


  /**
   * Does write IF it passes the check.  Reports any errs.
   */
  public void writeARoute( Positions wkPos)
  {
    // The route name comes from the device's dialog, and an empty name means cancelled. It is
    // stored in the rtNm field.
    rtNm = gpsIF.getARouteNm( this);      // puts up dialog for route to write to
    if( rtNm.equals( mtString))        // if cancelled
      return;
    // The size check comes before any other check: 51 waypoints against a maximum of 50 are
    // refused at once.
    if( gpsIF.getMaxWPperRoute() < wkPos.size())
    {
      new ErrDialog( this,"Current route has too many waypoints: "+
		   wkPos.size()+" vs max of "+gpsIF.getMaxWPperRoute());
      return;
    }

    appendLogNL("Starting check of route "+rtNm+" waypoints...");
    boolean res = true;
    try
    {
      res = gpsIF.checkRoute( rtNm, wkPos, this);   // returns true if ok, false if any err, excp if too serious
    }
    catch( InvalidDataException ss)       // can't continue on this one
    {
      new ErrDialog( this,"Error: "+ss.getMessage());
      return;
    }
    catch( Exception ex)
    {
      appendLogNL( "Error in checkRoute() "+ex.getMessage());
      ex.printStackTrace();
      return;
    }
    Frame f = getFrame( wkPos);
    ChoiceOfYesOrNo cyn = new ChoiceOfYesOrNo( 
	(f == null? this : f), 
		(res? " No errors found. \n" : "Errors found. See log>>>\n")+
		" Do you want to Write route "+rtNm+"?");
    if( !cyn.isYes())
      return;

    if( !allowWriteMI.getState())
    {
	String msg = "Write to GPS is disabled.  Use Options|Allow Write to enable.";
	if( showMsgsOnLog)
	  appendLogNL( msg);
	else
	  new ShowMsgBox( "Write not enabled", msg, this, true);
       return;
    }

    // Writes wkPos as route rtNm. doingUpLoad is set and menu state saved for the whole transfer,
    // and both are restored even when the upload throws, since the catch only logs.
    new RunGPSJob() 
    {
      public void run()
      {
	doingUpLoad = true;
	saveGPSMI();
	try {
	    appendLogNL("Starting write of route " + rtNm + " ...");
	    gpsIF.upLoadRte(GPSDeviceCommunicator.this, wkPos, rtNm);
	    appendLogNL("End of write of route " + rtNm + ".");
	} catch(Exception ex) {
	    System.err.println("upLoadRte returned ex: " + ex);
	    theLog.append("Error writing route " + rtNm + "\n");
	}
	restoreGPSMI();
	doingUpLoad = false;
      }
    };
    try{Thread.sleep(1000);} catch( Exception ex){}
  }             // end of writeARoute()


  /**
   * Added to be notified for gpsWritable 
   */
  Vector GPSWriteableListeners = new Vector();

  public void addGPSWriteableListener( ShowPositions sp)
  {
    GPSWriteableListeners.add( sp);
    // 1 if waypoint upload is enabled, 2 if route upload is, 3 for both, 0 for neither. Every
    // listener, not only the new one, is set to this value.
    int sel = ( (upLoadWptsMI.isEnabled()?1:0)  +  (upLoadRteMI.isEnabled() ? 2:0));
    enableGPSWriteable( sel, true);
  }

  public void removeGPSWriteableListener( ShowPositions sp)
  {
    GPSWriteableListeners.remove( sp);
  }

  /**
   * Set checked state of relevant menu items 
   * @arg int selector   for which GPS writeables to enable, 1-wpts, 2-rtes, 3-both
   */
  final void enableGPSWriteable( int select, boolean b)
  {
    // select is 1 for waypoints, 2 for routes, 3 for both, and b turns them on or off. The
    // listeners are the ShowPositions windows added by addGPSWriteableListener().
    for( int i = 0; i < GPSWriteableListeners.size(); i++)
    {
      ((ShowPositions)GPSWriteableListeners.elementAt(i)).setGPSWriteable( select, b);
    }
  }

  /**
   * Displays routes, let user select if more than one.
   */
  private void showRoute( Hashtable rtes)
  {
    String rtNm = null;
    Enumeration en = rtes.keys();
    // With more than one route, the user picks from a list of at most 25 rows. A single route is
    // shown directly. The table must not be empty, because nextElement() on an empty Enumeration
    // throws NoSuchElementException.
    if( rtes.size() > 1)       // if more than one
    {
      int size = Math.min( rtes.size(), 25);
      ShowListBox slb = new ShowListBox( "Select route to display", en, size, this);
      rtNm = slb.getSelection();
      if( rtNm.equals(mtString))
        return;
    }
    else
      rtNm = (String)en.nextElement();
    // Only one route window is kept. The previous one is disposed and removed from openWindows
    // first.
    if( aRtePos != null)                 // if already have displayed route
    {
      Frame f = getFrame( aRtePos);
      f.dispose();
      removeWindow( aRtePos);
    }

    Object obj = rtes.get( rtNm);
    // A WPFileRecs value is read into a new Positions on each display. A Positions value is
    // cloned, so the window does not hold the stored object.
    if( obj instanceof WPFileRecs)  // if need to read in from file
      try
      {
        aRtePos = new Positions( (WPFileRecs)obj);  // create the Positions
      } catch( Exception ex){ ex.printStackTrace(); return;}
    else                           // keep elements in sync 
      aRtePos = (Positions)( (Positions)rtes.get( rtNm)).clone();

     	  
    if( aRtePos == null)     
    {
      System.err.println( "No position found for route '"+rtNm+"'");
      return;
    }
    synchronized( openWindows)
    {
      ShowPositions showPos = new ShowPositions( loginRec, this, true);
      showPos.allowDescUpdate( true);
      showPos.setColor( GPS_RTE_COLOR);
      showPos.setIcon( getImage(GPS_RTE_ICON));
      showPos.showList( "Route "+rtNm+": "+aRtePos.description, aRtePos);
      showPos.setSaveButton( true);
      addOpenWindow( showPos, aRtePos, new WPFileRecs());
    }
  }




  /**
   * Lets the user search the given set of routes for matching tracks.
   * @return set including best fits
   */
  private Hashtable findTracks( Hashtable rtes)
  {
    // Up to nbrBest (9) best fits are requested.
    SearchFor sf = new SearchFor( new NobeltecEval( rtes), rtes, nbrBest);
    // null for a cancel or for no match.
    if( sf.cancelled())
      return null;
    Object[] rtNms = sf.getValues();
    if( rtNms == null)
    {
        new ShowMsgBox( "Search results:", "No matching Tracks found.", errMsgFrm, false);
	return null;
    }
    Hashtable sfRtes = new Hashtable();    
    for( int i = 0; i < rtNms.length; i++)
    {
      // The result holds the same values as rtes, so showRoute() loads them the same way.
      Object trks = rtes.get( rtNms[i]);     // get the WPFileRecs or Pos object
      sfRtes.put( rtNms[i], trks);
    }
    showRoute( sfRtes);      // displays best matching tracks
    return sfRtes;
  }       // end of findTracks() 


 
  /**
   * Gets and image from AWT
   * @param ifn image file name
   * return != null: the image
   */
   final Image getImage( String ifn)
   {
      Image img = getToolkit().getImage( ifn);
      if( img == null)
      {
	System.err.println( "getImage() null image for "+ifn);
	return null;
      }
      else
      if( debug)
        System.out.println( "getImage() got image: "+img);
      return img;
   }  

  private boolean ckWptsFileOpen( Positions ps)
  {
    // With multiple files allowed, or no file open, nothing is asked and false lets the caller
    // continue. Otherwise the current window is brought forward, and on Yes it is closed and
    // dropped from openWindows.
    if( ps != null && !allowMultOpen)
    {
      toFront( ps);
      ChoiceOfYesOrNo cyn = new ChoiceOfYesOrNo( errMsgFrm,
      "Do you want to replace current WayPoint display?");
      if( !cyn.isYes())
        return true;
      Frame pf = getFrame( ps);
      if( pf != null)
      { pf.dispose();
	pf.setVisible( false);
      }
      removeWindow( ps);
    }
    return false;
  }


    /**
     * Reads the current waypoints file and displays it.
     */
  final void readWPSFile()
  {
    // Reads wpFileDir+wpFileName, so the directory must be empty or end in a separator.
    wpfr = getWptsFmFile( wpFileDir+wpFileName);
    try
    {
      filePos = new Positions( wpfr);
      // Reset after the Positions are built, so a parse mode set while reading does not carry over
      // to the next file.
      Position.resetParseMode();
    } catch( Exception ex)       // shouldn't happen!
      {
        new ErrDialog( this,"Error reading waypoints from file: "+ex.getMessage());
        ex.printStackTrace();
        return;
      }
    // With AutoCreate on, missing GPS names are filled in before display.
    if( autoCrMI.getState())       // check for auto gen GPS names
    {
      if(debug) System.out.println( ">>> NOTE: opening file and assigning GPSNames.");
      createGPSNames( filePos);
    }

    synchronized( openWindows)
    {
      ShowPositions showPos = new ShowPositions( loginRec, this, true);
      showPos.allowDescUpdate( true);
      showPos.setChanged( false);
      showPos.setColor( FILE_WPTS_COLOR);
      showPos.setIcon( getImage(FILE_WPTS_ICON));
      String title = filePos.description;
      if( title.equals(mtString))
        title = "No description given for this file";
      showPos.showList(title, filePos);
      addOpenWindow( showPos, filePos, wpfr);
    }
    // Upload is enabled only if the file passes these checks and GPS waypoints have been read.
    ckWptsUploadable( filePos);
    saveAsMI.setEnabled( true);
    displayRte2MI.setEnabled(true);
    displayMI.setEnabled( true);
  }       // end of readWPSFile()


  /**
   * Item state changed intercept
   */
  public void itemStateChanged( ItemEvent ie)
  {
    Object src = ie.getSource();

    if(src == autoCrMI)    // AutoGPSName menu item
    {
      if( activeWindow == null)
        return;
      Positions wkPos =  activeWindow.getPositions();
      ShowPositions showPos = activeWindow.getShowPositions();
      // Names are created only when AutoCreate is switched on; switching it off changes nothing.
      // The title comes from wpfr, the records of the last file created or read.
      if( autoCrMI.getState() && wkPos != null)  // if now on and have file pos
      {
        createGPSNames( wkPos);
        String title = wpfr.description;
        if( title.equals(mtString))
           title = "No description given for this file";
        showPos.showList( title, wkPos);
	showPos.setSaveButton( true);
	showPos.setChanged( true);
      }
      else          // if now on && have Work Positions
      if( autoCrMI.getState() && workPos != null) 
      {
        // Reached only when the active window has no Positions.
        createGPSNames( workPos);
        showPos.showList( WorkTitle, workPos);
      }
      return;
    }

    if( src == allowWriteMI)
    {
      appendLogNL( "Write to GPS now "+(allowWriteMI.getState()? "enabled." : "disabled."));
      return;
    }

    if( src == debugMI)
    {
      setDebug( debugMI.getState());
      appendLogNL("Debug tracing turned "+(debugMI.getState()?"ON":"OFF"));
      return;
    }
    if( src == setSaveConsMI)
    {
      if( setSaveConsMI.getState())
      {
        try
        {
	  System.out.println("Starting write of console to log file.");
          SaveStdOutput.start( ConsLogFile);
        } catch( Exception ex){}
      }
      else 
      {
        System.out.println("Stoping write of console to log file.");
        SaveStdOutput.stop();
      }
      return;
    }

    if( src == allowMultOpenCB)
    {
      allowMultOpen = allowMultOpenCB.getState();
      return;
    }
    
    System.out.println( "iSC.. unknown object: "+src);
      
  }          // end of itemStateChanged()

 /**
  * Records the enabled state of every gpsJobs item and then disables it, so no second GPS job can
  * be started from the menu while one runs. Each call must be paired with one restoreGPSMI(). A
  * second save before the restore would record the already-disabled states, and the items would
  * then stay off.
  */
 final void saveGPSMI()
 {
   for( int i = 0; i < savedGPSMI.length; i++)
   {
     savedGPSMI[i] = gpsJobs[i].isEnabled();
     gpsJobs[i].setEnabled( false);
   }
 }

 /**
  * Puts back exactly the states recorded by the last saveGPSMI(). Any change a job made to a
  * gpsJobs item in between is overwritten here.
  */
 final void restoreGPSMI()
 {
   for( int i = 0; i < savedGPSMI.length; i++)
   {
     gpsJobs[i].setEnabled( savedGPSMI[i]);
   }
 }


   /**
    * Checks if waypoints uploadable.
    * Checks for EndOfLeg, and missing GPSName, and duplicate GPSName
    */
   private boolean ckWptsUploadable( Positions posx)
   {
     if( posx == null)  // should never happen!
     {
       System.err.println( "ckWptsUploadable() called with null Positions");
       return false;
     }

     // An empty list returns false without a message and leaves the upload menu as it was.
     if( posx.size() == 0)    // ignore if not any for now
	return false;

     boolean fndEOL = false, mtGPSName = false, dupFound = false;

     class SavePositions
     {     // support routine for check of dup names
       Position    pos;
       int         lineNbr;
       SavePositions( Position p, int n)
       {
         pos = p; lineNbr = n;
       }
     };

     Hashtable usedNms = new Hashtable( posx.size());
     for( int i = 0; i < posx.size(); i++)
     {
       Position pos = posx.get(i);
       // One end-of-leg record makes the whole file unwritable. Its name is not checked.
       if( pos.isEndOfLeg())
       {
	 fndEOL = true;
	 continue;                    // no use checking for missing name
       }
       if( !pos.hasGPSName())
       {
	 mtGPSName = true;
         continue;                       // no use checking for dup names
       }
       String gpsNm = pos.getGPSName();
       // The first position with a name is kept with its 0-based index. A later one with that name
       // is a duplicate unless it has the same position and the same index number.
       if( !usedNms.containsKey( gpsNm))
         usedNms.put( gpsNm, new SavePositions( pos, i));

       else
       {         // seen this GPS Name before
         SavePositions sp = (SavePositions)usedNms.get( gpsNm);
         if( !pos.samePosition( sp.pos) ||           // if same name different values
	      pos.getIdxNbr() != sp.pos.getIdxNbr() ||   // if index same but different position
	      !pos.getGPSName().equals( sp.pos.getGPSName())) // if same position but diff name
	 {
	   dupFound = true;
           // Reported 1-based, so indexes 4 and 9 show as lines 5 and 10.
           appendLogNL(">>> You have a duplicate name: "+gpsNm+" at "+(i+1)+". "+
                             "Matches line "+(((SavePositions)usedNms.get( gpsNm)).lineNbr+1));
  	 }
       }
     }
     if( !fndEOL && !mtGPSName && !dupFound)
     {
      // A clean file is still not uploadable until a non-empty set of GPS waypoints has been read,
      // except in testing mode.
      boolean uploadable = (gpsWpts != null && gpsWpts.size() > 0) || Testing;
       upLoadWptsMI.setEnabled(  uploadable);
       enableGPSWriteable( 1, uploadable);
       return true;
     }
     upLoadWptsMI.setEnabled(  false);
     enableGPSWriteable( 1, false);

    String msg = "Waypoint file "+posx.fileName+" not writeable to GPS."+
                          (fndEOL? "\n Contains End of Leg record." : "")+
                          (mtGPSName? "\n Not all GPS names set." : "")+
                          (dupFound? "\n Duplicate names found. See log >>>":"");
     if( showMsgsOnLog)
       appendLogNL( msg);
     else
       new ShowMsgBox( "Waypoint file status", msg, errMsgFrm, false);

     return false;
   }         // end of ckWptsUploadable()


  public void appendLogNL( String s)
  {
    theLog.append( s + "\n");
  }

  /**
   * Creates GPSNames for waypoints that don't have them.
   */
  private void createGPSNames( Positions pss)
  {
     if( debug) System.out.println( "createGPSNames() for "+pss.size()+" waypoints." );

     // need to keep collection of used names so we can set this one properly ( #N)
     Hashtable ht = new Hashtable();

     for( int i = 0; i < pss.size(); i++)
     {
       Position pos = pss.get(i);
       // Names already present are recorded so that generated names can avoid them.
       if( pos.hasGPSName())
       {
         String gnm = pos.getGPSName();
	 if( Character.isDigit( gnm.charAt( gnm.length()-1)))   //  if last char is a digit
	 {
           int x = Integer.parseInt( gnm.substring( gnm.length()-1));
	   ht.put( gnm, new MutableInteger( x));
         }
	 else
	   ht.put( gnm, new MutableInteger(0));
       }
       else
       {
         String newNm = gpsIF.buildGPSName( pos.getName()).trim();
	 // On a repeat, the base name's counter is bumped and replaces the last character. A second
	 // 'ANCHR' becomes 'ANCH1' and a third 'ANCH2'. From the tenth repeat the suffix has two
	 // digits, and the name grows by one character.
	 if( ht.containsKey( newNm))
	 {                       
	   if( debug) System.out.println("Got duplicate GPSName: "+newNm);
	   MutableInteger mi = (MutableInteger)ht.get(newNm);
	   int x = mi.bumpValue();
	   newNm = newNm.substring( 0,newNm.length()-1) + x;
         }
         else		    // brand new, add it id
	   ht.put( newNm, new MutableInteger(0));
	 pos.setGPSName( newNm);		 
       }
     }
  } // end of createGPSNames()


   /**
    * Holds a counter in the Hashtable so it can be bumped in place without a new put().
    */
   class MutableInteger    // simple object used by createGPSNames() to hold nbr of dup GPS Names
   {                   
     int value = 0;
     MutableInteger(){}
     MutableInteger( int i){ value = i; }
     int intValue(){ return value; }
     int bumpValue(){ return ++value; }
   };


  /**
   * Creates new Waypoints file name.
   * @return != null ? records of the new (.wps) file to create
   */
  WPFileRecs createWptsFile()
  {
    WPFileRecs lines = new WPFileRecs();

    if( usingJVIEW)         // JView can't use FileDialog
    {
      GetInput gi = new GetInput( this,"Enter new Waypoints filename", "Create file");
      // An empty response cancels. In this path wpFileDir stays as it was.
      if( gi.getResponse().equals( mtString))
        return null;
      wpFileName = gi.getResponse();
    }
    else
    {
      FileDialog fd = new FileDialog( this,"Enter new Waypoints filename", FileDialog.SAVE);
      fd.setFile( "*.wps");
      fd.setDirectory( wpFileDir);
      
      fd.show();
      fd.setVisible( false);
      fd.dispose();
    
      String newFN = fd.getFile();     // get the file
      if( newFN == null || newFN.equals( mtString))
        return null;
      // A name without .wps needs confirmation, and No cancels the whole New.
      if( !newFN.endsWith(WayPointDefs.WayPointFileExt))
      {
	ChoiceOfYesOrNo cyn = new ChoiceOfYesOrNo(this,
	  "New filename without standard extension of .wps.\nDo you want to use it?");
	  if( !cyn.isYes())
	  return null;
      }
      wpFileName = newFN;
      wpFileDir = fd.getDirectory();   // user can use another
    }
    lines.filename = wpFileDir + wpFileName;
    lines.isNew = true;         // set this for later use
    if(debug) System.out.println( "new filename is >"+wpFileName+"<");

    // May prompt for an owner and a description.
    setFileOwner( lines);

    return( lines);
  }    // end of createWptsFile()






  /**
   * Gets GPS file with user specified filename into a @see WPFileRecs.
   * @param fn is file to read into a WPFileRecs. 
   * @return WPFileRecs read in
   */
  WPFileRecs getWptsFmFile( String fn)
  {
    WPFileRecs lines = new WPFileRecs();

    lines.filename = fn;          // new name always!
    try
    {
      BufferedReader in = new BufferedReader(new FileReader( fn));

      // Drops the previous file's routes menu and every route table before the new file is read,
      // so no table from another file survives. The branches below add a menu back only when they
      // find routes.
      mb.remove( routesM);                //  clear Routes menu
      nbltecTrks = null; nbltecRtes = null; cmapRtes = null;
      nmeaRtes = null; gpsuRtes = null; fndRtes = null;

      // The extension picks the reader and is compared in upper case, so '.gpsu' and '.GPSU' are
      // both accepted. Anything not matched is read in this program's own line format.
      if( fn.toUpperCase().endsWith( GPSU_Ext))
      {
        readGPSUFile( in, lines);
	int ix = fn.lastIndexOf(File.separator);
	// ix < 1 treats a name with no separator, or one only at index 0, as a bare name.
	// 'C:\wp\trip.GPSU' gives the description 'trip.GPSU'.
	lines.description = ix < 1? fn : fn.substring(ix+1);
        routesM = new Menu("GPSU");
        routesM.add( displayRte2MI);
        mb.add( routesM);
      }
      else
      if(  fn.toUpperCase().endsWith( NMEA_Ext))       // if NMEA input
      {
        readNMEAFile( in, lines);
	int ix = fn.lastIndexOf(File.separator);
	int iy = fn.lastIndexOf(".");
	if( iy < 0)
	  iy = fn.length()-1;
	// Drops both the directory and the extension, so 'C:\wp\trip.NMEA' gives 'trip'.
	lines.description = ix < 1? fn.substring(0,iy) : fn.substring(ix+1,iy);
        if( nmeaRtes != null && nmeaRtes.size() > 1)    // more than the ConvFlagKey marker
        {
          routesM = new Menu("NMEA");
          routesM.add( displayRte2MI);
          mb.add( routesM);
        }
      }
      else
      if(  fn.toUpperCase().endsWith( CMAP_Ext))       // if CMAP input
      {
        lines.setPositionFactory( new CMAPPositionFactory());
	readCMAPFile( in, lines);
	int ix = fn.lastIndexOf(File.separator);
	lines.description = "Waypoints read from "+(ix < 1? fn : fn.substring(ix+1));
        if( cmapRtes != null && cmapRtes.size() > 1)    // more than the ConvFlagKey marker
        {
          routesM = new Menu("CMAP");
          routesM.add( displayRte2MI);
          mb.add( routesM);
        }
      }
      else
      if(  fn.toUpperCase().endsWith( ".WPT"))       // if MaxSea input
      {
        lines.setPositionFactory( new MaxSeaPositionFactory());
	MaxSea.readMaxSea( fn, lines);
	in.close();        // MaxSea reads the file by its name
      }
      else
      if(  fn.toUpperCase().endsWith(Nobeltec_Ext))       // if Nobeltec input
      {
        lines.setPositionFactory( new NobeltecPositionFactory());
	int ix = fn.lastIndexOf(File.separator);
	lines.description = "Waypoints read from "+(ix < 1? fn : fn.substring(ix+1));
        nbltecTrks = null; nbltecRtes = null;
        Nobeltec.readNobeltec( in, lines);
        // The .NTEC reader leaves its routes and tracks in static fields. They are copied here
        // right after the read.
        nbltecRtes = Nobeltec.nbltecRtes;
      	nbltecTrks= Nobeltec.nbltecTrks;

        // The menu appears if either table has entries. Each item is added only when its own table
        // exists.
        if( (nbltecRtes != null && nbltecRtes.size() > 0) ||
	    (nbltecTrks != null && nbltecTrks.size() > 0))
        {
          routesM = new Menu("Nobeltec");
	  if( nbltecRtes != null)
            routesM.add( displayRte3MI);
	  if( nbltecTrks != null)
	  {
            routesM.add( displayTrkMI);
            routesM.add( findTrkMI);
            routesM.add( clearFndRtesMI);
	  }
	  
	  mb.add( routesM);
        }
      }
      else
      {
        in.close();
        in = new BufferedReader(new FileReader( fn));
        String s;
        while ( (s=in.readLine()) != null)
        {
          if( debug) System.out.println("getWptsFmFile(): input >"+s+"<");
          // '#' lines are headers; only '# Owner=' and '# Description=' are used. 'End Of Leg'
          // becomes END_LEG_REC. Other lines are kept only if longer than 15 characters after
          // trimming, so '0.0,0.0,n,.,.,.' (exactly 15) is skipped.
          if( s.startsWith( WayPointDefs.COMMENT_CHAR))       // this is a comment or header record
          { if( s.startsWith( WayPointDefs.FILEOWNER_PFX))
	      lines.owner = s.substring(WayPointDefs.FILEOWNER_PFX.length());
	    else
            if( s.startsWith( WayPointDefs.DESCRIPTION_PFX))
	      lines.description = s.substring(WayPointDefs.DESCRIPTION_PFX.length());
	  }
	  else		         // should be data, else skip it
          if( s.trim().equals(WayPointDefs.END_LEG))
            lines.addElement(WayPointDefs.END_LEG_REC);
          else
          if( s.trim().length() > 15) // minimum len: '0.0,0.0,n,.,.,.' 
            lines.addElement( s);
          else
          if( debug) System.out.println("getFile() skipping record >"+s+"<");
        }
        in.close();
      }
    }
    catch ( IOException ioe)
    {
      // On an error, the records read so far are kept and marked isNew.
      new ErrDialog( this,"There was an IO Error getting the file: "+fn+" from disk.");
      System.err.println( "IO Error getting "+fn +"\n"+ ioe);
      lines.isNew = true;
    } catch (Exception ex)
      {
        System.err.println("getFile Ex "+ex);
        ex.printStackTrace();
        lines.isNew = true;
      }
    appendLogNL("Read "+lines.size()+" records from "+fn);
    // Each route table also holds the ConvFlagKey marker, hence size()-1. For example, three
    // routes give size() 4, and 3 is logged.
    if( gpsuRtes != null)
      appendLogNL("Read "+(gpsuRtes.size()-1)+" routes.");
    if( nmeaRtes != null)
      appendLogNL("Read "+(nmeaRtes.size()-1)+" routes.");
    if( cmapRtes != null)
      appendLogNL("Read "+(cmapRtes.size()-1)+" routes.");
    // Runs on every path, even after a read error, so the owner and description prompts can still
    // appear.
    setFileOwner( lines);

    return( lines);
  }



   /**
    * Reads the waypoint sentences ($ WPL) and the route sentences
    * of an NMEA file.
    */
   private void readNMEAFile( BufferedReader in, WPFileRecs lines) throws IOException
   {
     String inputLine;

     while( ( inputLine= in.readLine()) != null)
     {
       if( debug) System.out.println("readNMEAFile(): input >"+inputLine+"<");
       // A waypoint sentence is a line starting with '$' whose 'WPL' sits at index 3, as in
       // '$GPWPL,...'. The first line that is not one ends the waypoint section. It is still held
       // in inputLine and is examined as the first route line below.
       if( inputLine.startsWith( NMEA_WP_Prefix) &&
                       inputLine.indexOf( NMEA_WP_Sent_ID) == NMEA_WP_Sent_ID_disp)
       {
	 // Drops the '*' and the checksum after it, so '$GPWPL,...,WAY14*6E' is stored as
	 // '$GPWPL,...,WAY14'.
	 int ix = inputLine.indexOf(CkSumChar);    // strip checksum info if any
	 if( ix > 0)
	   inputLine = inputLine.substring( 0, ix);
         lines.addElement( inputLine);
       }
       else
         break;
     }
     // Next records are the Routes
     Positions rtWps = null;


     nmeaRtes = new Hashtable();    // routes for this set
     // Marker entry: until the first route display, the route values hold waypoint names rather
     // than Positions. Its value is a String, so loops that look for Positions values skip it by
     // type.
     nmeaRtes.put( ConvFlagKey, ConvFlagKey);

     // Starts from the line that ended the waypoint section. Lines not starting with $GPRTE are
     // read past without effect.
     while( inputLine != null)     // rest of lines are route recs
     {
       // $GPRTE,n,1,1,C,1,WAY14,r,RT2...IG,cyl*6E
       if( inputLine.startsWith( NMEA_Rte_Prefix))
       {
          if( debug || WayPointDefs.debug) System.out.println("Route rec: " +inputLine);
         // rmv checksum stuff if there
         int ix = inputLine.indexOf(CkSumChar);
         // StringTokenizer merges adjacent commas, so an empty field is not a token and every
         // later field shifts one place left.
         StringTokenizer st = new StringTokenizer(ix>0? inputLine.substring(0,ix):inputLine, SepCharS);
 
	 // The six tokens are $GPRTE, sentence count, sentence number, type, route id and at least one
	 // waypoint name. Shorter records are reported and skipped.
	 if( st.countTokens() < 6)
	 {
	   System.err.println( "too few tokens on route record:"+inputLine);
	   inputLine= in.readLine();
	   continue;
        }
	String tok = st.nextToken();        // skip over  $GPRTE
	tok = st.nextToken();                  //  nbr of sections
	tok = st.nextToken();                  // section nbr
        tok = st.nextToken();           //  type of section  "c = current"  
        // Only type 'c' route sentences are kept. Any other type is reported and the line is
        // skipped.
        if( !tok.equalsIgnoreCase( "c"))
	{
	   System.err.println( "unknown flag on route record:"+inputLine);
	   inputLine= in.readLine();
	   continue;
        }
        tok = st.nextToken();            // route identification string
        String rtNbr = tok;
        // A route split over several sentences uses one id, so later sentences append their names
        // to the Positions already stored under that id.
        rtWps = (Positions)nmeaRtes.get( rtNbr);
        if( rtWps == null)      // first rec for this routes
        {
           rtWps = new Positions( MaxWPPerRoute);
           rtWps.description = rtNbr;
           rtWps.fileName = "NMEARoute"+rtNbr+".wps";
           rtWps.owner = owner;
        }
	while( st.hasMoreTokens())
	{
	  tok = st.nextToken();            // waypoint
	  rtWps.addElement( tok);
	}
        // now store the route
        nmeaRtes.put( rtNbr, rtWps);
       }
       inputLine= in.readLine();
     } 
     if( debug)
       System.out.println( "NMEA Routes "+nmeaRtes);
     in.close();
   } // end of readNMEAFile()



   final String CMAP_FileHdr = "ROUTES PLANNING";
   final String CMAP_SectionHdr = "{";
   final String CMAP_SectionTrlr = "}";
   final String CMAP_RouteCount = "#RT=";
   final String CMAP_RouteName = "#NM=";
   final String CMAP_WPCount = "#WP=";
   final String CMAP_WP_Prefix = "x";


   /**
    * Reads a CMAP routes file.
    * Parses the waypoint records get the wpt name out and build the list.
    */
   private void readCMAPFile( BufferedReader in, WPFileRecs lines) throws IOException
   {
     String  inputLine, s;
     int     nbrRtes = 0, nbrWPs = 0;     // totals for this set read in

     int wpNbr = 1;

     int rteNbr = 0;

     String rtName = "";

     cmapRtes = new Hashtable();     // routes for this set
     cmapRtes.put( ConvFlagKey, ConvFlagKey);  // mark as unconverted 
     Positions rtWps = null;      // the route being read

     while( (s=in.readLine()) != null)
     {
       if( debug) System.out.println("readCMAPFile(): input >"+s+"<");
       inputLine = s.trim();

       // File layout: an optional ROUTES PLANNING header, '{' and '}' section lines, a #RT= route
       // count, then for each route a #NM= name line, a #WP= count and 'x...' waypoint records.
       if( inputLine.startsWith( CMAP_FileHdr))   // skip 1st line if present
	 continue;
       if( inputLine.equals( CMAP_SectionHdr))                   // skip section hdrs
	 continue;
       if( inputLine.equals( CMAP_SectionTrlr))                   // skip section trailers
	 continue;
       if( inputLine.startsWith( CMAP_RouteCount))        // save route count 
       {
	 // A non-numeric count throws NumberFormatException, which getWptsFmFile() catches as a
	 // general read error. The records read up to that point are kept.
	 nbrRtes = Integer.parseInt( inputLine.substring( CMAP_RouteCount.length()));
	 continue;
       }

       // A #NM= line stores the route being built under its name and starts a new one. Waypoint
       // numbering restarts at 1 here. Waypoint records are expected only after such a line, since
       // rtWps is created here.
       if( inputLine.startsWith( CMAP_RouteName))                // start a new route
       {
	   if( rtWps != null)                    // save the previous route
	     cmapRtes.put( rtName, rtWps);
	   rtName = inputLine.substring( CMAP_RouteName.length());   // get new name of route
           rtWps = new Positions( MaxWPPerRoute);
           rtWps.description = rtName;
           rtWps.fileName = "CMAPRoute_"+rtName+".wps";
           rtWps.owner = owner;
	   rteNbr++;
	   wpNbr = 1;
	continue;
       }

       if( inputLine.startsWith( CMAP_WPCount))                // save waypoint count 
       {
	 nbrWPs = Integer.parseInt( inputLine.substring( CMAP_WPCount.length()));
	 continue;
       }
       if( inputLine.startsWith( CMAP_WP_Prefix)) // this is a waypoint record
       {
	 //  x-coord|x-coord-dms|y-coord|y-coord-dms|#wpname|wpsymbol
         //  x-30341|30W20.457|42640830|74N30.998|#Freezerburn|013
         // if wp name <null> make one
         int ix = inputLine.indexOf( "|#");      // wpt name should start here
         // The '|#' name marker must lie past the coordinate fields. A record where it is missing
         // (-1) or starts before index 6 is reported and skipped.
         if( ix < 6)
         {
	   System.err.println( "Invalid CMAP waypoint record: "+inputLine);
	   continue;
         }
	 int iy = inputLine.indexOf( "|", ix+1);   // end of wpt name
	 String wpNm = mtString;
	 // '|#|' (nothing between the marker and the next '|') means an unnamed waypoint. A name such
	 // as WP_2_3 (route 2, third waypoint) is made and spliced into the record, so the stored
	 // record and the route list agree.
	 if( iy-ix == 2)                 // if no name given
	 {
           wpNm = "WP_"+rteNbr+"_"+wpNbr;
	   inputLine = inputLine.substring( 0,ix+2) + wpNm + 
	               inputLine.substring( iy);
         }
	 else
	   wpNm = inputLine.substring( ix+2,iy);
	 wpNbr++;
         // The whole record goes to the file's waypoints. The route keeps only the name, which is
         // resolved to a Position on the first route display.
         lines.addElement( inputLine);    // store the whole input record
         rtWps.addElement( wpNm); // store the waypoint name into current list
       }
     } 
     // The last route has no following #NM= line to store it.
     if( rtWps != null)                    // catch last one
       cmapRtes.put( rtName, rtWps);       // store the last route
     in.close();
   } // end of readCMAPFile()



    /**
     * Read the lines as description in the desc var
     * of type GPSU (Ultra by Eagle) has multiple segments.
     * One segment is waypoints, following segment(s)
     * are the routes.
     */
    private void readGPSUFile( BufferedReader in, WPFileRecs lines) throws IOException
    {
      String inputLine;
      boolean fndFRec = false;

      while( ( inputLine= in.readLine()) != null)
      {
	if( debug) System.out.println("readGPSUFile(): input >"+inputLine+"<");
	        
	// Lines before the first F record are skipped. The F record goes to Position.parseGPSU_F_Rec
	// before any W record is stored.
	if( !fndFRec)
        {
          if( inputLine.startsWith( GPSU_FieldRec))
          {
            fndFRec = true;
            Position.parseGPSU_F_Rec(inputLine);
          }
          continue;
        }
        // The W records right after the F record are the waypoints. The first other line ends the
        // section and stays in inputLine for the route loop.
        if( inputLine.startsWith( GPSU_WP_Rec))
          lines.addElement(inputLine);
        else
          break;
      }
      // Next records are the Routes
      StringTokenizer st;
      String tok;

      gpsuRtes = new Hashtable();     //  routes for this set
      gpsuRtes.put( ConvFlagKey, ConvFlagKey);

      while( inputLine != null)     // rest of lines are route recs
      {
	if( inputLine.startsWith( GPSU_Rte_Rec))
	{
          // Splits on spaces and commas alike. The route name's words are rejoined with single
          // spaces, so runs of spaces, or commas, inside a name are not kept.
          st = new StringTokenizer(inputLine," ,");
	  tok = st.nextToken();        // skip over "R"
	  tok = st.nextToken();        // get route ID
          String rtNbr = tok;
	  tok = st.nextToken();        // get route name:  will lose embdd spaces!
          String rtNm = tok;
	  while( st.hasMoreTokens())    // get embedded spaces back
	    rtNm = rtNm+" "+ st.nextToken();
          // After an R line come an optional F record, then W lines up to a blank line or end of
          // file. Only the second token of each W line, the waypoint name, is kept.
          String inputLine1 = in.readLine();   // read lines for this route
	  if( inputLine1.startsWith( GPSU_FieldRec))
             inputLine1 = in.readLine();       //  skip any field recs
          Positions wpNames = null;
          try { wpNames = new Positions( new WPFileRecs());}
          catch( Exception ex) {}
	  wpNames.description = rtNm;
          // With wpFileDir 'C:\wp\' and route id 3, this gives 'C:\wp\GPSU_Route3.wps'.
          wpNames.fileName = wpFileDir+"GPSU_Route"+rtNbr+".wps";
          wpNames.owner = owner;
          while( inputLine1 != null && !(inputLine1.trim().equals( mtString)))
          {          //  in the route recs
            if( inputLine1.startsWith( GPSU_WP_Rec))
            {
	      st = new StringTokenizer(inputLine1," ,");
	      tok = st.nextToken();        // skip over "W"
              String wpn = st.nextToken();
	      wpNames.addElement( wpn);
	    }
	    inputLine1 = in.readLine();
          }
  	  gpsuRtes.put( rtNbr, wpNames);
          if( debug)
    	    System.out.println("GPSU rte: "+rtNbr+" has "+wpNames);
        }
	inputLine = in.readLine();
      }
      in.close();
    } // end of readGPSUFile()



  private void setFileOwner( WPFileRecs lines)
  {
    // An owner from the .ini always replaces the file's owner. Without one, the file's value is
    // kept, and the user is asked only if that is empty too.
    if( owner.equals(mtString))             // if not in ini file
    {
      if( lines.owner.equals(mtString))    //  not in WPS file either
      {
        GetInput gi = new GetInput("Please enter owner name for this file", this, 20, "Set owner");
        lines.owner = gi.getResponse();
      }
      // else owner taken from passed file data
    }
    else
      lines.owner = owner;

    // An empty description is always prompted for.
    if( lines.description.equals(mtString))
    {
      GetInput gi = new GetInput("Please enter a description for this file", this, 20, "Set description");
      lines.description = gi.getResponse();
    }
  }    // end of setFileOwner()



  /**
   * Add to list of open windows and make it the active one.
   */
  final void addOpenWindow( ShowPositions sp, Positions ps, WPFileRecs wpfr)
  {
    ShowPositionWindow spw = new ShowPositionWindow( sp, ps, wpfr);
    // The newest window becomes the active one.
    activeWindow = spw;
    openWindows.addElement( spw);
    enableSelectWindow();
  }



  /**
   * Enable the Select Active window menu item if more than one window is open
   */
  private void enableSelectWindow()
  {
    selectActWindMI.setEnabled( openWindows.size() > 1);
  }

  /**
   * Get Positions of Active window
   */
  private Positions getActivePositions()
  {
    return activeWindow.getPositions();
  } 


  /**
   * Remove window from list of open windows.     Not syncronized.
   */
  private void removeWindow( ShowPositions sp)
  {
    for( int i = 0; i < openWindows.size(); i++)
    {
      if( ((ShowPositionWindow)openWindows.elementAt(i)).thisOne( sp))
      {
        removeWindowElement( i); return;
      }
    } // should never get here
    System.out.println( "removeWindow: didn't find ShowPositions: "+sp.getFrame().getTitle());
  }


  /**
   * Remove window from list of open windows.     Not syncronized.
   */
  private void removeWindow( Positions px)
  {
    for( int i = 0; i < openWindows.size(); i++)
    {
      if( ((ShowPositionWindow)openWindows.elementAt(i)).thisOne( px))
      {
        removeWindowElement( i); return;
      }
    }
    // Read Waypoints keeps its GPS waypoints window in the list of open windows; one built by
    // Display Waypoints is not there, and is not reported
    if( px != gpsWpts)
      System.out.println( "removeWindow: didn't find Positions: "+px.description);
  }

  private void removeWindowElement( int i)
  {
    // Compared before removal, since index i no longer refers to this window afterwards.
    boolean removedActive = openWindows.elementAt(i) == activeWindow;
    openWindows.removeElementAt( i);
    enableSelectWindow();
    // If the active window was removed and others remain, the first one in the list takes over.
    if( removedActive && openWindows.size() > 0)
    { 
      activeWindow = (ShowPositionWindow)openWindows.elementAt(0);
    }
    else 
    if( WayPointDefs.workSP == null)           // if NOT shutting down
    {
      if( openWindows.size() == 0)
      {
	activeWindow = null;
        upLoadWptsMI.setEnabled( false);
        upLoadRteMI.setEnabled( false);
	enableGPSWriteable( 3, false);
      }
      else
        System.out.println( "removeWindowElement(): "+activeWindow.getTitle()+
		",  #openWins="+openWindows.size());
    }
  }


  /**
   * Put window at front
   */
  private void toFront( Positions px)
  {
    for( int i = 0; i < openWindows.size(); i++)
    {
      if( ((ShowPositionWindow)openWindows.elementAt(i)).thisOne( px))
      {
        ((ShowPositionWindow)openWindows.elementAt(i)).toFront();
	return;
      }
    } // should never get here
    System.err.println( "toFront(): didn't find Positions:"+px.description);
  }

 /**
   * Return Frame for this Positions
   */
  private Frame getFrame( Positions px)
  {
    // Matches by object identity and returns null when the Positions is not in openWindows.
    for( int i = 0; i < openWindows.size(); i++)
    {
      if( ((ShowPositionWindow)openWindows.elementAt(i)).thisOne( px))
      {
        return( ((ShowPositionWindow)openWindows.elementAt(i)).getFrame());
      }
    } // should never get here
    System.err.println( "getFrame(): didn't find Positions:"+px.description);
    return( null);
  }




  /**
   * Writes out a Positions to a MaxSea or Nobeltec file,
   * chosen by the extension of its file name.
   * @param pos  waypoints to write
   */
  public void doUpLoad( Positions pos)
  {
    // The extension is compared without the dot, in upper case, so 'trip.wpt' goes to the .WPT
    // writer. Any other name is only reported.
    if( pos.fileName.toUpperCase().endsWith("WPT"))
      MaxSea.writeFile( pos);
    else
    if( pos.fileName.toUpperCase().endsWith("NTEC"))
      Nobeltec.writeFile( pos);
    else
      System.err.println( "doUpLoad() - wrong file extension: "+pos.fileName);
  }


  // writes the records to the given file; asks for a filename if none given
  public void doUpLoad( String fn, String recs)
  {
    // An empty name asks for one, starting from the current waypoints directory and file.
    if( fn.equals(mtString))
    {
      if( usingJVIEW)
      {
        GetInput gi = new GetInput( this,"Enter GPS waypoints filename");
        fn = gi.getResponse();
      }
      else
      {
        FileDialog fd = new FileDialog( this,"Enter GPS Waypoints filename", FileDialog.SAVE);
        fd.setDirectory( wpFileDir);                        // start in same directory
        fd.setFile( wpFileName.equals( mtString) ? "GPSWaypoints.wps" : wpFileName);
        fd.show();
        fd.setVisible( false);
        fd.dispose();
        fn = fd.getDirectory()+fd.getFile();
      }
    }
    if( debug) System.out.println( "doUpLoad to "+fn+"\n"+recs);
    try
    {
      // Replaces any existing content. The text is written in the platform's default character
      // encoding.
      PrintWriter pw = new PrintWriter( new FileOutputStream(fn));
      pw.print( recs);
      pw.close();
    }  catch( Exception ex)
       {
	 new ErrDialog( errMsgFrm, "Error writing file: "+ex.getMessage());
       }
  }

  public void logMsg( String msg)
  {
    theLog.append( msg);
  }

  public void toBrowser( String fn) {}

  /*
   * Checks if file is on this devices owners file list
   * 
   * @param String fn        filename of file in question
   * @param String owner     device owner type
   * @return true always
   */
  public boolean checkFileOwner( String fn, String owner)
  {
    System.out.println( "checkFileOwner: fn="+fn+" owner="+owner);
    // Accepts every file, whatever fn and owner are.
    return true;                // for now always return true
  }

  
  public String getImportedData() { return ""; }    // stub for now

  public void clearImportedData() { return; }    // stub for now


  //  called when a waypoints window is closed
  public void closingWindow( Positions px)
  {
    if( debug) System.out.println( "closingWindow() for "+px+"\n  cW:  filePos="+filePos+
                                        "\n  cW:  openWindows="+openWindows);
    removeWindow( px);
    // Clearing these references lets the next read or display rebuild them. The routes menu goes
    // with the file window.
    if( px == filePos)		        // if closing Main window
    {
      filePos = null;
      displayRte2MI.setEnabled( false);
      mb.remove( routesM);                 //  remove in case readWPSFile() read no routes
      // Save As stays enabled while WayPointDefs.workSP is set.
      if( WayPointDefs.workSP == null)     // if NOT shutting down
	saveAsMI.setEnabled( false);
    }
    else
    if( px == gpsWpts)
    {
      gpsWpts = null;   
      showWPPos = null;
      displayWptsMI.setEnabled( false);
    }
    else
    if( px == aRtePos)
      aRtePos = null;
  }


  /**
   * Gets the currently active/selected Positions.
   *
   * @ returns      null if no files active, Positions if a file is.
   */
  public Positions getPositions()
  {
    // null when no window is open.
    if( activeWindow == null)  // if nothing open
        return null;
    return( activeWindow.getPositions());
  }  

    /**
    * Runs a GPS job in its own thread.
    */
   class RunGPSJob implements Runnable
   {
     /**
      * The thread starts inside the constructor, so 'new RunGPSJob(){...}' both defines and
      * launches a job. The anonymous subclass's run() is what executes, and it runs off the AWT
      * event thread. Each job brackets its own work with saveGPSMI() and restoreGPSMI().
      */
     RunGPSJob()
     {
       new Thread( this).start();
     }
     /**
      * The default job disables the GPS menu items and at once restores them. The jobs above
      * replace it.
      */
     public void run()
     {
	saveGPSMI();
        restoreGPSMI();
     }
   };                     


   /**
    * Encapsulates several objects to keep together.
    */
   class ShowPositionWindow
   {
     /**
      * Ties a display window to the Positions it shows and the file records behind them. Lookups
      * in openWindows compare these by identity.
      */
     Positions  thePos;
     ShowPositions   showPosx;
     WPFileRecs      wpFileRecs;

     ShowPositionWindow( ShowPositions sp, Positions p, WPFileRecs wpfr)
     {
        thePos = p;
	showPosx = sp;
	wpFileRecs = wpfr;
     }
     public Positions getPositions()
     {
       return thePos;
     }
     public ShowPositions getShowPositions()
     {
       return showPosx;
     }
     public void toFront()
     {
       showPosx.toFront();
     }
     public Frame getFrame()
     {
       return( showPosx.getFrame());
     }
     public String getTitle()
     {
       Frame f = showPosx.getFrame();
       if( f != null) return( f.getTitle());
       return mtString;
     }

     /**
      * The title is the entry text in the Select Active window list. The same title is used to
      * find the window again.
      */
     public String toString()
     {
       return( getTitle());
     }

     public boolean thisOne( Positions p) { return thePos == p; }
     public boolean thisOne( ShowPositions sp) { return showPosx == sp; }
   }             // end of class ShowPositionWindow




  public static void main( String[] args)
  {
    // The constructor builds and shows the window. The program then runs until exitProgram() calls
    // System.exit().
    new GPSDeviceCommunicator( args);
  }       // end of main()




}   // end of class GPSDeviceCommunicator
