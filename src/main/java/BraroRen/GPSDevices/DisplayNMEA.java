/*
 * Reads NMEA sentences from a GPS receiver on a serial port and shows them in an AWT window: the
 * raw text in a scrolling area, and the parsed position, time, speed, course and route-leg fields
 * in three rows of labels. The constructor builds the menus and label rows, then opens the port
 * and checks that NMEA data arrives. getNextRecord pulls one CR/LF-terminated sentence out of a
 * byte buffer that it fills from the connection and compacts after each sentence. displayRecord
 * splits a sentence with parseFields and sends the fields to the show and format helpers. Those
 * helpers read the unit and bearing flags that the Options menu toggles.
 */
package BraroRen.GPSDevices;

import SyviVel.ArrayUtil;

import SerialComm.SerialConnection;
import SerialComm.SerialConnectionException;
import SerialComm.SerialParameters;

import BraroRen.WayPointDefs;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

public class DisplayNMEA extends Frame
																														implements ActionListener,ItemListener
{
	/**
	 * getNextRecord polls every waitTime ms while its counter times waitTime is at most timeOutms;
	 * the post-increment test lets 12 polls run, so an idle port gives up after about 2400 ms.
	 */
	final int waitTime=200, timeOutms=2000;

	final double FeetPerMeter=3.28084;

	static final byte StartChar = (byte)'$';
	static final byte CkSumChar = (byte)'*';
	static final byte CRChar = 0x0d;
	static final byte LFChar = 0x0a;
	static final String NMEAGPSRecHeader = "$";
	static final String NMEAPropHeader = "$P";

	/**
	 * parseFields stores this text for each empty field between delimiters, and every display step
	 * compares against it before formatting a field.
	 */
	static final String EmptyField = "N/A";		//marks an empty field

	private SerialParameters parameters = new SerialParameters();

	private SerialConnection connection;

	DecimalFormat decForm;

	/**
	 * The window-closing handler clears this flag; this class only ever writes it.
	 */
	public boolean displaying=true;

	MenuBar mb=new MenuBar();

	Menu optionsM=new Menu("Options");
	final String HaltDisplay="Halt display";
	final String StartDisplay="Start display";
	/**
	 * The item's label also holds the state: while it reads HaltDisplay, displayRecord appends
	 * each raw record to the text area.
	 */
	MenuItem stopMI=new MenuItem(HaltDisplay);

	final String MagneticC="Magnetic";
	final String TrueC="True";
	/**
	 * The label names the mode a click switches to, so it starts as "Magnetic" while showAsMag is
	 * false.
	 */
	MenuItem courseType=new MenuItem(MagneticC);

	final String FeetC="Feet";
	final String MetersC="Meters";
	/**
	 * It starts as "Feet" while showAsMeters is true; clicking swaps both the label and the flag.
	 */
	MenuItem distanceMI=new MenuItem(FeetC);

	MenuItem clearMI=new MenuItem("Clear display");

	CheckboxMenuItem debugMI=new CheckboxMenuItem("Debug");

	TextArea ta=new TextArea();

	//--------components for arraying labels in panel
	final Color PositColor=new Color(180,230,255);

	Label position=new Label("Position:  Lat:"),
			latit=new Label(),
			longLabel=new Label("Long:"),
			longit=new Label(),
			altLabel=new Label("Altitude:"),
			altDA=new Label(),
			dateLbl=new Label("Date:"),
			dateDA=new Label(),
			timeLbl=new Label("Time:"),
			timehh=new Label(),
			timemm=new Label(),
			timess=new Label(),
			qualityLbl=new Label("Q:"),
			quality=new Label();

	final int Row1Height=15;

	/**
	 * Entries come in component/Rectangle pairs; y, width and height are absolute, and placeLabels
	 * adds the end of the previous item to x. For example, position spans 1 to 76, latit starts at
	 * 3+76=79 and ends at 153, and longLabel starts at 158.
	 */
	Object row1[]={position,new Rectangle(1,1,75,Row1Height),		//rest is automatically placed
			latit,new Rectangle(3,1,74,Row1Height),
			longLabel,new Rectangle(5,1,37,Row1Height),
			longit,new Rectangle(0,1,84,Row1Height),
			altLabel,  new Rectangle(10,1,48,Row1Height),
			altDA,new Rectangle(0,1, 60,Row1Height),
			dateLbl,new Rectangle(5,1, 30,Row1Height),
			dateDA,new Rectangle(0,1, 50,Row1Height),
			timeLbl,new Rectangle(2,1, 35,Row1Height),
			timehh,	new Rectangle(0,1, 16,Row1Height),
			timemm,	new Rectangle(0,1, 16,Row1Height),
			timess,	new Rectangle(0,1, 16,Row1Height),
			qualityLbl,new Rectangle(5,1,15,Row1Height),
			quality,new Rectangle(0,1,10,Row1Height)
				};

	Label SpeedLbl=new Label("Ground speed:"),
					speedDA=new Label(),
					CourseLbl=new Label("CMG:"),
					courseDA=new Label(),
					MagVarLbl=new Label("Mag var:"),
					magVarDA=new Label();

	final int Row2Y=20;
	final int Row2Height=15;

	/**
	 * Each placeLabels call restarts the x offset at 0, so this row begins again at the left edge:
	 * speed label 1 to 86, then speedDA 86 to 136.
	 */
	Object row2[]={SpeedLbl,new Rectangle(1,Row2Y,85,Row2Height),
				speedDA,new Rectangle(0,Row2Y,50,Row2Height),
			CourseLbl,	new Rectangle(6,Row2Y,35,Row2Height),
			courseDA, new Rectangle(0,Row2Y,45,Row2Height),
			MagVarLbl, new Rectangle(5,Row2Y,50,Row2Height),
			magVarDA, new Rectangle(0,Row2Y,40,Row2Height)
				};

	//	fields of the RMB (route leg) record
	Label FmLbl=new Label("Leg Fm:"),
					fromDA=new Label(),
					ToLbl=new Label("To:"),
					toDA=new Label(),
					RangeLbl=new Label("Range:"),
					rangeDA=new Label(),
					BearingLbl=new Label("Bearing:"),
					bearingDA=new Label(),
					XTELbl=new Label("xte:"),
					xteDA=new Label(),
					VelLbl=new Label("Vel:"),
					velDA=new Label();

	final int Row3Y=36;
	final int Row3Height=15;

	/**
	 * Row 3 ends at y 36+15=51, just inside the panel height PanelHt of 52.
	 */
	Object row3[]={FmLbl,new Rectangle(9,Row3Y,50,Row3Height),
				fromDA,new Rectangle(1,Row3Y,55,Row3Height),
			ToLbl,	new Rectangle(1,Row3Y,20,Row3Height),
			toDA, new Rectangle(1,Row3Y,55,Row3Height),
			RangeLbl, new Rectangle(5,Row3Y,40,Row3Height),
			rangeDA, new Rectangle(1,Row3Y,40,Row3Height),
			BearingLbl, new Rectangle(1,Row3Y,50,Row3Height),
			bearingDA, new Rectangle(1,Row3Y,50,Row3Height),
			XTELbl, new Rectangle(5,Row3Y,25,Row3Height),
			xteDA, new Rectangle(1,Row3Y,35,Row3Height),
			VelLbl, new Rectangle(5,Row3Y,30,Row3Height),
			velDA, new Rectangle(1,Row3Y,50,Row3Height)
				};

	private final int PanelHt=52;

	/**
	 * displayRecord increments these per sentence type; nothing in this class reads them.
	 */
	private int totalCnt = 0;
	private int GGACnt = 0;
	private int GLLCnt = 0;
	private int RMCCnt = 0;
	private int RMBCnt = 0;

	private double magVar=0.0;
	private String magVarDir="E"; //positive (same as T) is an 'E' correction, conver to negative number if so.

	private boolean showAsMag=false;
	/**
	 * Only showHeight reads this flag; showDistance returns the range as received in either mode.
	 */
	private boolean showAsMeters=true;

	public boolean debug=false;

	private final boolean Testing=false;
	private final String TestDataFN ="BraroRen\\GPSDevices\\Garmin\\GPS_COM1_Communications\\Sample_Com1_input.txt";

	private boolean oneTime = false;

	private FileReader NMEA_Data;
	private BufferedReader br;

/*----------------*/

	public DisplayNMEA(String portNm, String baudRt) throws Exception		//instance method, i.e. constructor
	{
		// The steps run in order: menus, then the label rows, then the decimal format, and then
		// the port is opened. The frame is shown last, and an exception from openGPS leaves the
		// constructor after the cursors are restored.
		super("Display GPS data from NMEA records");
		setLayout(new BorderLayout());

		Panel p1 = new Panel();
		// placeLabels positions each label with setBounds, and those bounds hold only when the
		// panel has no layout manager.
		p1.setLayout(null);	//don't use default layout
		p1.setBounds(0,0,600,PanelHt);		//size&place

		stopMI.addActionListener(this);
		optionsM.add(stopMI);

		clearMI.addActionListener(this);
		optionsM.add(clearMI);

		optionsM.addSeparator();

		optionsM.add(courseType);
		courseType.addActionListener(this);

		optionsM.add(distanceMI);
		distanceMI.addActionListener(this);


		optionsM.addSeparator();

		optionsM.add(debugMI);
		debugMI.setState(debug);
		debugMI.addActionListener(this);
		debugMI.addItemListener(this);

		mb.add(optionsM);
		setMenuBar(mb);

		placeLabels(p1,row1);
		//not yet 'done', so can set color

		latit.setBackground(Color.white);
		longit.setBackground(Color.white);
		altDA.setBackground(Color.white);

		placeLabels(p1,row2);
		placeLabels(p1,row3);

		p1.setBackground(PositColor);

		add(p1,BorderLayout.NORTH);
		add(ta,BorderLayout.CENTER);
		ta.setEditable(false);

		// The number format comes from the default locale and is cast to DecimalFormat; with two
		// fraction digits, a bearing of 247.1666 is formatted as "247.17".
		decForm= (DecimalFormat) NumberFormat.getNumberInstance();
		decForm.setMaximumFractionDigits(2);

	  Cursor[] crs=null;

		try
			{
			// openGPS may block for several polling timeouts, so the frame and its direct children
			// show the wait cursor; the finally block restores it whether or not the open
			// succeeds.
			crs=setWaitCursor(this);
			openGPS(this,portNm,baudRt);
			}
		catch(Exception ex)
			{
			throw ex;
		  }
		finally
			{
			resetCursor(this,crs);
			}

		addWindowListener(new WindowAdapter(){		//override just one method
			public void windowClosing(WindowEvent w)
				{
				displaying=false;
				dispose();
				}
			});

		setSize(605,300);
		Dimension ss=Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the frame on the screen: on a 1024x768 screen, a 605x300 frame goes to
		// (209,234).
		setLocation( (ss.width-getBounds().width) /2,	//center
								(ss.height-getBounds().height)/2);
		setResizable(false);
		show();		//done last so that when shown, all of it is done
		}			//end of constructor

	/**
	 * Sets the debug flag and the checkbox together, so the menu matches the flag that
	 * itemStateChanged reads back.
	 */
	public void setDebug(boolean b)
		{
		debug=b;
		debugMI.setState(b);
		}

	/**
	 * Changes each Rectangle's x in place to an absolute position, so an array must be placed only
	 * once; a second pass would shift the labels again.
	 */
	private void placeLabels(Panel p,Object[]lblData)
		{
		int iX=0;
		Rectangle r;
		Component c;
		for(int i=0;i<lblData.length;i+=2)
			{
			c=(Component)lblData[i];
			r=(Rectangle)lblData[i+1];
			r.x+=iX;		//x is an offset from the end of the previous item
			iX=r.x+r.width;
			p.add(c);
			c.setBounds(r);
			}
		}


	/**
	 * The port is opened first, and then up to four records are read through getNextRecord; the
	 * first one starting with "$" (which also covers "$P") counts as success. Each read can wait
	 * about 2.4 s, so a silent port takes roughly ten seconds to fail, and the connection is
	 * closed before the exception is thrown.
	 */
	private void openGPS(Frame f, String portNm, String baudRt)
		throws SerialCommException
		{
		if(debug || WayPointDefs.debug)
			System.out.println("trying to open GPS at: "+portNm+" at "+baudRt);

		parameters.setPortName(portNm);
		parameters.setBaudRate(baudRt);

		connection = new SerialConnection(f,parameters);

		int lpCnt;
		try
			{
			connection.openConnection();
		  lpCnt=0;
			}
		catch(SerialConnectionException ex)
			{
			System.err.println("Open port error: "+ex+"\n on port: "+parameters.getPortName());
			connection.closeConnection();
			throw new SerialCommException("openGPS: open port error, "+ex);
			}

		// The post-increment test lets four attempts run, with lpCnt going 0 to 3.
		while(lpCnt++<4)
			{
			String rec=getNextRecord();
			if(debug || WayPointDefs.debug)
				System.out.println("openGPS recvd: >"+rec+"<");
			if(rec != null && (rec.startsWith(NMEAGPSRecHeader) || rec.startsWith(NMEAPropHeader)))
				return;		//valid record, can return

			if(debug || WayPointDefs.debug)
				System.out.println("Skipping record: "+rec);
			}

		connection.closeConnection();
		throw new SerialCommException("openGPS: Unable to find valid NMEA record");
		}



	/**
	 * Sentences are dispatched on the three-letter type in flds[0], and each field index counts
	 * from the first field after that type. A record that parseFields rejects is still shown in
	 * the raw text area, but it does not add to totalCnt.
	 */
	public void displayRecord(String rec)			//may not be a valid record
		{
		if(stopMI.getLabel().equals(HaltDisplay))
			ta.append(rec+"\n");		//add /n so it appears when printed

		if(debug)
			System.out.println("displaying >>>>"+rec+"<<<<");

		String[] flds=parseFields(rec);

		if(flds == null)
				return;	//quietly skip over bad

		totalCnt++;
		if(flds[0].equals("GGA"))
			{
			GGACnt++;
			showLat(latit,flds[2],flds[3]);
			showLong(longit,flds[4],flds[5]);
			// Altitude is updated only when the field is present, so the label keeps its last
			// value otherwise.
			if(!flds[9].equals(EmptyField))
				altDA.setText(showHeight(flds[9],flds[10]));
			showTime(flds[1]);
			quality.setText(flds[6]);
			}
		else if(flds[0].equals("GLL"))
			{
			GLLCnt++;
			//lat,N/S,long,E/W,time,status
			showLat(latit,flds[1],flds[2]);
			showLong(longit,flds[3],flds[4]);
			showTime(flds[5]);
			}
		else if(flds[0].equals("RMC"))
			{
			RMCCnt++;
			//time,status,lat,N/S,long,E/W,speed,course,date,variation,E/W
			showLat(latit,flds[3],flds[4]);
			showLong(longit,flds[5],flds[6]);
			showTime(flds[1]);
			showDate(flds[9]);
			speedDA.setText(flds[7]);

			if(!flds[10].equals(EmptyField))
				{
				magVarDA.setText(flds[10]+flds[11]);
				// East variation is stored as negative, so adding magVar to a true bearing gives
				// magnetic. For 5.0 E, 100 true shows as 95M, and 2 true as 357M.
				magVar=Double.valueOf(flds[10]).doubleValue();
				magVarDir=flds[11];
				if(magVarDir.equals("E"))
					magVar*=-1;
				}

			if(!flds[8].equals(EmptyField))
				courseDA.setText(getBearing(flds[8]));

			}
		else if(flds[0].equals("RMB"))
			{
			RMBCnt++;
			//status,xte,L/R,from,to,lat,N/S,long,E/W,range,bearing,velocity,arrival
			fromDA.setText(flds[4]);
			toDA.setText(flds[5]);
			rangeDA.setText(showDistance(flds[10]));
			if(!flds[11].equals(EmptyField))
				bearingDA.setText(getBearing(flds[11]));
			if(!flds[2].equals(EmptyField))
				xteDA.setText(flds[2]+flds[3]);

			// This is a string comparison: only the exact text "9.99" turns the label red. Any
			// other value resets the label to the panel background, which the label has as its
			// parent after placeLabels added it.
			if(flds[2].equals("9.99"))
				xteDA.setBackground(Color.red);
			else
				xteDA.setBackground(xteDA.getParent().getBackground());

			velDA.setText(flds[12]);
			}
		}

	//--------------end of displayRecord


	private void showLat(Label field, String degmin, String NS)
		{
		// NMEA latitude is ddmm.mmm, split after two digits: "4807.038" with "N" becomes 48°
		// 07.038'N.
		if(degmin.equals(EmptyField))
			field.setText(EmptyField);
		else
			{
			String deg=degmin.substring(0,2),
							min=degmin.substring(2);
			field.setText(deg+"\u00B0"+" "+min+"'"+NS);		//degree symbol
			}
		}

	/**
	 * Longitude has three degree digits: "01131.000" with "E" becomes 011° 31.000'E.
	 */
	private void showLong(Label field, String degmin, String EW)
		{
		if(degmin.equals(EmptyField))
			field.setText(EmptyField);
		else
			{
			String deg=degmin.substring(0,3),
							min=degmin.substring(3);
			field.setText(deg+"\u00B0"+" "+min+"'"+EW+" ");
			}
		}

	private void showTime(String hhmmss)
		{
		// Receivers send the time empty before a fix; it blanks the three time labels.
		if(hhmmss.equals(EmptyField))
			hhmmss="    ";
		// "123519" shows as 12, 35 and 19; the seconds take the rest of the string, so "123519.00"
		// shows 19.00.
		timehh.setText(hhmmss.substring(0,2));
		timemm.setText(hhmmss.substring(2,4));
		timess.setText(hhmmss.substring(4));
		}

	/**
	 * Reorders ddmmyy so the month comes first: "230394" is shown as 03/23/94.
	 */
	private void showDate(String ddmmyy)
		{
		if(ddmmyy.equals(EmptyField))
			dateDA.setText("");
		else
			{
			String date=ddmmyy.substring(2,4)+"/"+
											ddmmyy.substring(0,2)+"/"+
											ddmmyy.substring(4);
			dateDA.setText(date);
			}
		}

	/**
	 * For true bearings, the field text is kept and a "T" is added. For magnetic bearings, magVar
	 * is added, and the +360 before % keeps negative sums in range: 350 true with 3.0 W variation
	 * gives (350+3+360)%360 = 353M.
	 */
	private String getBearing(String bearing)
		{
		// 247.17, T or M
		if(!showAsMag)
			return bearing+"T";

		double degD=Double.valueOf(bearing).doubleValue();
		return decForm.format((degD+magVar+360)%360)+"M";
		}


	private String showDistance(String dist)
		{
		return dist;
		}


	/**
	 * Any value that is not kept as meters is multiplied as if it were meters, whatever the units
	 * string says: 100 becomes 328.08ft.
	 */
	private String showHeight(String ht, String units)
		{
		if(showAsMeters && units.equals("M"))
			return ht+units;

		double htD=Double.valueOf(ht).doubleValue();
		return decForm.format((htD*FeetPerMeter))+"ft";
		}


	/**
	 * Returns null unless the record starts with "$" and has at least 10 characters. The type is
	 * read from fixed offsets 3 to 5, after a two-character talker, and field parsing starts at
	 * offset 7. A proprietary "$PGRME" yields "RME", which matches no display branch.
	 */
	String[] parseFields(String rec)
		{
		if(rec.startsWith(NMEAGPSRecHeader) && rec.length()>=10)
			{
			String comma=",", asterisk="*";
			String flds[]=new String[50];
			flds[0]=rec.substring(3,6);	//find 'GGA' etc.

			// Delimiters are returned as tokens: a value token takes the delimiter after it, while
			// a delimiter that comes where a value should be means an empty field. "a,,b" gives a,
			// N/A, b.
			StringTokenizer st = new StringTokenizer(rec.substring(7),comma+asterisk,true);

			int ix=1;
			String nt;
			while(st.hasMoreTokens())
				{
				nt=st.nextToken();

				if(nt.equals(comma) || nt.equals(asterisk) )
					flds[ix++]=EmptyField;
				else
					{
					flds[ix++]=nt;

					if(st.hasMoreTokens())
						nt=st.nextToken();
					}

				// Parsing stops at the asterisk, so the checksum digits are never stored.
				// "...,225444,A*1D" ends with A, and in "x,*" the empty field before the asterisk
				// is still stored.
				if(nt.equals(asterisk))
					break;
				}

			String rs[]=new String[ix];
			System.arraycopy(flds,0,rs,0,ix);		//move back to proper length

			if(debug)
				System.out.println("Parsed record: "+rec+"/n to "+ArrayUtil.toString(rs));
			return rs;
			}

		else
			return null;
		}


	/**
	 * Each toggle flips both the menu label and its flag; the new modes apply from the next
	 * displayed record, and labels already shown are not reformatted.
	 */
	public void actionPerformed(ActionEvent ae)
		{
		Object obj=ae.getSource();

		if(obj ==stopMI)
			{
			if(stopMI.getLabel().equals(HaltDisplay))
				stopMI.setLabel(StartDisplay);
			else
				stopMI.setLabel(HaltDisplay);
			}

		else if(obj == clearMI)
			ta.setText("");

		else if(obj == courseType)
			{
			if(courseType.getLabel().equals(MagneticC))
				{
				showAsMag=true;
				courseType.setLabel(TrueC);
				}
			else
				{
				showAsMag=false;
				courseType.setLabel(MagneticC);
				}
			}

		else if(obj == distanceMI)
			{
			if(distanceMI.getLabel().equals(MetersC))
				{
				showAsMeters=true;
				distanceMI.setLabel(FeetC);
				}
			else
				{
				showAsMeters=false;
				distanceMI.setLabel(MetersC);
				}
			}
		else
			System.err.println("unknown AE:"+ae);
		}

	public void itemStateChanged(ItemEvent ie)
		{
		Object src=ie.getSource();

		if(src == debugMI)
			debug=debugMI.getState();
		else
			System.err.println("unknown IE:"+ie);
		}

	/*------------------starting com1 communications*/

	public void closeGPS()
		{
		connection.closeConnection();
		}

	private byte[] readBytes=new byte[4000];

	private int wrtPtr=0;
	private int rdPtr=0;

	/**
	 * Counts the bytes waiting at the connection plus the buffered bytes that have not yet been
	 * consumed, between rdPtr and wrtPtr.
	 */
	int getNbrBytes()
		{
		return connection.getNbrBytes()+(wrtPtr-rdPtr);
		}

	/**
	 * Returns one sentence, from '$' up to but not including CR. It returns null on timeout, on a
	 * partial buffer or on an exception. In the partial-buffer cases, more bytes are appended
	 * first, so a later call can complete the sentence.
	 */
	public String getNextRecord()
		{
		int ix=-1, iy=-1;
		byte[] rec=null;

		try
			{
			if(rdPtr >= wrtPtr)
				{
				int svPtr=wrtPtr;
				int lpCnt=0;
				boolean gotData=false;

				do
					{
					// The value returned by getBytes is taken as the new end of valid data; any
					// advance past svPtr means bytes arrived.
					wrtPtr=connection.getBytes(readBytes,wrtPtr);

					if(svPtr < wrtPtr)
						{
						gotData=true;
						break;
						}

					try
			 			{
			 			Thread.sleep(waitTime);
			 			}
					catch(Exception e){}		//doesn't matter

					}
				while(lpCnt++ *waitTime <= timeOutms);

				if(!gotData) 	//timed out
					{
					System.err.println("getNextRecord(): no data after "+(lpCnt*waitTime)+
							"ms, "+" rd= "+rdPtr+", svPtr="+svPtr+", wrtPtr="+wrtPtr);
					return null;
					}
				}

			if(debug)
				{
				System.out.println("getNxtRec() ptrs: rd="+rdPtr+" wrt="+wrtPtr);
			  System.out.println("  readBytes: "+new String(readBytes,rdPtr,wrtPtr-rdPtr)+
						"\n>>"+showBytes(readBytes,(wrtPtr-rdPtr)+1));
				}

			//now w/actual data
			boolean found=false;

			for(ix=rdPtr;ix<wrtPtr;ix++)
				{
				if(readBytes[ix] == StartChar)
					{
					found=true;
					break;
					}
				}
			// Bytes before the '$' are dropped only when a complete record is taken, because rdPtr
			// then jumps past its CR/LF.
			if(found)
				{
				found=false;

				for(iy=ix+1;iy<wrtPtr;iy++)
					{
					if(readBytes[iy]==CRChar && readBytes[iy+1] == LFChar)
						{
						found=true;
						break;
						}
					}

				if(found)
					//now that we have the whole record, copy it and we're done
					{
					if(debug)
						System.out.println("getNxtRec(): ix= "+ix+" iy="+iy);
					rec=new byte[iy-ix];		//byte-array for record

					long ckSum=0;

					for(int i=0;i<rec.length;i++)
						{
						rec[i]=readBytes[ix+i];
						if(rec[i]==CkSumChar)
							{
							//calc/check cksum here
							}
						ckSum+=rec[i];
						}

					// Unread bytes are moved to the front so the buffer does not fill up. With 50
					// bytes and CR/LF at 38 and 39, rdPtr becomes 40, ten bytes move to positions
					// 0 to 9, and then wrtPtr is 10 and rdPtr is 0.
					rdPtr=iy+2;		//point to beyond CRLF
					if(rdPtr >= wrtPtr) //if done, zero ptrs
						{
						wrtPtr=rdPtr=0;
						}
					else    //move remaining
						{
						try
							{
							System.arraycopy(readBytes,rdPtr, readBytes,0, wrtPtr-rdPtr);
							}
						catch(Exception ex)
							{
							ex.printStackTrace();
							System.out.println("  arraycopy rd="+rdPtr+", wrt="+wrtPtr+", length="+(wrtPtr-rdPtr));
							}

						wrtPtr-=rdPtr;		//wrtPtr now at new location
						rdPtr=0;
						}
					}
				else
					//no cr/lf
					{
					System.err.println("getNxtRec: no (CR|LF) found. wrt="+wrtPtr);
					wrtPtr=connection.getBytes(readBytes,wrtPtr);
					rec=null;
					}
				}
			else
				//no leading '$', need to start again
				{
				System.err.println("getNxtRec: no leading $ found. wrt="+wrtPtr);
				wrtPtr=connection.getBytes(readBytes,wrtPtr);
				rec=null;
				}
			}

		catch(Exception ex)
			{
			ex.printStackTrace();
			System.err.println("getNxtRec() ex "+
					" wrt="+wrtPtr+" rd="+rdPtr+
					(rec==null?" null":" "+showBytes(readBytes,(wrtPtr-rdPtr)+1))+
					" ix="+ix+" iy="+iy+"\n  ex:"+ex);
			rec=null;
			}

		if(rec == null)
			return null;
		else
			return new String(rec);
		}


	final Cursor waitCursor=Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

	/**
	 * Index 0 keeps the frame's cursor and index i keeps the cursor of child i-1. resetCursor
	 * relies on the frame having the same children, in the same order, when it restores them.
	 */
	private final Cursor[] setWaitCursor(Frame f)
		{
		Component[] cmpts=f.getComponents();

		Cursor csrs[]=new Cursor[cmpts.length+1];
		csrs[0]=f.getCursor();

		for(int i=1;i<csrs.length;i++)
			{
			csrs[i]=cmpts[i-1].getCursor();
			cmpts[i-1].setCursor(waitCursor);
			}
		f.setCursor(waitCursor);
		return csrs;
		}

	private final void resetCursor(Frame f,Cursor[] crsrs)
		{
		f.setCursor(crsrs[0]);

		Component[] cmpts=f.getComponents();
		for(int i=1;i<crsrs.length;i++)
			cmpts[i-1].setCursor(crsrs[i]);
		}


 //hex dump of the first length bytes of a record

static char[] hexValue = {'0','1','2','3','4','5','6','7',
														'8','9','A','B','C','D','E','F'};


/**
 * Masking with 0xff stops sign extension, so byte 0xAB gives "AB" and not a negative index. The
 * buffer length is set to exactly two digits per byte plus one space per full group of four: 5
 * bytes give 5*2+5/4 = 11 characters.
 */
public static String showBytes(byte[] rec, int length)
	{
	if(rec == null)
		{
		System.out.println("showBytes called with null record");
		return "";
		}

	StringBuffer sb=new StringBuffer(length*2+length/4);
	sb.setLength(length*2+length/4);	//length of byte and trailing space/4

	int j=0;
	int ix;

	try
		{
		for(int i=0;i<length;i++)
			{
			ix=rec[i]&0xff;
			sb.setCharAt(j++,hexValue[(ix >> 4)]);
			sb.setCharAt(j++,hexValue[(ix & 0x0f)]);	//two hex digits per byte
			if(i%4 == 3)						//every fourth code put a space in
				sb.setCharAt(j++,' ');
			}
		}
	catch(Exception ex)
		{
		System.err.println("showBytes() Error "+ex+"\n j="+j+" "+sb.length()+
				",  rec.length="+rec.length+", length="+length);
		ex.printStackTrace();
		}
	return sb.toString();
	}


}	//------end of DisplayNMEA class
