package BraroRen;

import SyviVel.GetInput;
import SyviVel.ShowMsgBox;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public final class PlotWayPoints
implements ActionListener, AdjustmentListener, ItemListener, ScaleBarCntrlr
{
	// Constants
	static final int MAX_CANVAS_SIZE = 500;		// start canvas size	
	static final int INSET 			 =  20;		// insets for plotted points

	// instance variables
	Positions wayPointData; 	// Store of waypoints to be plotted

	/**
	 * Distances above 10 use one decimal, and the rest use two.
	 */
	private final int TwoDecDigitMax = 10;	// Max value not needing 2 decimal digits

	DecimalFormat wholeForm;
	DecimalFormat wholeLongForm;
	DecimalFormat tenthsForm;
	DecimalFormat hundrethsForm;

	final boolean pwpDebug = false;

	Frame plotFrame;	// display of plot results
	String plotFrameTitle = "";
	PlotPanel pp;	// panel to plot points

	MenuBar mbar	  					= new MenuBar(); 
	Menu scale							= new Menu("Scale");
	Menu view							= new Menu("View");
	Menu options						= new Menu("Options");	 
		MenuItem ZoomIn    				= new MenuItem("ZoomIn");
		MenuItem ZoomOut   				= new MenuItem("ZoomOut");
		MenuItem clearLabels			= new MenuItem("Clear labels");
		MenuItem incrFont 				= new MenuItem("Incr Font");
		MenuItem decrFont 				= new MenuItem("Decr Font");
		CheckboxMenuItem showLabels   	= new CheckboxMenuItem("Show labels"); 
		CheckboxMenuItem showPOI   		= new CheckboxMenuItem("Show Points of Interest(POI)");
		CheckboxMenuItem showNames   	= new CheckboxMenuItem("Show names");
		CheckboxMenuItem showLegs		= new CheckboxMenuItem("Show legs", true);
		CheckboxMenuItem showSBCBMI		= new CheckboxMenuItem("Use Scrollbars", true);
		CheckboxMenuItem showLLCBMI		= new CheckboxMenuItem("Show lat/long lines"); 
		CheckboxMenuItem showKnots   	= new CheckboxMenuItem("Show kts for tracklog");
		
		// Popup menu support items
		final String MarkPOIID 		= "Mark as POI";
		final String ClearPOIID 	= "Clear POI";
		PopupMenu	posDetailsPUM		= new PopupMenu("Position Details");
			MenuItem 	showInfoMI		= new MenuItem("Waypoint Info");
			MenuItem 	copyToWorkMI	= new MenuItem("Copy to Work");
			MenuItem 	markAsPOIMI		= new MenuItem(MarkPOIID);
			MenuItem	chngWPNameMI	= new MenuItem("Change WP name");

	Scrollbar hScrollB	= new Scrollbar(Scrollbar.HORIZONTAL);
	Scrollbar vScrollB	= new Scrollbar(Scrollbar.VERTICAL);
	ScaleBar  hScaleB	= new ScaleBar(this, ScaleBar.HORIZONTAL);		// horizontal
	ScaleBar  vScaleB	= new ScaleBar(this, ScaleBar.VERTICAL);		// vertical

	Cursor zoomCursor 	= Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	Cursor defCursor 	= Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	Cursor moveCursor 	= Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	Cursor handCursor 	= Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	
	Font dispFont = new Font("Serif", Font.PLAIN, 10);
	int OriginPtX;							// Origin pt that normWP numbers work from
	int OriginPtY;
	int ZeroZeroPtX;						// true 0,0 pt for whole plot
	int ZeroZeroPtY;
	/**
	 * The same factor must be used for every getNormalPosition and getPosition call, or
	 * coordinates will not compare.
	 */
	final int DegFactor = 10000;			// used in getNormalPosition calculations
	double scalingFactor;					// global setting called from Waypoints plot display
	/**
	 * A value of 1 means unzoomed with no scrollbars. Each zoom-in click doubles it.
	 */
	int zoomFactor = 1;						// how many times we have zoomed
	boolean zoomingIn = false;
	boolean zoomingOut = false;


	/**
	 * The PlotPanel arrays are sized once from wpd.size(). Every later addPoint must fit that
	 * count. Any exception here is only printed, so the object may be left partly built.
	 */
	public PlotWayPoints(Positions wpd)
	{
	  try 
	  {
		wayPointData = wpd;	
		
		// pp is the center of our display and takes the number of waypoints as input 
		//	so that we can size accordingly
		pp = new PlotPanel(this, wayPointData.size(), hScrollB, vScrollB); 
		tenthsForm = (DecimalFormat)NumberFormat.getNumberInstance(); 
		tenthsForm.setMaximumFractionDigits(1);
		hundrethsForm = (DecimalFormat)NumberFormat.getNumberInstance(); 
		hundrethsForm.setMaximumFractionDigits(2);
		wholeForm = (DecimalFormat)NumberFormat.getNumberInstance(); 
		wholeForm.setMaximumFractionDigits(0);
		// Longitude degrees are padded to three digits. Example: 5 shows as 005.
		wholeLongForm = new DecimalFormat("000");

		plotFrame = new Frame();
		plotFrameTitle = "Plot of "+wayPointData.description;
		plotFrame.setTitle(plotFrameTitle);

		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		plotFrame.setSize(ss.width-200,ss.height-40);
		plotFrame.setLocation(100,0);
		plotFrame.addWindowListener(new WindowAdapter()
			{public void windowClosing(WindowEvent we)
			 {plotFrame.setVisible(false); 
			  plotFrame.dispose();}
			});

		// initialize menu bar and menus
		ZoomIn.addActionListener(this);
		scale.add(ZoomIn);
		// ZoomOut stays disabled until a zoom-in click on the panel enables it.
		ZoomOut.setEnabled(false);
		ZoomOut.addActionListener(this);
		scale.add(ZoomOut);
		mbar.add(scale);

		showLabels.addItemListener(this);
		view.add(showLabels);
		showPOI.addItemListener(this);
		view.add(showPOI);
		showNames.addItemListener(this);
		view.add(showNames);
		showLegs.addItemListener(this);
		view.add(showLegs);
		clearLabels.addActionListener(this);
		view.add(clearLabels);
		view.addSeparator();

		view.add(showSBCBMI);
		showSBCBMI.addItemListener(this);
		view.add(showLLCBMI);
		showLLCBMI.addItemListener(this);
		mbar.add(view);

		options.add(showKnots);
		showKnots.addItemListener(this);
		mbar.add(options);
		plotFrame.setMenuBar(mbar);	
		
		// Make popup menu
		showInfoMI.addActionListener(pp);	
		posDetailsPUM.add(showInfoMI);
		
		copyToWorkMI.addActionListener(pp);	
		posDetailsPUM.add(copyToWorkMI);	
		
		chngWPNameMI.addActionListener(pp);	
		posDetailsPUM.add(chngWPNameMI);
			// This is decided once at construction, so a work store set later is not reflected.
			copyToWorkMI.setEnabled(WayPointDefs.workSP != null);	
		posDetailsPUM.addSeparator();

		// Make MarkAsPOI PopupMenu item
		markAsPOIMI.addActionListener(pp);	
		posDetailsPUM.add(markAsPOIMI);
			
		// The popup must belong to the frame before the panel's show() call, because the show
		// origin has to be inside the popup parent's hierarchy.
		plotFrame.add(posDetailsPUM);
	  }
	  catch (Exception ex)
	  {ex.printStackTrace();}
	}
	
	public void actionPerformed(ActionEvent ae) 
	{
		Object src = ae.getSource();

		if (src == ZoomIn)
		{if (zoomingIn)									    	// we are zooming In
			{pp.setCursor(defCursor);							// reset cursor
			 zoomingIn = false;
			 ZoomIn.setLabel("ZoomIn");
			}
		 else													// we start zooming in
			{pp.setCursor(zoomCursor);							// change cursor
			 zoomingIn = true;
			 ZoomIn.setLabel("ZoomIn ON");
			 zoomingOut = false;								// cancel zoom out
			 ZoomOut.setLabel("ZoomOut");
			 // Scrollbars are added only at zoom 1, and only when "Use Scrollbars" is checked.
			 if (zoomFactor == 1 && showSBCBMI.getState()) 		// first zoom - add scroll bars
				addScrollBars();
			}
		}
		else if (src == ZoomOut)									
		{	if (zoomingOut)										// we are zooming Out
			{zoomingOut = false;
			 ZoomOut.setLabel("ZoomOut");
			 pp.setCursor(defCursor);						    // reset cursor
			}
			else												// we start zooming Out
			{if (zoomFactor == 1)								// shouldn't be able to hit this but
				{System.err.println(">*>*>*>*>Zoom Out with factor=1 ???");
				 removeScrollBars();
				 ZoomOut.setEnabled(false);
				 return;
				}
			 zoomingOut = true;
			 ZoomOut.setLabel("ZoomOut ON");
			 zoomingIn = false;									// cancel zoom in
			 ZoomIn.setLabel("ZoomIn");
			 pp.setCursor(zoomCursor);							// change cursor
			}
		}
		
		else if (src == incrFont)									// event on Incr Font menu
			dispFont = new Font(dispFont.getName(), dispFont.getStyle(), dispFont.getSize()+1);
		else if (src == decrFont)
			dispFont = new Font(dispFont.getName(), dispFont.getStyle(), dispFont.getSize()-1);
		else if (src == clearLabels)
			{showLabels.setState(false);
			 showPOI.setState(false);
			 showNames.setState(false);
			 pp.clearLabels();
			}
		else
			System.err.println("Unknown ae "+ae);
	}
	
	public void itemStateChanged(ItemEvent ie)
	{
		Object src = ie.getSource();
		if (src == showLabels || src == showNames || src == showLegs || src == showPOI)
			pp.repaint();
		else if (src == showSBCBMI)
		{if (showSBCBMI.getState())
			addScrollBars();
		 else
			removeScrollBars();
		}
		else if (src == showLLCBMI)
			pp.repaint();
			
		else if (src == showKnots)
			{}
			
		else
			System.err.println("Unknown item event: "+ie);
	}

	// function to display scroll bars
	void addScrollBars()
	{
		// add horizontal scroll bar
		plotFrame.add(hScrollB,"South");
		hScrollB.removeAdjustmentListener(this);		// listen once, however often added
		hScrollB.addAdjustmentListener(this);

		// add vertical scroll bar
		plotFrame.add(vScrollB,"East");
		vScrollB.removeAdjustmentListener(this);
		vScrollB.addAdjustmentListener(this);

		plotFrame.validate();		// tell hosting window to display
	}

	// function to remove the scroll bars
	void removeScrollBars()
	{
		// reset and remove both scroll bars
		hScrollB.setValue(0);
		vScrollB.setValue(0);
		plotFrame.remove(hScrollB);
		plotFrame.remove(vScrollB);
		
		plotFrame.validate();		// tell hosting window to display
	}

	//------------------- Event Listeners for scrollbar display -------------------
	public void adjustmentValueChanged(AdjustmentEvent ae)
	{Object src = ae.getSource(); 							// get event source
	 if (src == hScrollB)									// horizontal sb
		hScaleB.setValue(hScrollB.getValue());
	 else if (src == vScrollB)
		vScaleB.setValue(vScrollB.getValue());
	 else													// safety
		System.out.println("Unknown adjustment"+ae);
	 pp.sbChanged(hScrollB, vScrollB);

	 // The sequence is:
	 // 1.	sbChanged sets tX/tY to the negated scroll bar values and repaint()'s
	 // 2.	paint() translates the origin by tX/tY and plots everything
	 //		(lat/long lines, legs, nodes etc)
	 if (WayPointDefs.plot_debug) 
		{Scrollbar sb = (Scrollbar)ae.getSource();
		 System.out.println("Adj SB "+(sb.getOrientation()==Scrollbar.VERTICAL ? "ver" : "hor")
		 	+" Val="+sb.getValue()+" Ui="+sb.getUnitIncrement()+" Bi="+sb.getBlockIncrement()
		 	+" max="+sb.getMaximum()+" vis="+sb.getVisibleAmount());
		}
	}

	// callback used by the ScaleBars
	// returns the text items to display on the scale bar of the given orientation
	public ScaleBarDisplayItem[] setScaleBarVal(int orientation, int size)
	{if (orientation == ScaleBar.VERTICAL)									// vertical position
	 {ScaleBarDisplayItem[] sbdis = new ScaleBarDisplayItem[4];
	  // Scroll pixels divided by scalingFactor times zoomFactor give normalized units from
	  // OriginPt. Example: value 200, factor 0.01 and zoom 2 give 10000. Orientation 11 is
	  // vertical, and any other value is horizontal.
	  int y = (int)(vScrollB.getValue()/(scalingFactor*zoomFactor) + OriginPtY);
	  if (y < 0) y = 0;
	  Position p = Position.getPosition(new Point(0, y), DegFactor);
	  sbdis[0] = new ScaleBarDisplayItem(new Point(0,0),	p.getDegLat()+"°");
	  sbdis[1] = new ScaleBarDisplayItem(new Point(0,15),	p.getMinLat()+"'"+p.getDirLat());
	
	  // When the whole range is visible the array is returned early. Entries 2 and 3 stay null, or
	  // entry 1 for the horizontal bar.
	  if (vScrollB.getVisibleAmount() == vScrollB.getMaximum())
	  	return sbdis;
	
	  // Okay - the Scroll bars are a bit confusing but give us relative positions on either side of
	  // the current screen display.  getVisibleAmount tells us how many pixels 'up or down' relative
	  // to the current view are shown
	  int halfWay = vScrollB.getVisibleAmount()/2;
	  // A visible amount of 20 px or less is treated as no scrollbar, and half the panel is used
	  // instead.
	  if (halfWay <= 10) halfWay = pp.getSize().height/2;	// allow for no SB	
	  y = (int)((vScrollB.getValue()+halfWay)/(scalingFactor*zoomFactor) + OriginPtY);
	  p = Position.getPosition(new Point(0, y), DegFactor);
	  sbdis[2] = new ScaleBarDisplayItem(new Point(0,size/2-15),	p.getDegLat()+"°");
	  sbdis[3] = new ScaleBarDisplayItem(new Point(0,size/2),	p.getMinLat()+"'"+p.getDirLat());
	  return sbdis;
	 }
	 else														// horizontal position
	 {ScaleBarDisplayItem[] sbdis = new ScaleBarDisplayItem[2];
	  int x = (int)(hScrollB.getValue()/(scalingFactor*zoomFactor) + OriginPtX);
	  if (x < 0) x = 0;
	  Position p = Position.getPosition(new Point(x, 0), DegFactor);	// initial position 
	  sbdis[0] = new ScaleBarDisplayItem(new Point(0,0),
	  			 p.getDegLong()+"°"+" "+p.getMinLong()+"'"+p.getDirLong());

	  if (hScrollB.getVisibleAmount() == hScrollB.getMaximum())
	  	return sbdis;
	  
	  // Okay - the Scroll bars are a bit confusing but give us relative positions on either side of
	  // the current screen display.  getVisibleAmount tells us how many pixels 'left or right' relative
	  // to the current view are shown
	  int halfWay = hScrollB.getVisibleAmount()/2;
	  if (halfWay <= 10) halfWay = pp.getSize().width/2;
	  x = (int)((hScrollB.getValue()+halfWay)/(scalingFactor*zoomFactor) + OriginPtX);
	  p = Position.getPosition(new Point(x, 0), DegFactor);
	  sbdis[1] = new ScaleBarDisplayItem(new Point(size/2-15,0),
	  			 p.getDegLong()+"°"+" "+p.getMinLong()+"'"+p.getDirLong());
	  return sbdis;
	 }
	}
	
	//------------------- Independant of scroll bar support -------------------	

	final int NbrLinesLL = 6; 											// nbr lines of LL latitude / longitude
	double degWidth;													// width of all waypoints in degrees
	double degHeight;													// height of all waypoint in degrees 
	Position topLeftCorner = null;										// top left corner of lat/long plot
	// all the following normalized factors use getNormalPosition(DegFactor)
	int northMostNorm;													// northern most position	
	int westMostNorm;													// western most position (+ve)

	/**
	 * Every position goes to pp in order, "End Of Leg" markers included. Only the other positions
	 * widen the north, south, east and west bounds that set the scale.
	 */
	public void plotWP()
	{
		int wm = 3600000;		// initial western most point - comes down
		int nm = 1800000;		// initial northern most point - comes down
		int em = 0;				// initial easternmost
		int sm = 0;				// initial southernmost - goes up
		double northernMostDeg = 0;
		double westernMostDeg = 0;
		String northernMostDir = "N";
		String westernMostDir = "W";
		Position lastPos = null;
		CandD cd = null;
		// pp has not been added to the frame yet. On the first call this is the 500x500 size set
		// in the PlotPanel constructor, so the factor is fitted to that size.
		Dimension ppSize = pp.getSize();
		Position pos;								// used in lat/long calcs
		
		for (Enumeration en = wayPointData.elements(); en.hasMoreElements(); )
		{pos = (Position)en.nextElement();
		 Point tp = pos.getNormalPosition(DegFactor);
		 
		 if (WayPointDefs.plot_debug) 
		 	System.out.println("plotWP() pos: "+pos.getName()+", normalPos= "+
		 		tp+",  "+Position.getPosition(tp, DegFactor));
		 
		 // A leg's course and distance runs from lastPos and is left null for POIs. lastPos skips
		 // "End Of Leg" markers, because the continue below bypasses its update, but POIs still
		 // become lastPos.
		 if (lastPos != null && ! pos.isPOI())
		 {cd = CandD.compGreatCircle(lastPos, pos);
		 }
		 else
		 	cd = null;
		 
		 pp.addPoint(tp, pos, cd);
		 
		 if (pos.getName().equals("End Of Leg"))
		    continue;
		 if (tp.x < wm)												// longitude values are +ve here
		 {wm = tp.x; westernMostDeg = pos.decDegLong(); westernMostDir = pos.getDirLong();}
		 if (tp.x > em)
		 {em = tp.x;}
		 if (tp.y < nm)												// lat values are +ve here
		 {nm = tp.y; northernMostDeg = pos.decDegLat(); northernMostDir = pos.getDirLat();}
		 if (tp.y > sm)
		 {sm = tp.y;}
		 lastPos = pos; 
		}
		
		// The corner takes its latitude from the north-most point and its longitude from the
		// west-most point, which may be two different waypoints. If this throws, topLeftCorner
		// keeps its previous value.
		try
		{topLeftCorner = new Position(northernMostDeg, northernMostDir, westernMostDeg, westernMostDir);
		}
		catch (Exception ex)
		{System.err.println("Error creating topLeftCorner "+ex);
		}
		
		int xInset = 0;
		int yInset = 0;
		double factor;
		
		// The longer span is fitted inside INSET margins and the shorter span is centred. Example:
		// spans 20000 wide and 10000 tall on 500x500 give xInset 20 and factor (500-40)/20000 =
		// 0.023. Then yInset = (500 - 10000*0.023)/2 = 135. The square branch is also taken when
		// both spans are 0.
		if ((sm-nm) > (em-wm))										// taller than wide
		 {yInset = INSET;
		  factor = (ppSize.width - 2*INSET)*1./(sm-nm);
		  xInset = (int)(ppSize.width - (em-wm)*factor)/2;
		 }
		else if ((em-wm) > (sm-nm))									// wide than tall
		 {xInset = INSET;
		  factor = (ppSize.height - 2*INSET)*1./(em-wm);
		  yInset = (int)(ppSize.height - (sm-nm)*factor)/2;
		 }
		else														// square
		 {factor = (ppSize.height - 2*INSET)*1./(sm-nm);
		  xInset = INSET;
		  yInset = INSET; 
		 }
		 
		 // OriginPt is the normalized coordinate that sits at panel pixel 0. With wm 1000, xInset
		 // 20 and factor 0.023, it is 1000 - 20/0.023, which truncates to 130.
		 OriginPtX = (int)(wm - xInset/factor);
		 OriginPtY = (int)(nm - yInset/factor);
		 ZeroZeroPtX = xInset;
		 ZeroZeroPtY = yInset;
		 if (WayPointDefs.plot_debug) 
		 	System.out.println("ZeroZero pt="+ZeroZeroPtX+","+ZeroZeroPtY+", OriginPt= "+
		 						OriginPtX+","+OriginPtY);
		 degWidth = (em - wm)/(double)DegFactor;
		 degHeight = (sm - nm)/(double)DegFactor;
		 northMostNorm = nm;
		 westMostNorm = wm;
		 if (WayPointDefs.plot_debug)
		 	System.out.println("N-S= "+degHeight+", W-E= "+degWidth+
		 						", westernMost="+westernMostDeg+"/"+westMostNorm+
		 						", northMost="+northernMostDeg+"/"+northMostNorm+
		 						"\n     tLC="+topLeftCorner+", factor="+factor);

		 // The order of these three calls matters. setOrigins divides by owner.scalingFactor, so
		 // setScalingFactor must run first. setScale reads OrigPts after setOrigins has rebased
		 // them onto the west-most and north-most point, so it must run last.
		 pp.setScalingFactor(factor);
		 pp.setOrigins(wm, nm, em, sm, xInset, yInset);
		 pp.setScale(factor);
		 // show() lays out the panel, and its doLayout calls setScrollBars. That needs max_X and
		 // max_Y, which setOrigins has just set above.
		 plotFrame.add(pp,"Center");
		 plotFrame.show();

		 if (WayPointDefs.plot_debug)
			System.out.println("plotWP() Bounds are: "+nm+" "+sm+" "+wm+" "+em+
							   " Factor="+factor+", OriginPt: "+OriginPtX+","+OriginPtY+
							   ", Insets: "+xInset+","+yInset+"\n"+
							   " northMost = "+northernMostDeg+
							   "\n westMost = "+westernMostDeg+
							   "\n     "+plotFrame.getInsets()+" "+pp.getSize());

		} // end plotWP()
	
	//------------------- Support Class -------------------	
	// semi-self contained, stand-alone class for plotting
	static final class PlotPanel extends Component implements ActionListener 
	{int idx;				// used in plotting waypoints 
	 /**
	  * The arrays run in parallel, indexed by addPoint order, and idx counts the filled entries.
	  */
	 final PlotWayPoints owner;	// owning instance
	 
	 final int ZOOM_IN  = 1; // flag to zoom in
	 final int ZOOM_OUT = 2; // flag to zoom out
	
	 int totW; 				// total width of canvas
	 int totH; 				// total height of canvas
	 int tX;				// required translation value on X axis
	 int tY;     			// required translation value on Y axis
	 int posX;
	 int posY;
	 Scrollbar hSB;			// horizontal scroll bar
	 Scrollbar vSB;			// vertical scroll bar
	
	 final int ptDia = 8;		// point node dia
	 final int NON_SELECTED = -1; 
	 /**
	  * After setOrigins these are offsets from the west-most and north-most point. pts holds the
	  * same points scaled to pixels.
	  */
	 Point[] OrigPts;		// Original set of points read from input.  
	 Point[] pts;			// array holding waypoint locations
	 String[] wpNames;		// Waypoint names
	 boolean[] isDuplicate;	// Identifies duplicate WP (do not display)
	 boolean[] showLabel;	// Flag array to indicate which labels should be shown
	 Rectangle[] namesRect; // array of booked places based on textwidth for each waypoint name
	 /**
	  * cd[0] is always null, because the first point has no predecessor.
	  */
	 CandD[] cd;			// course and distance between to connecting waypoints (if labels requested)
	 String[] cdCourse;		// string version of course
	 String[] cdDistance;	// string version of cd
	 CDRectangle[] cdRect;	// actual way c and d is displayed
	 Position[] allPos;		// original Position's for each node
	 
	 int selRect 			 = NON_SELECTED;	// set to selected wayNames rect
	 int selCD 				 = NON_SELECTED;	// set to selected lat Distance rect
	 int selNode 			 = NON_SELECTED;	// set to selected wayNames node
	 int selEndNode 		 = NON_SELECTED;	// set to selected if mouse rel'ed on node
	 int saveSel			 = NON_SELECTED;	// temp storage for above 
	 Point dragPoint		 = null;			// point where last drag operation finished
	 String selCourse 	 	 = "";				// course and distance for above
	 String selDistance 	 = "";
	 String selSpeed 	 	 = "";
	 Color selColor 			 = Color.red; 
	 Color connColor 		 = Color.red;
	 Color lineColor 		 = Color.black;
	 Color LL_lineColor		 = Color.gray;
	 Color dragColor 		 = Color.blue;
	 Color nodeRectColor		= new Color(250,220,100);
	 Color nodeColor			= Color.cyan;
	 Color poiColor			= Color.yellow; 
	 Color cdColor			 = new Color(200,200,80); 
	 Color cdSelColor	 	 = Color.green; 
	 Color cdConnColor 		 = Color.green;
	 boolean overRect 		 = false;
	 Rectangle wpBounds;				// the rectangle representing the bounds of all waypoints
	 
	 int max_X;							// maximum X/Y values (in normalized format)
	 int max_Y;
	 
	 Point PopUp_loc;					// location of component to display Popup menu
	 MouseEvent PopUp_me;				// saved MouseEvent
	 int PopUp_i;						// index to node for position
	
	 // minutes sub-divisions for plotting lat/long lines
	 final double[] desiredLines = new double[]{20.,10.,5.,2.,1.,.5,.25,(1./6.),(1./12.),(1./30.),(1./60.),
												(1./120.),(1./300.),(1./600.),(1./1200.),(1./3000.),
												(1./6000.),(1./12000.)};

	  
	 //------------------- Constructor -------------------	 
	 public PlotPanel(PlotWayPoints owner, int nbrWPs, Scrollbar hSBx, Scrollbar vSBx)
	 {super();
	  this.owner = owner;
	  idx = 0;
	  setSize(MAX_CANVAS_SIZE, MAX_CANVAS_SIZE);
	  totW = MAX_CANVAS_SIZE;
	  totH = MAX_CANVAS_SIZE;
	  pts = new Point[nbrWPs]; 
	  OrigPts = new Point[nbrWPs]; 
	  wpNames = new String[nbrWPs];
	  namesRect = new Rectangle[nbrWPs]; 
	  isDuplicate = new boolean[nbrWPs];
	  showLabel = new boolean[nbrWPs];
	  cd = new CandD[nbrWPs]; 
	  cdCourse = new String[nbrWPs];
	  cdDistance = new String[nbrWPs];
	  cdRect = new CDRectangle[nbrWPs];
	  allPos = new Position[nbrWPs];
	  
	  hSB = hSBx; 
	  vSB = vSBx;
	
	  // mouse handling: popup menu, selection of labels/nodes and zooming
	  addMouseListener(new MouseAdapter()
		{public void mousePressed(MouseEvent me)
		 {if (me.isPopupTrigger() || (me.getModifiers() & InputEvent.META_MASK) != 0)
		  {Point p = new Point(me.getX()-tX, me.getY()-tY);				// resolve translation
		   int i = inNode(p);
		   if (i >= 0)													// point a node
		   {Component c = (Component)me.getSource();
			Position aPos = allPos[i];
			if (aPos.isPOI())
				owner.markAsPOIMI.setLabel(owner.ClearPOIID);
			else
				owner.markAsPOIMI.setLabel(owner.MarkPOIID);
			owner.posDetailsPUM.show(c, me.getX(), me.getY());
			if (WayPointDefs.plot_debug) 
				System.out.println("RightClick node:"+i+", p="+p+", "+allPos[i]);
			PopUp_loc = getLocationOnScreen();
			PopUp_me = me;
			PopUp_i = i;
		   }
		  }
		  else
		  {posX = me.getX(); 											// for drag scrolling
		   posY = me.getY();
		   Point p = new Point(me.getX()-tX, me.getY()-tY);	
		   if (WayPointDefs.plot_debug)
			System.out.println("Mouse Pressed at: "+me.getX()+", "+me.getY()+", "+p);
		   // Hit tests run in priority order: label boxes, last-drawn first so the one on top
		   // wins, then course/distance boxes, then nodes, and only then zooming. A press on any
		   // label therefore never zooms.
		   for (int i = namesRect.length -1; i >= 0; i--)				// start with last WP on top of others
		   {if (namesRect[i] != null && namesRect[i].contains(p) 		// ignore "End of Leg" and duplicates
		   	&& ! isDuplicate[i]
		   	&& (showLabel[i] 
		   	|| owner.showLabels.getState()
		   	|| owner.showNames.getState()
			|| owner.showPOI.getState()))
			{selRect = i; repaint();
			 return;
			}
		   }

		   // cdRect[0] is never filled, because paint only builds a box for i > 0.
		   for (int i = cdRect.length -1; i >= 1; i--)	// idx 0 is always null - don't bother with
		   														// that particular location
		   {if (cdRect[i] != null && cdRect[i].contains(p))
			  {selCD = i; repaint();
			   return;
			  }
		   }
		   
		   int i = inNode(p);
		   if (i >= 0)												// point at node
			{if (pts[i] == null) return;
			 // mouseClicked restores selNode from saveSel, so a plain click on a node toggles its
			 // label without leaving it selected for dragging.
			 saveSel = selNode;  
			 selNode = i;
			 return;
			}
	
		   if (owner.zoomingIn)											 
		   {owner.zoomFactor *= 2;									// double zoom factor
			owner.plotFrame.setTitle(owner.plotFrameTitle+" (X"+owner.zoomFactor+")");
			if (WayPointDefs.plot_debug)
				System.out.println("Zooming In "+me.getX()+" "+me.getY()+" "+p+" "+
							   "zFactor:"+owner.zoomFactor);
			setScale(owner.zoomFactor *owner.scalingFactor);
			resetRectangles();
			setScrollBars(p.x, p.y, ZOOM_IN);
			owner.ZoomOut.setEnabled(true);
			repaint();
		   }

		   else if (owner.zoomingOut)								// zoom out IF have had result of a zoom in
		   {if (owner.zoomFactor == 1)
			{System.err.println(">>>>*** Zoom out with zf=1");
			 setCursor(owner.defCursor);							// reset cursor
			 owner.ZoomOut.setEnabled(false);						// make sure not allowed again
			 owner.zoomingOut = false;								// cancel zoom out
			 owner.removeScrollBars();
			 return;
			}
			// Zoom out is only reached with zoomFactor above 1, and reaching 1 removes the
			// scrollbars and clears the translation.
			owner.zoomFactor /= 2;									// reset the zoom factor
			if (WayPointDefs.plot_debug)
				System.out.println("Zooming Out "+me.getX()+" "+me.getY()+" "+p+" "+
							   "Zfactor:"+owner.zoomFactor);
			setScale(owner.zoomFactor * owner.scalingFactor);
			resetRectangles();
			if (owner.zoomFactor == 1)								// just unzoomed if '1'
			 {setCursor(owner.defCursor);							// reset cursor
			  owner.ZoomOut.setEnabled(false);						// make sure not allowed again
			  owner.zoomingOut = false;								// cancel zoom out
			  owner.removeScrollBars();
			  setTranslate(0,0);
			  owner.plotFrame.setTitle(owner.plotFrameTitle);
			 }
			else													// still zoomed but reduce factors
			 {setScrollBars(-p.x/2, -p.y/2, ZOOM_OUT);
			  owner.plotFrame.setTitle(owner.plotFrameTitle+" (X"+owner.zoomFactor+")");
			 }
			repaint();
		   }
		  }
		 }
		 
		 public void mouseReleased(MouseEvent me)
		 {if (me.isPopupTrigger()) return;
		  
		  Point mp = new Point(me.getX()-tX, me.getY()-tY);
		  if (WayPointDefs.plot_debug)
			System.out.println("Mouse Released at "+mp.x+","+mp.y);
		  
		  if (! (owner.zoomingIn || owner.zoomingOut))
			setCursor(owner.defCursor);								// reset cursor
		  else
			setCursor(owner.zoomCursor);
		   
		  // okay - are we releasing over one of the other nodes
		  if (selRect == NON_SELECTED && selCD == NON_SELECTED
		  	 && selNode != NON_SELECTED && dragPoint != null)
		  {int i = inNode(mp);
		   if (i >= 0 && i != selNode)								// if i==-1 anywhere else on screen
		   {dragPoint = pts[i];										// 'glue' to node
			selEndNode = i;
			CandD cd = CandD.compGreatCircle(allPos[selNode], allPos[selEndNode]);
			selCourse = owner.tenthsForm.format(cd.courseT)+"°"+"T";
			if (cd.distance > owner.TwoDecDigitMax)
			 selDistance = owner.tenthsForm.format(cd.distance)+"nm";
			else
			 selDistance = owner.hundrethsForm.format(cd.distance)+"nm";
			if (owner.showKnots.getState())
			 {String wpnm1 = allPos[selNode].getName();
			  String wpnm2 = allPos[selEndNode].getName();
			  double duration = timeDiff(wpnm1, wpnm2);
			  // Speed is distance divided by hours from the timestamps in the two names; none without them.
			  selSpeed = (duration > 0) ? owner.tenthsForm.format(cd.distance / duration)+"kts" : "";
			 }
		   }
		 else // also if we are plotting distance from waypoint to some other point on the screen
   		   if (i < 0 || (i != selNode && i != selEndNode && selEndNode != NON_SELECTED))
		   {dragPoint = null;
			selNode = NON_SELECTED;
			selEndNode = NON_SELECTED;
		   }
		  }
		  // Label and box drags always end on release, whatever else happened.
		  selRect = NON_SELECTED; 
		  selCD = NON_SELECTED;
		  repaint();
		 } // mouseReleased()
		 
		 public void mouseClicked(MouseEvent me)
		 {if (me.isPopupTrigger() || (me.getModifiers() & InputEvent.META_MASK) != 0)
		  	return;
		  		
		  Point mp = new Point(me.getX()-tX, me.getY()-tY);
		  int i = inNode(mp);
		  if (i >= 0)												// clicking on node
		  {selNode = saveSel;
		   showLabel[i] = ! showLabel[i];  	
			repaint();
		  }

		  if (WayPointDefs.plot_debug)
			System.out.println("Mouse clicked at "+mp+" node:"+i+" selNode: "+selNode);
		 }
		});	// end MouseAdapter added by addMouseListener
	
	 addMouseMotionListener(new MouseMotionAdapter() 
		{public void mouseDragged(MouseEvent me)
		 {Point p = new Point(me.getX()-tX, me.getY()-tY);
		  if (selRect != NON_SELECTED)									// dragging selected place
		  {namesRect[selRect].x = p.x;
		   namesRect[selRect].y = p.y;
		   repaint();
		  }
		  else if (selCD != NON_SELECTED)								// dragging latLong distance
		  {cdRect[selCD].x = p.x;
		   cdRect[selCD].y = p.y;
		   repaint();
		  }
		  else if (selNode != NON_SELECTED)
		  {selEndNode = NON_SELECTED;
		   dragPoint = p;
		   repaint();
		  }
		  if (selRect == NON_SELECTED && selCD == NON_SELECTED && selNode == NON_SELECTED 
		  	  && owner.zoomFactor > 1)									// drag scrolling if zoomed in
		  {int dX = posX - (posX = me.getX());							// calc how much we've moved
		   int dY = posY - (posY = me.getY());
		   Dimension dim = getSize();
		   tX -= dX;
		   if (tX > 0) tX = 0;
		   if (tX < -(owner.zoomFactor -1)*dim.width) tX = -(owner.zoomFactor -1)*dim.width;
		   tY -= dY;
		   if (tY > 0) tY = 0;
		   if (tY < -(owner.zoomFactor -1)*dim.height) tY = -(owner.zoomFactor -1)*dim.height;
		   repaint();
		  }	
		 } 	// end mouseDragged
		 // Cursor precedence: the move cursor over a visible label or box, then the hand over a
		 // node, then the zoom or default cursor.
		 public void mouseMoved(MouseEvent me)
		 {Point p = new Point(me.getX()-tX, me.getY()-tY);
		  for (int i = 0; i < namesRect.length; i++)
		  {if (namesRect[i] != null
		  	&& (owner.showLabels.getState() || showLabel[i]
		  		|| owner.showNames.getState() || owner.showPOI.getState())
		  	&& namesRect[i].contains(p)) 
			{overRect = true;
			 setCursor(owner.moveCursor);
			 return;
			}
		  }
		  for (int i = 1; i < cdRect.length; i++)
		  {if (cdRect[i] != null
		  	   && (owner.showLabels.getState() || showLabel[i])
		  	   && cdRect[i].contains(p))
			{overRect = true;
			 setCursor(owner.moveCursor);
			 return;
			}
		  }
		  int i = inNode(p);
		  if (i >= 0)
		  {setCursor(owner.handCursor);
		   return;
		  }
		  if (! (owner.zoomingIn || owner.zoomingOut))
			setCursor(owner.defCursor);								// reset cursor
		  else
			setCursor(owner.zoomCursor);
		  if (overRect)
		  {overRect = false;
		   if (! (owner.zoomingIn || owner.zoomingOut))
			setCursor(owner.defCursor);								// reset cursor
		   else
			setCursor(owner.zoomCursor);
		  }
		 } 	// end mouseMoved
		}); // addMouseMotionListener
	 }	// end PlotPanel
	
	 // hours between the "ddMMyy HH:mm" timestamps embedded in two waypoint names
	 final double timeDiff(String wpnm1, String wpnm2)
	 {int i = wpnm1.indexOf(":");
	  // The timestamp must read "ddMMyy HH:mm", with 9 characters before the first colon and 2
	  // after it. A shorter prefix makes substring throw, and that returns 0.
	  int j = wpnm2.indexOf(":");
	  if (i < 1 || j < 0)
		return 0.0;
	  try
	  {SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy HH:mm");
	   Date date1 = sdf.parse(wpnm1.substring(i-9, i+3));
	   Date date2 = sdf.parse(wpnm2.substring(j-9, j+3));
		// Seconds are truncated by the /1000 and the result is absolute. Example: 90 minutes apart
		// gives 1.5.
		double diff = Math.abs((date1.getTime()/1000) - (date2.getTime()/1000));
		diff /= 60*60;		// divide by 60mins * 60 secs to get hours
		return diff;	
	  }
	  catch (Exception ex)
	  {System.err.println("ex "+ex);
	   return 0.0;
	  }
	 }
			
	
	
	 /**
	  * PopUp_i, PopUp_loc and PopUp_me were saved by the press that opened the popup. Every item
	  * acts on that node.
	  */
	 public void actionPerformed(ActionEvent ae)
	 {Object src = ae.getSource();
	  if (src == owner.showInfoMI)
	  {new ShowMsgBox(allPos[PopUp_i].getName()+" info",
					 "Description: "+allPos[PopUp_i].getDescription()+
					 "\nLatitude: "+allPos[PopUp_i].getLatString()+
					 "\nLongitude: "+allPos[PopUp_i].getLongString(),
					 owner.plotFrame, false, 180, PopUp_loc.x+PopUp_me.getX(), 
					 PopUp_loc.y+PopUp_me.getY(), false);
	  }
	  
	  else if (src == owner.copyToWorkMI)
	  {Position aPos = (Position)allPos[PopUp_i].clone();
	   aPos.addEditWPUpdateListener(WayPointDefs.workSP);
	   WayPointDefs.workSP.wpChanged(new WPUpdateEvent(this, EditWayPoint.ADD_POSITION, aPos));
	  }
	  
	  else if (src == owner.chngWPNameMI)
	  {Position aPos = allPos[PopUp_i];
	   GetInput gi = new GetInput("Enter new waypoint name", new Frame(), "Set name", aPos.getName());
	   String wpNm = gi.getResponse();																	
	   if (wpNm == "") return;										// user pressed cancel
	   try
	   {aPos.setName(wpNm);
	   }
	   catch (Exception ex)
	   {System.err.println(ex);}
	  }
	  
	  else if (src == owner.markAsPOIMI)
	  {Position aPos = allPos[PopUp_i];
	   // The label was set when the popup opened. "Mark as POI" sets the flag and "Clear POI"
	   // clears it.
	   aPos.setPOI(owner.markAsPOIMI.getLabel().equals(owner.MarkPOIID));
	   repaint();
	  }
	  
	  else System.out.println("Unknown AE "+ae);
	 }
	  
	 // Routine called to see if point p hit a node
	 final int inNode(Point p)
	 {for (int i = 0; i < idx; i++)
	  {if (allPos[i].isEndOfLeg) continue;
		// A hit means the point lies strictly within 4 px of a node centre. "End Of Leg" entries
		// are skipped, and the lowest index wins.
		if ( (pts[i].x-p.x)*(pts[i].x-p.x) + (pts[i].y-p.y)*(pts[i].y-p.y) < 4*4)
			return i;
	  }
	  return -1;
	 }
	
	 // routine invoked by Menu to reset rectangles on zoom
	 void resetRectangles()
	 {for (int i = 0; i < idx; i++)
	   {namesRect[i] = null;
		// Label boxes the user has moved lose their positions too. paint rebuilds them at the
		// nodes.
		cdRect[i] = null;
	   }
	 }
	  
	 // routine to clear all labels and connectors
	 void clearLabels()
	 {for (int i = 0; i < idx; i++)
		showLabel[i] = false;
	  dragPoint = null;			// can't overlay selected connectors without labels !
	  selNode = NON_SELECTED;	// Ditto
	  selEndNode = NON_SELECTED;
	  repaint();
	 }

	 // used to add point and details to wayPointData
	 void addPoint(Point p, Position pos, CandD cd)
	 {String n;
	  // This store sits outside the try, so a call beyond the size passed to the constructor
	  // throws to the caller.
	  allPos[idx] = pos;
	  n = pos.getName();
	  isDuplicate[idx] = false;
	  // A duplicate has the same name and the same normalized point as an earlier entry. This
	  // compares unrebased points, so all points must be added before setOrigins.
	  for (int i = idx-1; i >= 0; i--)
	  {if (wpNames[i].equals(n) && OrigPts[i].equals(p))
		{isDuplicate[idx] = true;
		 break;
		}
	  }
	  try
	  {wpNames[idx] = n; 
	   this.cd[idx] = cd;								// CandD between this and previous point
	   if (cd != null)
	   {cdCourse[idx] = owner.tenthsForm.format(cd.courseT)+"°"+"T";
		if (cd.distance > owner.TwoDecDigitMax)
		 cdDistance[idx] = owner.tenthsForm.format(cd.distance)+"nm";
		else
		 cdDistance[idx] = owner.hundrethsForm.format(cd.distance)+"nm";
	   }
	   // idx only advances once the entry is complete. A caught failure leaves idx unchanged, so
	   // the next call reuses the slot.
	   OrigPts[idx++] = p;
	   if (WayPointDefs.plot_debug)
		System.out.println("addPoint(): "+p+" for "+pos);
	  }
	  catch (Exception ex)
	  {System.err.println(ex.getMessage()+" for index: "+idx);
	   ex.printStackTrace();
	  }
	 }
	
	 void setScalingFactor(double sf)
	 {owner.scalingFactor = sf;
	 }
	 
	 // global values set here to be used in lat/long calc - without using Point etc
	 void setOrigins(int wm, int nm, int em, int sm, int xIn, int yIn)
	 {max_X = (int)((em - wm) + 2*(double)xIn/owner.scalingFactor);
	  max_Y = (int)((sm - nm) + 2*(double)yIn/owner.scalingFactor);
	  wpBounds = new Rectangle(wm-xIn, nm-yIn, max_X, max_Y);
	  if (WayPointDefs.plot_debug)
	  	System.out.println("setOrigins() wpBounds: "+wpBounds);
	  Point svOld = new Point();
	  for (int i = 0; i < idx; i++)
	  {svOld = OrigPts[i];
	   OrigPts[i].x = OrigPts[i].x - wm;
	   OrigPts[i].y = OrigPts[i].y - nm;
	   if (WayPointDefs.plot_debug)
	   	 System.out.println("Origins reset "+wpNames[i]+" fm:"+svOld+" to:"+OrigPts[i]);
	  }
	 }

	 // sets up scale 
	 void setScale(double factor)
	 {int i = 0; 
	  try
	  {for (i = 0; i < idx; i++)
		{pts[i] = new Point();
		 // The insets are added after scaling, so zooming never scales the margin.
		 pts[i].x = (int)(OrigPts[i].x*factor)+owner.ZeroZeroPtX; 
		 pts[i].y = (int)(OrigPts[i].y*factor)+owner.ZeroZeroPtY;
		 if (WayPointDefs.plot_debug)
			System.out.println("setScale() Scaled "+wpNames[i] +" fm:"+OrigPts[i]
							   +" to:"+pts[i]+", factor: "+factor);
		}
	  }
	  catch (Exception ex)
	  {System.err.println("setScale() ex "+i+" "+idx);
	   ex.printStackTrace();
	  }
	 }
	 
	 // Event handlers to be invoked externally
	 // Sets the translation from the scroll bar positions and repaints
	 public void sbChanged(Scrollbar hSB, Scrollbar vSB)
	 {tX = - hSB.getValue(); 
	  tY = - vSB.getValue();
 	  repaint();
	 }
	
	 // recompute the scroll bars whenever the panel is laid out
	 public void doLayout()
	 {super.doLayout();
	  System.out.println("doLayout() "+getSize());
	  // Zero arguments select the layout-only branch of setScrollBars, which keeps the current
	  // scroll values.
	  setScrollBars(0, 0, 0);
	 }
	
	 // caller of following is reset routines
	 public void setTranslate(int x, int y)
	 {tX = x;
	  tY = y;
	 }
	
	 // routine to ensure that we display smoothly between scrollbars and our window/scaling
	 // factor requirements. Note cX|cY are +ve i.e. on entry point (normalized) from 0,0 i.e.
	 // tX/tY/values are -ve
	 void setScrollBars(int cX, int cY, int zoomFlag)
	 {int wPP = getSize().width;
	  int hPP = getSize().height;
	  int centerX = wPP/2;
	  int centerY = hPP/2;
	  int vValue = vSB.getValue();	// starting values -- will move as we zoom in/out
	  int hValue = hSB.getValue();
	  // totW and totH are the virtual canvas in pixels. Example: max_X 21739 at zoom 2 and scale
	  // 0.023 gives about 1000 px.
	  totW = (int)(max_X * owner.zoomFactor * owner.scalingFactor);
	  totH = (int)(max_Y * owner.zoomFactor * owner.scalingFactor);

	  if (cX == 0 && cY == 0 && zoomFlag == 0)				// window moved/sized
	  {// Math.min/max keep the view on screen if it falls off top/left
	   tX = -Math.max(0, Math.min(totW - wPP, hSB.getValue()));
	   tY = -Math.max(0, Math.min(totH - hPP, vSB.getValue()));
	  }
	  else
	  {if (zoomFlag == ZOOM_IN)										
		   {vValue = 2*vValue + cY;
		    hValue = 2*hValue + cX;
		   }
	   else if (zoomFlag == ZOOM_OUT)									
		   {vValue /= 2;
		   	hValue /= 2;
		   }
	   else
	      System.err.println("Invalid zoomFlag: "+zoomFlag);
  		if (owner.zoomFactor == 1)
		{tY = 0;
		 tX = 0;
		}
	    else
	   {tX -= cX;
	    tY -= cY;
	   }
	 }
	  // following correct to virtual size of box (totW, totH) i.e. go from 0 to .. not -ve to +ve 
	  vSB.setValues(vValue, hPP, vSB.getMinimum(), totH);			// reset value, visible amt and min
	  vSB.setBlockIncrement(Math.min(totH/10, hPP));				// page size
	  vSB.setUnitIncrement(Math.min(totH/50, hPP/5));				// arrow size
	  hSB.setValues(hValue, wPP, hSB.getMinimum(), totW);
	  hSB.setBlockIncrement(Math.min(totW/10, wPP));
	  hSB.setUnitIncrement(Math.min(totW/50, wPP/5));
	  owner.hScaleB.setValue(hSB.getValue());
	  owner.vScaleB.setValue(vSB.getValue());
	  if (WayPointDefs.plot_debug)
	  	{System.out.println("setScrollBars()  tX="+tX+" tY="+tY+"   cX="+cX+" cY="+cY+
			" h="+hPP+" w="+wPP+" totW="+totW+" totH="+totH);
	  	 showSB(vSB);
	   	 showSB(hSB);
	  	}
	 }
	
	 void showSB(Scrollbar sb)
	 {System.out.println((sb.getOrientation() == Scrollbar.VERTICAL ? "ver" : "hor")
		 	+"  Val="+sb.getValue()+" Max="+sb.getMaximum()+" Vis="+sb.getVisibleAmount()
		 	+"  UIncr="+sb.getUnitIncrement()+" BIncr="+sb.getBlockIncrement());
	 }
	
	 //------------------------ Main Plot routine -------------------------
	 public void paint(Graphics bg) 
	 {// move our drawing canvas 
	  // Everything below draws in content coordinates. The mouse handlers subtract tX/tY to match.
	  bg.translate(tX, tY);
	  FontMetrics fm = bg.getFontMetrics(getFont());	// font on bg same as this component
	  int asc = fm.getAscent(), fmH = fm.getHeight() + 2;
	  int lastWPIdx = NON_SELECTED;						// index to last 'real Pos' used for CD calcs
	
	  // plot lat/long lines
	  if (owner.showLLCBMI.getState()) 
	   {Position linesStartPos = null;					// position in lat/long for displaying lines 
		double maxDeg = Math.max(owner.degWidth, owner.degHeight); 
		// With zoom 1 and a largest span of 2.0 degrees, the raw spacing is 2/6 ≈ 0.333.
		double degBetweenLines = maxDeg / (double)(owner.NbrLinesLL*owner.zoomFactor); 
		if (WayPointDefs.plot_debug)
	  		System.out.print("initial degBetweenLines="+degBetweenLines);
		// This takes the first entry of the descending desiredLines not above 1.25 times the
		// spacing. Example: 1.25*0.333 = 0.417 gives 0.25. Below the smallest entry the raw
		// spacing is kept.
		degBetweenLines = findDesiredLine(degBetweenLines);
		try
		{linesStartPos = getBoundary(owner.topLeftCorner, degBetweenLines);
		}
		catch (Exception ex)
		{ex.printStackTrace();};
		Dimension plotSize = getSize();
		if (WayPointDefs.plot_debug)
		  	System.out.println(", desired degBetweenLines: "+degBetweenLines+
					   	   ", plotSize:"+plotSize);
		Point topLeft = linesStartPos.getNormalPosition(owner.DegFactor);
		Point nextLong = null;
		Point nextLat = null;
		if (WayPointDefs.plot_debug)
		  	System.out.println("topLeft before conversion: "+topLeft);
		topLeft.x = (int)((topLeft.x - owner.westMostNorm)*owner.scalingFactor*owner.zoomFactor) + owner.ZeroZeroPtX;
		topLeft.y = (int)((topLeft.y - owner.northMostNorm)*owner.scalingFactor*owner.zoomFactor) + owner.ZeroZeroPtY;
		if (WayPointDefs.plot_debug)
		  	System.out.println("linesStartPos:"+linesStartPos+", topLeft after:"+topLeft);

		bg.setColor(LL_lineColor);
		int x = topLeft.x;									// x,y used for 'next' lines to be drawn
		int endX = x + plotSize.width - tX;					// NB: as we are focused on a 'part' of the
		int y = topLeft.y;									// 	image, end will never actually be reached
		int endY = y + plotSize.height - tY;				// unless complex lines etc we haven't factored in 
		if (WayPointDefs.plot_debug)
		  	System.out.println("x|endX: "+x+","+endX+", y|endY: "+y+","+endY+", tX|tY: " + tX+","+tY);
		Font svFont = getFont();
		bg.setFont(new Font("Monospaced", Font.PLAIN, 9));
		String dirLong = "E";
		double changeDir = 1.;
		if (linesStartPos.directionWest())							// since we start to west, don't
			{changeDir = -1.;										// need to check for WestBounds
			 dirLong = "W";
			}
			
		int cntr = 0;	
		// At most 50 longitude lines are stepped, with no test against endX.
		while (cntr++ < 50)											// sanity check
		{// ie. only display if beyond 0 postion i.e. when may have to check for linewidth
		 // Only lines at or right of the visible left edge are drawn.
		 if (x >= topLeft.x - tX)			// would only be greater for single LL box
		 {bg.drawLine(x, -tY, x, plotSize.height - tY);	// 2nd y point because may be scrolled
		  String deg = owner.wholeLongForm.format(linesStartPos.getDegLongI());
		  bg.drawString(deg+"°", x-20, -tY +10); 
		  if (getMin(linesStartPos.decDegLong()) > 0.)
		  {String min = owner.tenthsForm.format(getMin(linesStartPos.decDegLong()));	// tenths of minutes
		   bg.drawString(min+"'"+dirLong, x+2, -tY +10);
		  }
		  else
			bg.drawString(dirLong, x+3, -tY +10);
		 }
		 // Starting west, the longitude value falls as the lines move east, so the step is
		 // negative. The same applies to latitude starting north.
		 linesStartPos.setDegLong(linesStartPos.decDegLong() + (changeDir * degBetweenLines));
		 nextLong = linesStartPos.getNormalPosition(owner.DegFactor);
		 x = (int)((nextLong.x - owner.westMostNorm)*owner.scalingFactor*owner.zoomFactor) + owner.ZeroZeroPtX;
		}
		
		String dirLat = "S";
		changeDir = 1.;
		if (linesStartPos.directionNorth())							// since we start to north, don't
			{changeDir = -1.;										// need to check for NorthBounds
		 	 dirLat = "N";
			}
		cntr = 0;												// reset sanity check on loop	
		// Latitude lines stop at the bottom of the visible area or after 50.
		while(y < endY && cntr++ < 50)
		{// ie. only when in the box area
		 if (y >= topLeft.y - tY) 		// would only be greater for single LL box
		 {bg.drawLine(-tX, y, plotSize.width -tX, y);	// 2nd x point because may be scrolled
		  String deg = owner.wholeForm.format(linesStartPos.getDegLatI());
		  bg.drawString(deg+"°", -tX+4, y - 1);
		  if (getMin(linesStartPos.decDegLat()) > 0.)
		  {String min = owner.tenthsForm.format(getMin(linesStartPos.decDegLat()));	// tenths of minutes
		   bg.drawString(min+"'"+dirLat, -tX+4, y + 9);
		  }
		  else
	 		bg.drawString(dirLat, -tX+20, y);
		 }
		 linesStartPos.setDegLat(linesStartPos.decDegLat() + (changeDir * degBetweenLines));
		 nextLat = linesStartPos.getNormalPosition(owner.DegFactor);
		 y = (int)((nextLat.y - owner.northMostNorm)*owner.scalingFactor*owner.zoomFactor) + owner.ZeroZeroPtY;
		}
		bg.setFont(svFont);
	   } // end showLLCBMI.getState
	  
	  // plot waypoints as nodes
	  for (int i = 0; i < idx; i++) 
	  {// define rectangle bounding waypoint name based on textwidth + ptDia (assume word can fit 
	   // in zero pixels i.e. same place as point used to produce it)
	   // 2 will affect selection fractionally and space between lines
		if (namesRect[i] == null)									// only compute once
		 {int w = fm.stringWidth(wpNames[i]);
		  // The box starts at the node and is built only while null, so a dragged position
		  // survives repaints until resetRectangles.
		  namesRect[i] = new Rectangle(pts[i].x, pts[i].y, w, fmH-2);
		 }
		 // lastWPIdx still points at the previous non-POI, non-"End Of Leg" node here, because it
		 // is updated after the leg is drawn. A leg is skipped when either list neighbour is "End
		 // Of Leg" or the node is a POI.
		 if (i > 0 && lastWPIdx >= 0							// at least 2 non-POIs
			 && ! wpNames[i-1].equals("End Of Leg") 
			 	&& ! wpNames[i].equals("End Of Leg")
			 	&& ! allPos[i].isPOI()
			 	// draw the line if requested and "Selected" or if we are showing all connectors
			 && (owner.showLegs.getState()))
		 {bg.setColor(lineColor);
		  bg.drawLine(pts[lastWPIdx].x, pts[lastWPIdx].y, pts[i].x, pts[i].y);
		  if (owner.showLabels.getState() || showLabel[i] || showLabel[lastWPIdx])
		  {if (cdRect[i] == null)
		   {int centerX = (pts[lastWPIdx].x + pts[i].x)/2;
			int centerY = (pts[lastWPIdx].y + pts[i].y)/2;
			int w = Math.max(fm.stringWidth(cdCourse[i]), fm.stringWidth(cdDistance[i]));
			// The box is centred on the leg midpoint, and its height fits the course and distance
			// lines.
			cdRect[i] = new CDRectangle(this, centerX - w/2, centerY - fmH/2, w, 2*fmH-9,
											  centerX, centerY);
			if (WayPointDefs.plot_debug)
				System.out.println("filled cdRect "+cdRect[i]);
		   }
		   CDRectangle wr = cdRect[i];
		   // A connector is drawn only once the box has been dragged away from where it was
		   // created.
		   if (wr.moved())											// draw only if moved
		   {bg.setColor(cdConnColor);
			bg.drawLine(wr.x+wr.width/2, wr.y+wr.height/2, wr.connX, wr.connY);
		   }
		   if (i == selCD)											// can't happen for i == 0
			bg.setColor(cdSelColor);
		   else
			bg.setColor(cdColor);
		   bg.fillRect(wr.x, wr.y, wr.width, wr.height);						
		   bg.setColor(Color.black);
		   bg.drawString(cdCourse[i], wr.x, wr.y + asc);
		   bg.drawString(cdDistance[i], wr.x, wr.y + asc + fmH -6);
		  }
		 }						
		 if (! (allPos[i].isPOI() || allPos[i].isEndOfLeg()))
			lastWPIdx = i;
		 
		 if (! wpNames[i].equals("End Of Leg") && ! isDuplicate[i])
		 {// plot node
		  bg.setColor(Color.black);
		  bg.drawOval(pts[i].x-ptDia/2, pts[i].y-ptDia/2, ptDia, ptDia);
		  if (allPos[i].isPOI())
			bg.setColor(poiColor);
		  else
			bg.setColor(nodeColor);
		  bg.fillOval(pts[i].x-ptDia/2+1, pts[i].y-ptDia/2+1, ptDia-2, ptDia-2);
		  
		  if (owner.showLabels.getState() || owner.showNames.getState() || showLabel[i]
		  || (owner.showPOI.getState() && allPos[i].isPOI()))	// Show POI's unless overruled above
		  {Rectangle r = namesRect[i];
		   // The connector is drawn only when both x and y differ from the node.
		   if (r.x != pts[i].x && r.y != pts[i].y)					// don't show if paralled with Pt
		   {bg.setColor(connColor);
			bg.drawLine(pts[i].x, pts[i].y, r.x + r.width/2, r.y + r.height/2);
		   }
		   if (i == selRect)
			bg.setColor(selColor);
		   else if (allPos[i].isPOI())
			bg.setColor(poiColor);
		   else
			bg.setColor(nodeRectColor);
		   bg.fillRect(r.x, r.y, r.width, r.height);							
		   bg.setColor(Color.black);
		   bg.drawString(wpNames[i], r.x, r.y + asc);
		  }
		 }
	  } // end for loop
	  
	  // plot detaills for latest user-dragged connector
	  if (selNode != NON_SELECTED && dragPoint != null)
	  {bg.setColor(dragColor);
	   // The drag line is drawn after all the nodes, so it stays on top.
	   bg.drawLine(pts[selNode].x, pts[selNode].y, dragPoint.x, dragPoint.y);
	   if (selEndNode != NON_SELECTED)			
	   {int centerX = (pts[selNode].x + pts[selEndNode].x)/2;
	    int centerY = (pts[selNode].y + pts[selEndNode].y)/2;
		int w = Math.max(fm.stringWidth(selCourse), fm.stringWidth(selDistance));
		CDRectangle wr = new CDRectangle(this, centerX - w/2, centerY - fmH/2, w, 2*fmH-9,
								   centerX, centerY); 
		bg.setColor(cdColor); 							// course/distance box
		int xHt = 0;
		if (owner.showKnots.getState())
			xHt = 12; 
		// The 12 extra pixels make room for the speed line.
		bg.fillRect(wr.x, wr.y, wr.width, wr.height + xHt);						
		bg.setColor(Color.black);
		bg.drawString(selCourse, wr.x, wr.y + asc);
		bg.drawString(selDistance, wr.x, wr.y + asc + fmH -6);
	    if (owner.showKnots.getState())
			bg.drawString(selSpeed, wr.x, wr.y + asc + fmH + 6);
	   }				
     }
	} // end paint()

	 //------------------------ Lat/Long calculation routines -------------------------
	 // Routine to return the minutes part of a decimal-degree value.
	 // E.G. 50.5 deg will return 30.0
	 private double getMin(double deg)
	 {double min = deg - (int)deg;  //get fractional part
	  // Only the fractional part counts. Example: 50.5 gives 30.0.
	  min *= 60;					 //make minutes
	  return min;
	 }
	
	 // Routine to set Latitude to 'nicer' positions, as well as setting longitude accordingly
	 // - basically we want to work from Lat deg/mm and Long deg/mm (to be displayed beside the
	 // lines)
	 Position getBoundary(Position pos, double deltaDeg) throws BadPositionException
	 {int WorkFactor = 60240;
	  // Each coordinate is cut to a whole multiple of deltaDeg in WorkFactor units. Adding
	  // WorkDegBL-1 first makes that cut round up instead.
	  int WorkDegBL = Math.max(1, (int)(deltaDeg*WorkFactor));	// equivalent in degrees * WorkFactor, at least 1 for a zero spacing
	  int northMostLineLatI = (int)(pos.decDegLat()*WorkFactor) + (pos.directionNorth()? WorkDegBL -1 : 0);
	  int work1 = northMostLineLatI / WorkDegBL * WorkDegBL;
	  double northMostLineLat = work1*1./WorkFactor;
	 
	  int westMostLineLongI = (int)(pos.decDegLong()*WorkFactor) + (pos.directionWest()? WorkDegBL -1 : 0);
	  int work2 = westMostLineLongI / WorkDegBL * WorkDegBL;
	  double westMostLineLong = work2*1./WorkFactor;
	  return new Position(northMostLineLat, pos.getDirLat(), westMostLineLong, pos.getDirLong());
	 }
	
	 // Routine to return the largest minute-based figure not exceeding 1.25 times the 
	 // calculated line spacing
	 double findDesiredLine(double degs)
	 {for (int i = 0; i < desiredLines.length; i++)
		{if ((1.25*degs) >= desiredLines[i]) return desiredLines[i];
		}                                                                 
		System.err.println("*** didn't find Desired Line for "+degs);
		return degs;
	 }
	
	 //------------------------ CDRectangle class -------------------------
	 static class CDRectangle extends Rectangle
	 {int originX;			// original X location of rectangle
	  /**
	   * originX and originY record where the box was created, so moved() tells whether it was
	   * dragged. connX and connY are the leg midpoint the connector runs to.
	   */
	  int originY;			// original Y location of rectangle
	  public int connX;
	  public int connY;
	  private final PlotPanel panel;
	  
	  public CDRectangle(PlotPanel panel, int x, int y, int w, int h, int cx, int cy)
	  {super(x, y, w, h);
	   this.panel = panel;
	   originX = x; originY = y;
	   connX = cx;  connY = cy;
	  }
	  
	  public boolean moved()
	  {return (originX != x || originY != y);
      }	
	 }  // end CDRectangle
	
} // end PlotPanel
}
