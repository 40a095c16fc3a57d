/*
 * Shows a Positions list in an AWT window, one line per point, and keeps the window, the list and
 * the host in step. Every button press reaches actionPerformed, while edits come back as
 * WPUpdateEvents to wpChanged, which both EditWayPoint dialogs and the listed Position objects
 * report to, so each change refreshes posList and marks the list unsaved through listChanged.
 * Points pass between windows through WayPointDefs.wpClipboard and WayPointDefs.workSP. Saving and
 * GPS writes are handed to the host, and the buttons act on list, which showList sets.
 */
package BraroRen;

import BraroRen.GPSDevices.GPSInterface2;

import SyviVel.ChoiceOfYesOrNo;
import SyviVel.MakeEnterDoAction;
import SyviVel.ShowMsgBox;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
     Show one list of Way Points (a file, a route, a track or the GPS waypoints)
     in its own window, and let the user add, edit, order, copy, plot and save them.
 */
public class ShowPositions implements ActionListener, EditWPUpdateListener, WPClipboardListener
{
    /**
     * The platform's line separator ends each record that saveList builds.
     */
    static final String EOL = System.getProperty("line.separator");

    LoginRecord         loginRec;
    WayPointsInterface  host;		// the program: saves, GPS writes, window list
    /**
     * true: the host is a GPSInterface2 and the window gets the Write ... to GPS buttons.
     */
    boolean             withGPS;

    Positions       list;
    boolean         open = false;		// set by the first showList
    /**
     * Set by listChanged and cleared by saveList; closingWindow offers to save only while it is
     * true.
     */
    boolean         changed = false;	// changes not saved yet
    /**
     * While true, Add, Edit, Up, Down and Paste only show a note with reasonForLock; Copy,
     * CopyToWork, Plot, SAVE, the GPS writes and description edits still work.
     */
    boolean         locked = false;
    String          reasonForLock = "";

    Frame           frame;
    TextField       descTF;
    List            posList;
    Button          bAdd;
    Button          bEdit;
    Button          bUp;
    Button          bDown;
    Button          bCopy;
    Button          bPaste;
    Button          bCopyToWork;
    Button          bPlot;
    Button          bSave;
    Button          bWriteWpts;		// only withGPS
    /**
     * Both GPS buttons exist only with withGPS, the same case in which showList registers this
     * window as a GPS writeable listener.
     */
    Button          bWriteRte;



    public ShowPositions(LoginRecord lr, WayPointsInterface host, boolean withGPS)
    {
        loginRec = lr;
        this.host = host;
        this.withGPS = withGPS;

        frame = new Frame();
        frame.setLayout(new BorderLayout());

        Panel p1 = new Panel();			// the list's description
        p1.add(new Label("Description:"));
        descTF = new TextField(50);
        descTF.setEditable(false);		// until allowDescUpdate(true)
        descTF.addActionListener(this);
        p1.add(descTF);
        frame.add(p1, BorderLayout.NORTH);

        posList = new List(20, true);	// several can be selected for Copy
        frame.add(posList, BorderLayout.CENTER);

        Panel p2 = new Panel();			// buttons
        p2.setLayout(new GridLayout(2, 1));
        Panel p3 = new Panel();
        bAdd = makeButton("Add", p3);
        bEdit = makeButton("Edit", p3);
        bUp = makeButton("Up", p3);
        bDown = makeButton("Down", p3);
        bCopy = makeButton("Copy", p3);
        bPaste = makeButton("Paste", p3);
        bCopyToWork = makeButton("CopyToWork", p3);
        p2.add(p3);
        Panel p4 = new Panel();
        bPlot = makeButton("Plot", p4);
        bSave = makeButton("SAVE", p4);
        bSave.setEnabled(false);		// until setSaveButton(true) or a change
        if (withGPS)
        {
            // enabled by setGPSWriteable() when the GPS can take them
            bWriteWpts = makeButton("Write waypoints to GPS", p4);
            bWriteWpts.setEnabled(false);
            bWriteRte = makeButton("Write route to GPS", p4);
            bWriteRte.setEnabled(false);
        }
        p2.add(p4);
        frame.add(p2, BorderLayout.SOUTH);

        // The window's close box goes through closingWindow, so the save question, the Work window
        // reset and the host's notice are not skipped.
        frame.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent we)
                {
                    closingWindow();
                }
            }
        );
    }



    private Button makeButton(String label, Panel p)
    {
        Button b = new Button(label);
        b.addActionListener(this);
        b.addKeyListener(new MakeEnterDoAction());
        p.add(b);
        return b;
    }



    public Frame getFrame() { return frame; }

    public void toFront() { frame.toFront(); }

    public void setColor(Color c) { frame.setBackground(c); }

    public void setIcon(Image img) { frame.setIconImage(img); }

    public void setChanged(boolean b) { changed = b; }

    public void setSaveButton(boolean b) { bSave.setEnabled(b); }

    public void allowDescUpdate(boolean b) { descTF.setEditable(b); }

    public void setLock(boolean b) { locked = b; }

    public void setReasonForLock(String reason) { reasonForLock = reason; }



    /**
     * Shows the list under this title; the first call opens the window and joins
     * the GPS writeable and clipboard listeners, a later one redisplays.
     */
    public void showList(String title, Positions ps)
    {
        // The list is referenced, not copied, so every edit here changes the caller's Positions.
        list = ps;
        frame.setTitle(title);
        descTF.setText(list.description);
        // Each point reports its own later changes back to wpChanged as Position.CHANGED events.
        for (int i = 0; i < list.size(); i++)
            list.get(i).addEditWPUpdateListener(this);
        fillList();

        // Registering only on the first call keeps a redisplay from adding this window to the
        // clipboard and GPS listener lists again.
        if (!open)
        {
            open = true;
            WayPointDefs.wpClipboard.addCBListener(this);
            bPaste.setEnabled(WayPointDefs.wpClipboard.hasContents());
            if (withGPS)
                ((GPSInterface2)host).addGPSWriteableListener(this);
            frame.pack();
            frame.setVisible(true);
        }
    }



    /**
     * @param select 1 waypoints, 2 route, 3 both
     */
    public void setGPSWriteable(int select, boolean b)
    {
        // select is a bit mask: 3 passes both tests (3&1 = 1, 3&2 = 2), so both buttons take b,
        // while 2 sets only the route button.
        if ((select & 1) != 0) bWriteWpts.setEnabled(b);
        if ((select & 2) != 0) bWriteRte.setEnabled(b);
    }



    /**
     * Disposes the window and leaves the listeners; the host is not told.
     */
    public void closeFrame()
    {
        WayPointDefs.wpClipboard.removeCBListener(this);
        if (withGPS)
            ((GPSInterface2)host).removeGPSWriteableListener(this);
        frame.setVisible(false);
        frame.dispose();
    }



    void closingWindow()
    {
        // The save question comes before closeFrame so it is asked while the window is still
        // shown; the host is told last, after the listeners are gone.
        if (changed)
        {
            ChoiceOfYesOrNo cyn = new ChoiceOfYesOrNo(frame,
                "Do you want to save the changes to "+ frame.getTitle() +"?");
            if (cyn.isYes())
                saveList();
        }
        closeFrame();
        if (WayPointDefs.workSP == this)	// no Work window to copy to now
            WayPointDefs.workSP = null;
        host.closingWindow(list);
    }



    /**
     * ADD_POSITION adds the event's Position; EDIT_POSITION and CHANGED redisplay.
     */
    public void wpChanged(WPUpdateEvent ev)
    {
        int id = ev.getID();
        // An added point gets this window as listener, so its later edits arrive as
        // Position.CHANGED; the display gains one line at the end instead of being rebuilt.
        if (id == EditWayPoint.ADD_POSITION)
        {
            Position p = (Position)ev.getPos();
            p.addEditWPUpdateListener(this);
            list.add(p);
            posList.add(p.toString());
            listChanged();
        }
        else if (id == EditWayPoint.EDIT_POSITION)
        {
            fillList();
            listChanged();
        }
        else if (id == Position.CHANGED)
        {
            // Only the changed line is replaced; a point not in this list gives ix -1, which
            // leaves the display alone but still marks the list changed.
            int ix = list.indexOf(ev.getPos());
            if (ix >= 0)
                posList.replaceItem(list.get(ix).toString(), ix);
            listChanged();
        }
        else System.err.println("ShowPositions: unknown update: "+ id);
    }



    public void WPCBPosted()
    {
        bPaste.setEnabled(WayPointDefs.wpClipboard.hasContents());
    }



    public void actionPerformed(ActionEvent ae)
    {
        Object src = ae.getSource();
        // The selection is read once for all branches; Edit, Up and Down use only the first
        // selected index.
        int[] sel = posList.getSelectedIndexes();

        if ((src == bAdd || src == bEdit || src == bUp || src == bDown
        || src == bPaste) && locked)
        {
            new ShowMsgBox("List is locked",
                "This list cannot be changed."+ reasonForLock, frame, false);
            return;
        }

        if (src == bAdd)
        {
            EditWayPoint ewp = new EditWayPoint(EditWayPoint.ADD_POSITION);
            ewp.addEditWPUpdateListener(this);
        }
        else if (src == bEdit)
        {
            if (sel.length == 0) return;
            EditWayPoint ewp = new EditWayPoint(EditWayPoint.EDIT_POSITION);
            ewp.setPosition(list.get(sel[0]));
            ewp.addEditWPUpdateListener(this);
        }
        else if (src == bUp)
        {
            // Nothing selected or the first line does nothing; after the move the point is
            // reselected at its new index, e.g. 4 to 3, because fillList empties posList and its
            // selection.
            if (sel.length == 0 || sel[0] == 0) return;
            list.moveUp(sel[0]);
            fillList();
            posList.select(sel[0] - 1);
            listChanged();
        }
        else if (src == bDown)
        {
            // The last index, list.size()-1, cannot move down.
            if (sel.length == 0 || sel[0] >= list.size() - 1) return;
            list.moveDown(sel[0]);
            fillList();
            posList.select(sel[0] + 1);
            listChanged();
        }
        else if (src == bCopy)
        {
            // The clipboard holds this list's own Position objects; Paste and CopyToWork add
            // clones of them.
            Position[] cont = new Position[sel.length];
            for (int i = 0; i < sel.length; i++)
                cont[i] = list.get(sel[i]);
            WayPointDefs.wpClipboard.setContents(cont);
        }
        else if (src == bPaste)
        {
            // Each pasted clone goes through wpChanged as if an editor had added it, so it gets a
            // listener and a display line and marks the list changed.
            Position[] cont = WayPointDefs.wpClipboard.getContents();
            for (int i = 0; i < cont.length; i++)
                wpChanged(new WPUpdateEvent(this, EditWayPoint.ADD_POSITION,
                    cont[i].clone()));
        }
        else if (src == bCopyToWork)
        {
            // workSP is null when no Work window is open, which closingWindow restores when that
            // window closes.
            if (WayPointDefs.workSP == null)
            {
                new ShowMsgBox("No Work window",
                    "Use 'Create Waypoints Work file' first.", frame, false);
                return;
            }
            // The clones go to the Work window's wpChanged, so that window's list is marked
            // changed, not this one.
            for (int i = 0; i < sel.length; i++)
                WayPointDefs.workSP.wpChanged(new WPUpdateEvent(this,
                    EditWayPoint.ADD_POSITION, list.get(sel[i]).clone()));
        }
        else if (src == bPlot)
        {
            new PlotWayPoints(list).plotWP();
        }
        else if (src == bSave)
        {
            saveList();
        }
        else if (src == bWriteWpts)
        {
            ((GPSInterface2)host).writeWayPoints(list);
        }
        else if (src == bWriteRte)
        {
            ((GPSInterface2)host).writeARoute(list);
        }
        else if (src == descTF)		// Enter in the description
        {
            // Enter in the description is ignored until allowDescUpdate(true).
            if (!descTF.isEditable()) return;
            list.description = descTF.getText();
            listChanged();
        }
        else System.err.println("Unknown action: "+ ae);
    }



    /**
     * Writes the list to its fileName, in the format its extension names:
     * .WPT and .NTEC by the host, .NMEA as $GPWPL lines, else a .wps file.
     */
    void saveList()
    {
        // Without a file name the host is asked for one; if it returns false nothing is written
        // and changed stays true.
        if (list.fileName.equals(""))
        {
            if (!host.setSaveAsFilename(list, frame)) return;
        }
        // The extension is compared in upper case, so trip.nmea and TRIP.NMEA both take the NMEA
        // branch.
        String fn = list.fileName.toUpperCase();
        if (fn.endsWith(".WPT") || fn.endsWith(".NTEC"))
            host.doUpLoad(list);
        else if (fn.endsWith(".NMEA"))
        {
            StringBuffer sb = new StringBuffer();
            // getRecord follows Position's shared parse mode, so NMEA is set for the loop and the
            // saved mode is put back after it.
            int svMode = Position.setParseMode(Position.PARSE_NMEA);
            for (int i = 0; i < list.size(); i++)
            {
                // an End Of Leg line would end the waypoints when it is read back
                if (!list.get(i).isEndOfLeg())
                    sb.append(list.get(i).getRecord() + EOL);
            }
            Position.setParseMode(svMode);
            host.doUpLoad(list.fileName, sb.toString());
        }
        else
        {
            // the form GPSDeviceCommunicator.getWptsFmFile() reads back
            StringBuffer sb = new StringBuffer();
            // The owner and description lines come first, then one getRecord line per point in the
            // current parse mode.
            sb.append(WayPointDefs.FILEOWNER_PFX + list.owner + EOL);
            sb.append(WayPointDefs.DESCRIPTION_PFX + list.description + EOL);
            for (int i = 0; i < list.size(); i++)
                sb.append(list.get(i).getRecord() + EOL);
            host.doUpLoad(list.fileName, sb.toString());
        }
        changed = false;
    }



    private void fillList()
    {
        // Rebuilds every line from list, so a posList index is the same as a list index, which the
        // Edit, Up, Down, Copy and CopyToWork branches rely on.
        posList.removeAll();
        for (int i = 0; i < list.size(); i++)
            posList.add(list.get(i).toString());
    }



    private void listChanged()
    {
        // Every change comes through here and enables SAVE, even after setSaveButton(false).
        changed = true;
        bSave.setEnabled(true);
    }
}	// class ShowPositions
