package BraroRen;

import SyviVel.ErrDialog;
import SyviVel.ShowMsgBox;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
     Provide the utility to add/edit an individual Way Point Index entry
     This is a remote reference to a set of routes/way points that reside
     in some other file and are maintained as a single entity. This index
     is used to describe the records for references to these points.
 */
public class EditWayPointIndex extends Frame implements ActionListener, KeyListener
{
    public static final int ADD_INDEX = 1;
    public static final int EDIT_INDEX = 2;

    /**
     * Indices into fileExt; index 0 is the blank entry that means no type chosen.
     */
    private static final int IDX_INDEX = 1;
    private static final int WPS_INDEX = 2;

    static final String fldSep = ";";

    TextField       aRoute;
    TextField       fileName;
    Choice          fileExt;
    Button          bSave;
    Button          bClear;
    Button          bCancel;

    private int     mode;
    IndexFileRec    svIdx;	// index record (if mode==EDIT)

    EditWPUpdateListener    ewpul;	// listen to changes to index data
    LoginRecord             logInRec;
    WayPointsInterface      wpI;



    /**
    WayPoint Index (point ref) Editing frame
    */
    public EditWayPointIndex(int mode, LoginRecord lin, WayPointsInterface wpI)
    {
        super();

        this.mode = mode;
        logInRec = lin;
        this.wpI = wpI;

        setLayout(new BorderLayout());
        if (mode == EDIT_INDEX)
        {
            setTitle("Edit Waypoint Index record");
            setBackground(Color.yellow);
        }
        else if (mode == ADD_INDEX)
        {
            setTitle("Add new Waypoint Index record");
            setBackground(Color.green);
        }
        else System.err.println("EditWPI: unknown mode: "+ mode);

        // p1 = panel to hold Route Descr
        Panel p1 = new Panel();
        p1.add(new Label("Route Description:"));
        aRoute = new TextField(40);
        p1.add(aRoute);

        add(p1, BorderLayout.NORTH);	// first panel

        // p2 = panel to hold File Name
        Panel p2 = new Panel();
        p2.add(new Label("FileName:"));
        fileName = new TextField(20);
        p2.add(fileName);

        p2.add(new Label("File type:"));
        fileExt = new Choice();
        // The blank first entry makes Save fail until a type is chosen explicitly.
        fileExt.add(" ");
        fileExt.add("Index");
        fileExt.add("Waypoints");
        p2.add(fileExt);

        add(p2, BorderLayout.CENTER);

        Panel p3 = new Panel();			// Panel to hold buttons
        bSave = new Button("Save");
        p3.add(bSave);
        bSave.addActionListener(this);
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
                    dispose();
                    // Without a login record the frame runs on its own, so closing it ends the
                    // JVM.
                    if (logInRec == null) System.exit(0);
                }
            }
        );

        pack();
        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((ss.width - getBounds().width) / 2,
            (ss.height - getBounds().height) / 2);
        setVisible(true);
    }	// constructor



    public void setRoute(String nm)
    {
        aRoute.setText(nm);
    }


    /**
    Given an IndexFileRec set the GUI's entry fields
     */
    public void setIndexRec(IndexFileRec rec)
    {
        svIdx = rec;

        aRoute.setText(rec.getDescription());

        // figure out the filename and the file type to display
        String fnm = rec.getFileName().trim();
        int parsePos = fnm.indexOf(".");
        if (fnm.endsWith(".idx")) fileExt.select(IDX_INDEX);
        else if (fnm.endsWith(".wps")) fileExt.select(WPS_INDEX);
        else if (fnm.endsWith(".TOP"))
        {	// .TOP files: only one option
            // .TOP files show as Index and the type cannot be changed.
            fileExt.select(IDX_INDEX);
            fileExt.setEnabled(false);
        }
        else
        {
            fileExt.select(IDX_INDEX);
            if (parsePos > 0)
                System.err.println("Invalid file extension for: "+ fnm);
        }
        if (parsePos > 0)
        {
          fnm = fnm.substring(0, parsePos);
        }
        fileName.setText(fnm);

    }	// setIndexRec



    public void addEditWPUpdateListener(EditWPUpdateListener l) { ewpul = l; }



    public void keyPressed(KeyEvent ke)
    {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER)
        {
            Object src = ke.getSource();
            Toolkit t = Toolkit.getDefaultToolkit();
            EventQueue eq = t.getSystemEventQueue();
            eq.postEvent(new ActionEvent(src, ActionEvent.ACTION_PERFORMED,
                    "Enter"));
        }
    }
    public void keyReleased(KeyEvent ke) { }
    public void keyTyped(KeyEvent ke) { }



    public void actionPerformed(ActionEvent ae)
    {
        // Any exception in this handler is printed and shown in an error box; the window stays open.
        try
        {
        Object src = ae.getSource();
        if (src == bSave)
        {
            // verify all required fields are filled in
            if (aRoute.getText().trim().equals("")
            || aRoute.getText().startsWith("<")
            || aRoute.getText().endsWith(">"))
            {
                new ErrDialog(this, "Route description missing");
                aRoute.requestFocus();
                return;
            }

            // double check that the dest filename is OK
            String	filename = fileName.getText().trim();
            if (filename.equals(""))
            {
                new ErrDialog(this, "Filename missing");
                fileName.requestFocus();
                return;
            }

            // ensure alpha-numeric only
            String	invalidChars = " /\\\"',;:!#%^&*()+|{}[]<>?.";
            for (int i = 0; i < invalidChars.length(); i++)
            {
                if (filename.indexOf(invalidChars.charAt(i)) != -1)
                {
                    new ErrDialog(this, "Filename contains invalid character");
                    fileName.requestFocus();
                    return;
                }
            }

            // enforce a minimum length
            if (filename.length() < 8)
            {
                new ShowMsgBox(this, "Please use at least 8 characters in Filename");
                fileName.requestFocus();
                return;
            }
            int	fileType = fileExt.getSelectedIndex();
            if ((fileType < IDX_INDEX) || (fileType > WPS_INDEX))
            {
                new ErrDialog(this, "You must select a file type.");
                fileExt.requestFocus();
                return;
            }

            // filename is now the IDX file for list of routes/way points; a .TOP record keeps .TOP
            if (svIdx.getFileName().trim().endsWith(".TOP")) filename += ".TOP";
            else filename += ((fileType == IDX_INDEX) ? ".idx" : ".wps");

            // now check its legit (make sure we own it, etc.)
            if (wpI.checkFileOwner(filename, (logInRec == null) ? null : logInRec.userid))
            {
                // Record layout is description;filename;owner. The owner comes from svIdx, so
                // setIndexRec must have been called, even in ADD mode.
                String newRec = aRoute.getText().trim().replace(';', '/')
                    + fldSep
                    + filename
                    + fldSep
                    + svIdx.getOwner();
                IndexFileRec ptr = new IndexFileRec(newRec);
                if (ewpul != null)
                    ewpul.wpChanged(new WPUpdateEvent(this, mode, ptr));
                // The frame is disposed before the instructions box, which still uses it as
                // parent.
                dispose();

                if ((ewpul != null)
                && (mode == ADD_INDEX))
                {
                    new ShowMsgBox("Instructions for a new index",
                         "Now Read \""+ ptr.getDescription()
                         +"\" and "
                         + "add new routes/waypoints to it."
                         +"\nWrite it when done.", this, true);
                }
            }
            else
            {
                new ErrDialog(this, "Sorry, you're not the owner of the existing file: "+filename
                    +" Try a new filename.");
                fileName.requestFocus();
                return;
            }
        }
        else if (src == bClear)
        {
            aRoute.setText("");
            fileName.setText("");
        }
        else if (src == bCancel)
        {
            dispose();
        }
        else System.err.println("EWPI: Unknown action: "+ ae);
        }
        catch (Exception e) { e.printStackTrace(); new ErrDialog(this, "Save failed: "+ e); }
    }	// actionPerform
}	// class EditWayPointIndex
