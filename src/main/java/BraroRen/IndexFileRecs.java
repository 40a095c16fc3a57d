package BraroRen;

import SyviVel.ErrDialog;
import SyviVel.ShowMsgBox;

import java.awt.Frame;
import java.util.Vector;

/**
Contains the results of reading a Way Point Index file

Description is a text string that summarizes the purpose or content
of the records.
*/
public class IndexFileRecs extends Vector
{
    public String 		description = "";
    /**
     * set() and add() set this; moveUp and moveDown leave it as it is.
     */
    public boolean		changed = false;	// set when Vector changes
    public String	    filename;               // remote source of this IDX
    public String       owner;                  // of this group

    /**
        Return the IndexFileRec at position 'n' in the list
     */
    public IndexFileRec getRec(int n)
    {
        // An out-of-range index or a non-IndexFileRec element logs and returns an empty
        // IndexFileRec instead of throwing.
        try { return (IndexFileRec) elementAt(n); }
        catch (Exception e)
        {
            System.err.println("IndexFileRecs.get() idx OOB at "
                +n +" vs " +size());
            return new IndexFileRec();
        }
    }
    public void set(IndexFileRec rec, int n)
        { changed = true; setElementAt(rec, n); }


    /**
        Create from the contents of an already filled list of Records,
        such as would happen by a single pass over a file.
     */
    public IndexFileRecs(WPFileRecs list, String filename)
    {
        // Initial capacity is at least 1, even for an empty list.
        super((list.size() > 0) ? list.size() : 1);	// list should be > 0...
        this.filename = filename;
        this.owner = list.owner;
        description = list.description;		// use whatever it has
        
        if (list.size() != 0)
        {
            // in constructor, just load their records, Idx or Wps
            for (int i = 0; i < list.size(); i++)
            {
                // Every element of list must be a String, or the cast throws.
                addElement(new IndexFileRec((String) list.elementAt(i)));
            }
        }
        else // list has no records
        {
            // An empty list means a new file if isNew is set, otherwise a file that was not found;
            // both messages use a new Frame as parent.
            if (list.isNew)
            {
                // new file
                new ShowMsgBox(new Frame(), "New Index file",
                    "Enter Route/Waypoint references for this new file");
            }
            else
            {
                // not new and no records: file is missing
                new ErrDialog(new Frame(), "File was not found: "
                    + filename);
            }
        }
    }
    
    /**
     Stick a new record in here and set the changed flag for ourself
     */
    public void add(IndexFileRec rec)
    {
        changed = true;
        addElement(rec);
    }
    
    
    /**
     * Swaps pos with the element before it, e.g. pos 2 moves to 1; pos 0 or an out-of-range pos is
     * ignored.
     */
    public void moveUp(int pos)
    {
        if ((pos > 0) && (pos < size()))
        {
            // remove from pos and re-insert one position earlier
            IndexFileRec	savPos = getRec(pos);
            removeElementAt(pos);
            insertElementAt(savPos, pos -1);
        }
    }
    public void moveDown(int pos)
    {
        if ((pos >= 0) && (pos < (size() -1)))
        {
            IndexFileRec	savPos = getRec(pos);
            // Inserting first and then removing puts the element at pos+1: [A,B,C] with pos 0
            // becomes [A,B,A,C], then [B,A,C]. The last element cannot move down.
            insertElementAt(savPos, pos +2);
            removeElementAt(pos);
        }
    }
    
}	// class IndexFileRecs
