/*
 * Shows a frame for entering a new way point or editing an existing one: route, name, latitude and
 * longitude as degrees, minutes and direction, a POI flag, and, when WayPointDefs.GPS_Type is set,
 * a GPS name plus a waypoint number for "Micrologic" units. The constructor builds and shows the
 * window. Callers may then fill it with setPosition or setRoute and register a listener. On Save,
 * actionPerformed validates the fields. In add mode it builds a ";"-separated record and parses it
 * into a new Position. In edit mode it updates the saved Position in place. In both modes
 * doGPSUpdate copies the GPS fields and the listener receives a WPUpdateEvent.
 */
package BraroRen;

import SyviVel.ErrDialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
     Provide the utility to add/edit an individual Way Point
 */
public class EditWayPoint extends Frame implements ActionListener, KeyListener
{
    /**
     * Mode passed to the constructor; any other value only prints an error and leaves the default
     * title and background.
     */
    public static final int ADD_POSITION = 1;
    public static final int EDIT_POSITION = 2;

    /**
     * Upper bound used when Save suggests a GPS name from the way point name.
     */
    public static final int MaxGPSNameLen = 8;
    
    /**
     * Field separator of the add-mode record; getCkName turns ';' in user text into '/' so user
     * text cannot add fields.
     */
    static final String fldSep = ";";
    MenuBar         mb;
    MenuItem        fmo;
    MenuItem        fme;
    MenuItem        emv;

    TextField       aRoute;
    TextField       wpName;
    TextField       gpsName;
    /**
     * Created only when GPS_Type is "Micrologic", otherwise null; gpsName is likewise created only
     * when GPS_Type is not null.
     */
    TextField       wpNbr;      // used by MicroLogic GPS units
    DegInputField   degLat;
    MinInputField   minLat;
    TextField       dirLat;
    DegInputField   degLong;
    MinInputField   minLong;
    TextField       dirLong;
    Checkbox        PtOfInt = new Checkbox("POI", false);
    Button          bSave;
    Button          bClear;
    Button          bCancel;

    DecimalFormat   decForm;

    private int     mode;
    /**
     * Set by setPosition; edit-mode Save changes this object in place and then clears it.
     */
    Position        svPos;	// position record (if mode==EDIT_POSITION)

    /**
     * Only one listener is held; a later addEditWPUpdateListener call replaces it.
     */
    EditWPUpdateListener  ewpul;	// to notify someone of WayPoints being added



    /**
    WayPoint (point ref) Editing frame
    */
    public EditWayPoint(int mode)
    {
        super();

        this.mode = mode;
        
        setLayout(new BorderLayout());
        setResizable(false);
        if (mode == EDIT_POSITION)
        {
            setBackground(Color.yellow);
            setTitle("Edit Way point");
        }
        else if (mode == ADD_POSITION)
        {
            setBackground(Color.green);
            setTitle("Enter new Way point");
        }
        else System.err.println("EditWP: unknown mode: "+ mode);
        
        mb = new MenuBar();

        Menu fm = new Menu("File");		// File Menu (of menu bar)
        fmo = new MenuItem("Open...");
        fmo.addActionListener(this);
        fm.add(fmo);
        fme = new MenuItem("Exit");
        fme.addActionListener(this);
        fm.add(fme);
        mb.add(fm);

        Menu em = new Menu("View");		// View menu of menu bar
        emv = new MenuItem("List...");
        emv.addActionListener(this);
        em.add(emv);
        mb.add(em);

        // p1 = panel to hold Route Descr
        Panel p1 = new Panel();
        
        Label l1 = (WayPointDefs.GPS_Type == null)
                ? new Label("Area/Route:")		// not GPS specific
                : new Label("Description:");	// generic for all the other
        p1.add(l1);
        aRoute = new TextField(40);
        p1.add(aRoute);
        
        add(p1, BorderLayout.NORTH);	// first panel

        // p2 = panel to hold Way Point Name
        Panel p2 = new Panel();
        Label l2 = new Label("Name:");
        p2.add(l2);
        wpName = new TextField(25);
        p2.add(wpName);

        Label l3 = new Label("Latitude:");
        p2.add(l3);
        // The second argument is passed along with the field; the degree range is 0..90 for
        // latitude and 0..180 for longitude.
        degLat = new DegInputField(this, 2);
        degLat.setMinMax(0, 90);
        p2.add(degLat);
        minLat = new MinInputField(this, 6);
        p2.add(minLat);
        // Defaults to N and W, which Clear later empties.
        dirLat = new TextField("N", 1);
        p2.add(dirLat);

        Label l4 = new Label("Longitude:");
        p2.add(l4);
        degLong = new DegInputField(this, 3);
        degLong.setMinMax(0, 180);
        p2.add(degLong);
        minLong = new MinInputField(this, 6);
        p2.add(minLong);
        dirLong = new TextField("W", 1);
        p2.add(dirLong);

        p2.add(PtOfInt);
        
        add(p2, BorderLayout.CENTER);	// middle panel

        Panel p3 = new Panel();			// Panel to hold buttons
        // GPS-specific fields are added only here, so later code must check GPS_Type or null
        // before touching gpsName or wpNbr.
        if (WayPointDefs.GPS_Type != null)	// not null: has GPS specific gunk
        {
            p3.setLayout(new FlowLayout(FlowLayout.LEFT));
            p3.add(new Label("GPS name:"));
            p3.add(gpsName = new TextField(8));	// single option
            if (WayPointDefs.GPS_Type.equals("Micrologic"))
            {
                p3.add(new Label("Waypoint nbr:"));
                p3.add(wpNbr = new TextField(2));
            }
            else  p3.add(new Label("                      ")); // pad
        }
        bSave = new Button("Save");
        p3.add(bSave);
        bSave.addActionListener(this);
        // Key listeners on each button let Enter act like a click, through keyPressed.
        bSave.addKeyListener(this);
        bClear = new Button("Clear");
        p3.add(bClear);
        bClear.addActionListener(this);
        bClear.addKeyListener(this);
        bCancel = new Button("Cancel");
        p3.add(bCancel);
        bCancel.addActionListener(this);
        bCancel.addKeyListener(this);

        add(p3, BorderLayout.SOUTH);	// 3rd panel w/ buttons & options
 
        addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent we)
                {
                    // Closing only disposes this frame; no listener event is sent.
                    dispose();
                }
            }
        );
        pack();
        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the packed frame, e.g. a 1280-pixel-wide screen and a 600-pixel frame give x =
        // (1280-600)/2 = 340.
        setLocation((ss.width - getBounds().width) / 2,
            (ss.height - getBounds().height) / 2);
        setVisible(true);

        decForm = (DecimalFormat) NumberFormat.getNumberInstance();
        decForm.setMaximumFractionDigits(2);
    }




    public void setRoute(String nm)
    {
        aRoute.setText(nm);
    }



    public void setPosition(Position pos)
    {
        // Stored even when null; a null position leaves every field as it was.
        svPos = pos;
        if (pos == null) return;
        aRoute.setText(pos.getRoute());

        String theName = pos.getName();
        if (WayPointDefs.GPS_Type != null)
        {
            if (pos.hasGPSName()) gpsName.setText(pos.getGPSName());
            // if Micrologic unit, also has waypoint nbr
            if (WayPointDefs.GPS_Type.equals("Micrologic")
            && pos.hasWpNbr())
            {
                // Written as plain decimal text so Save can parse it back with Integer.parseInt.
                wpNbr.setText("" + pos.getIdxNbr());
            }
        }

        wpName.setText(theName);

        degLat.setText(pos.getDegLat());
        minLat.setText(pos.getMinLat());
        dirLat.setText(pos.getDirLat());

        degLong.setText(pos.getDegLong());
        minLong.setText(pos.getMinLong());
        dirLong.setText(pos.getDirLong());
        
        PtOfInt.setState(pos.isPOI());
    }



    public void addEditWPUpdateListener(EditWPUpdateListener l) { ewpul = l; }



    public void keyPressed(KeyEvent ke)
    {

        if (ke.getKeyCode() == KeyEvent.VK_ENTER)
        {
            Object src = ke.getSource();
            Toolkit t = Toolkit.getDefaultToolkit();
            EventQueue eq = t.getSystemEventQueue();
            // Posts the event to the queue with the button as source, so actionPerformed later
            // handles it exactly like a mouse click on that button.
            eq.postEvent(new ActionEvent(src, ActionEvent.ACTION_PERFORMED,
                    "Enter"));
        }
    }
    public void keyReleased(KeyEvent ke) { }
    public void keyTyped(KeyEvent ke) { }



    public void actionPerformed(ActionEvent ae)
    {
        Object src = ae.getSource();
        // Validation runs in order: route, name, GPS name, waypoint number, then coordinates. The
        // first failure shows a dialog, focuses that field and returns without saving.
        if (src == bSave)
        {
            // verify all required fields are filled in
            if (aRoute.getText().trim().equals(""))
            {
                new ErrDialog(this, "Area/Route name missing");
                aRoute.requestFocus();
                return;
            }
            if (wpName.getText().trim().equals(""))
            {
                new ErrDialog(this, "WayPoint name missing");
                wpName.requestFocus();
                return;
            }

            if (WayPointDefs.GPS_Type != null)
            {
                // if the GPS name is not supplied, suggest one
                if (gpsName.getText().trim().equals(""))
                {
                    // simple solution for now
                    String	tempNm = wpName.getText().trim();
                    // Suggestion example: "Harbor" becomes "HARBOR"; "Lake Placid" has its first
                    // space at 4, giving "LAKE"; "Riverside Park" has its first space at 9, past
                    // the limit, so nothing is filled in.
                    if (tempNm.length() <= MaxGPSNameLen)
                    {
                        // short enough to use as is
                        gpsName.setText(tempNm.toUpperCase());
                    }
                    else
                    {
                        // too long: try cutting at the 1st space
                        int	ix = tempNm.indexOf(" ");
                        if ((ix > 0) && (ix < MaxGPSNameLen))
                        {
                            // good enough
                            gpsName.setText(tempNm.substring(0, ix).toUpperCase());
                        }
                    }
                    // Reached even after a suggestion is filled in, so the user sees the name and
                    // must press Save again to accept it.
                    new ErrDialog(this, "WayPoint GPS name missing");
                    gpsName.requestFocus();
                    return;
                }
                else
                {
                    // MUST have upper case for GPS sync
                    gpsName.setText(gpsName.getText().toUpperCase());
                }
                // waypoint number? only for Micrologic units
                if (WayPointDefs.GPS_Type.equals("Micrologic")
                && !wpNbr.getText().equals(""))
                {
                    try
                    {
                        // Both non-numeric text such as "12a" and out-of-range values such as 1000
                        // end in the same error dialog.
                        int		idx = Integer.parseInt(wpNbr.getText());
                        if ((idx < 0) || (idx > 999))
                            throw new Exception("Invalid waypoint number");
                        // fall through is OK
                    }
                    catch (Exception ex)
                    {
                        new ErrDialog(this,
                        "Invalid waypoint number. Must be numeric.");
                        wpNbr.requestFocus();
                        return;
                    }
                }
            }

            // The && chain stops at the first invalid part, so only one error dialog appears and
            // focus goes to that field.
            if (degLat.ckValid() && minLat.ckValid()
            && ckDir(dirLat, "NSns")
            && degLong.ckValid() && minLong.ckValid()
            && ckDir(dirLong, "EWew"))
            {
                // fine. Build the record the way points are defined, with ";"
                // start with route;name
                if (mode == ADD_POSITION)
                {
                    // adding a way point: just append a new line
                    String outRec =
                        getCkName(aRoute)+ fldSep
                        + getCkName(wpName)+ fldSep
                        + degLat.getValue()+ fldSep
                        + minLat.getValue()+ fldSep
                        + dirLat.getText().trim().toUpperCase()+ fldSep
                        + degLong.getValue()+ fldSep
                        + minLong.getValue()+ fldSep
                        + dirLong.getText().trim().toUpperCase()
                        + (PtOfInt.getState() ? ";POI" : "");
                    if (WayPointDefs.debug)
                        System.out.println("Adding Rec: "+ outRec);
                    Position pr = null;
                    try
                    {
                        // The record is parsed by Position; on BadPositionException the fields are
                        // kept so the user can correct them.
                        pr = new Position(outRec);
                        // GPS data is copied before notifying, so the listener receives a position
                        // that already carries it.
                        doGPSUpdate(pr);
                        if (ewpul != null)
                            ewpul.wpChanged(new WPUpdateEvent(
                                this, mode, pr));
                    }
                    catch (BadPositionException bpe)
                    {
                        System.err.println("    Bad position record "+ bpe.getMessage());
                        new ErrDialog(this, "Invalid position record. "
                            + bpe.getMessage());
                        return;
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        return;
                    }

                    // Only the name, minutes and GPS name are cleared; route, degrees, directions
                    // and POI stay for the next entry. wpNbr is not cleared.
                    wpName.setText("");	// clear way point name
                    minLat.setText("");
                    minLong.setText("");
                    if (gpsName != null) gpsName.setText("");
                    wpName.requestFocus();	// focus for next time

                }
                else if (mode == EDIT_POSITION)
                {
                    // editing the existing position record
                    if (svPos != null)
                    {
                        try
                        {
                            // Route, name and POI are set before setPosition. If setPosition
                            // throws, those three changes stay on svPos, and the frame stays open
                            // with svPos still set.
                            svPos.setRoute(getCkName(aRoute));
                            svPos.setName(getCkName(wpName));
                            svPos.setPOI(PtOfInt.getState());
                            svPos.setPosition(
                                degLat.getValue(),
                                minLat.getValue(),
                                dirLat.getText().trim().toUpperCase(),
                                degLong.getValue(),
                                minLong.getValue(),
                                dirLong.getText().trim().toUpperCase());
                            doGPSUpdate(svPos);
                            // The event carries null here, because the position the caller passed
                            // in was already changed in place.
                            if (ewpul != null)
                                ewpul.wpChanged(new WPUpdateEvent(this, mode, null));
                        }
                        catch (BadPositionException bpe)
                        {
                            System.err.println("Bad position:"+ bpe.getMessage());
                            new ErrDialog(this, "Error found:"+ bpe.getMessage());
                            return;
                        }
                        // Cleared before dispose, so a second Save would only print the "without
                        // having a position" error.
                        svPos = null;	// done
                    }
                    else System.err.println("ERROR: 'Save' without having a position");
                    dispose();	// just quit
                }
                else System.err.println("Unknown mode: "+ mode);
            }	// else bad position info
        }
        else if (src == bClear)
        {
            // Clear also empties the direction fields, unlike the constructor's N/W defaults, so
            // ckDir rejects Save until they are retyped.
            aRoute.setText("");
            if (gpsName != null) gpsName.setText("");
            if (wpNbr != null) wpNbr.setText("");
            wpName.setText("");
            degLat.setText("");
            minLat.setText("");
            dirLat.setText("");
            degLong.setText("");
            minLong.setText("");
            dirLong.setText("");
            PtOfInt.setState(false);
        }
        else if (src == bCancel)
        {
            dispose();
        }
        else if (src == fme)	// exit
        {
            // exit is not supported from here
            return;
        }
        else System.err.println("Unknown action: "+ ae);
    }	// actionPerform
    


    /**
     * Passes only when the trimmed text is exactly one character found in choices. E.g. "n" passes
     * with "NSns", while "NE" or "" fail the length test and get the missing/invalid message.
     */
    boolean ckDir(TextField tf, String choices)
    {
        String dir = tf.getText().trim();
        if (dir.length() == 1)
        {
            if (choices.indexOf(dir) >= 0) return true;	// fine
            
            new ErrDialog(this, "Invalid direction value: "+ dir);
        }
        else new ErrDialog(this, "Missing/invalid direction value: "+ dir);
            
        tf.requestFocus();		// focus for next time
        return false;
    }


    /**
     * E.g. " A;B " becomes "A/B"; used for both the add record and the edit setters.
     */
    String getCkName(TextField tf)
    {
        // keep it simple. Remove the ';' that would mess up output
        return tf.getText().trim().replace(';', '/');
    }

    /**
     * Called only after Save has validated the fields, so wpNbr text here is empty or a number in
     * 0..999. The GPS name is copied as it stands, already uppercased by Save.
     */
    private void doGPSUpdate(Position pr)
    {
        if (WayPointDefs.GPS_Type != null)
        {
            pr.setGPSName(gpsName.getText());
            // if Micrologic unit, put it in the waypoint nbr
            if ((wpNbr != null)
            && !wpNbr.getText().equals(""))
            {
                pr.setIdxNbr(Integer.parseInt(wpNbr.getText()));
            }
        }
    }
}	// class EditWayPoint
