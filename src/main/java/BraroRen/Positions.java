/*
 * Positions holds an ordered, editable list of Position objects together with the owner, file name
 * and description of the file they came from. One constructor takes a WPFileRecs and turns each of
 * its raw record strings into a Position using the record set's own factory. The other constructor
 * only reserves capacity. Typed get, set and add wrap the untyped Vector calls. moveUp and
 * moveDown reorder single entries in place, getPosition looks one up by name, and clone returns a
 * copy whose elements are cloned as well.
 */
package BraroRen;

import java.util.Vector;

/***************************************************************************
 Positions is a Vector of Position
 */
public class Positions extends Vector {
    
    public String owner 			= "";
    public String fileName 			= "";
    public String description 		= "";
    public boolean writeableToGPS	= true;
    
    
    /** helpers to avoid need to cast */
    
    public Position get(int i) {
        return (Position) elementAt(i);
    }
    
    public void set(Position p, int i) {
        setElementAt(p, i);
    }
    
    public Positions(WPFileRecs recs) throws BadPositionException {
        // Keeps the initial capacity at least one when the record set is empty.
        super(recs.size() > 0 ? recs.size() : 1);
        owner = recs.owner;
        fileName = recs.filename;
        description = recs.description;
        
        // Records are converted in file order, so the list keeps the file's sequence.
        for (int i = 0; i < recs.size(); i++ ) { 
        	this.addElement(recs.pf.newPosition((String)recs.elementAt(i)));
        }
    }
    
    public Positions(int i) {
        super(i);
    }
    
    public void add(Position p) {
        if (WayPointDefs.debug) System.out.println( "added position: " + p );
        addElement(p);
    }
    
    public void moveUp(int posn) {
        // Index 0 and out-of-range indexes are ignored rather than throwing.
        if (posn > 0 && posn < size()) {  //dont move top lines up
        	Position p = get(posn);
        	removeElementAt(posn);
        	insertElementAt(p, posn - 1);   // move up becomes insert elsewhere
        }
    }
    
    /**
     * Returns the first entry whose name matches exactly, or null when none does.
     */
    public Position getPosition(String name) {
        for (int i = 0; i < size(); i++) {
        	if ( ((Position)elementAt(i)).getName().equals(name) ) {
        		return (Position)elementAt(i);
        	}
        }
        return null;
    }
    
    public Object clone() {
        try {
        	// super.clone copies the list but shares its elements, so each one is replaced by its
        	// own clone below.
        	Positions p = (Positions)super.clone();
        	for (int i = 0; i < size(); i++) {
            		p.setElementAt(((Position)elementAt(i)).clone(), i);
        		}
        		return p;
        } catch (Exception ex) {
        	// Any failure is printed and reported to the caller as a null result.
        	System.err.println("Error cloning Positions " + ex.getMessage());
        	return null;
        }
    }
    
    public void moveDown(int posn) {
        if (posn >= 0 && posn < size() - 1 ) { // do not move last line down
        	// Inserting at posn + 2 before removing keeps index posn on the moved item. Example:
        	// [A,B,C] with posn 0 becomes [A,B,A,C], then [B,A,C].
        	insertElementAt(get(posn), posn + 2);   // move down becomes insert elsewhere
        	removeElementAt(posn);
        }
    }
    
}
