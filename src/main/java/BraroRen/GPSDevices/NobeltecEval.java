/*
 * Asks the user, through a modal dialog opened from the constructor, for a latitude and longitude
 * box, then counts waypoint records that fall inside it. The dialog writes its bounds straight
 * into the evaluator's fields, or sets the inherited cancelled flag, before the constructor
 * returns, so evaluate sees either chosen bounds or a cancel. Each bound pair is stored with the
 * larger value first, and a pair of zeros turns off the test on that axis.
 */
package BraroRen.GPSDevices;

import SyviVel.ErrDialog;
import SyviVel.Evaluator;

import BraroRen.DegInputField;
import BraroRen.MinInputField;
import BraroRen.WPFileRecs;
import BraroRen.WayPointDefs;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** Evaluator for Nobeltec waypoint records.
 Interrogate user for range of latitude and longitude
 for searching */
public class NobeltecEval extends Evaluator {
	/**
	 * Kept from the constructor argument; in the code here it is read only for the debug printout.
	 */
	Hashtable routeRecs;
	/**
	 * Reset at the start of each evaluate call, so it holds the count from the latest call only.
	 */
	int count = 0; // number of positions in Lat/Lng bounds
	/**
	 * Decimal degrees; after a successful Search, fromLat >= toLat and fromLong >= toLong.
	 */
	double fromLat, toLat, fromLong, toLong;
	/**
	 * False until Search succeeds, and false when both bounds of an axis are zero, which makes
	 * that axis match every record.
	 */
	boolean testLat = false, testLong = false;
	
	public NobeltecEval(Hashtable rtes) {
		super();
		routeRecs = rtes;
		if ( WayPointDefs.debug ) System.out.println("NTeval routes:"+  (rtes == null ? null : rtes.getClass()));
		// Throwaway owner for the modal dialog; the dialog's constructor blocks until Search,
		// Cancel or window close, so the bounds are final by the time this frame is disposed.
		Frame frm = new Frame();
		new GetBndsDialog ( this, frm);
		frm.dispose();	// the hidden owner of the dialog, which has closed
	}
	
	// get boundry conditions for search
	static class GetBndsDialog extends Dialog implements ActionListener {
		Frame frm;
		Button searchBtn, cancel;
		DegInputField degFromLat, degToLat, degFromLong, degToLong;
		MinInputField minFromLat, minToLat, minFromLong, minToLong;
		TextField dirFromLat, dirToLat, dirFromLong, dirToLong;
		private boolean done;
		final NobeltecEval owner;
		
		GetBndsDialog ( NobeltecEval owner, Frame frm) {
			// The true argument makes the dialog modal, which is what makes the constructor wait
			// for the user.
			super ( frm, "Enter bounds for search (From | To)", true);
			this.owner = owner;
			searchBtn = new Button ( "Search");
			cancel = new Button( "Cancel");
			done = false;
			setResizable( false);
			this.frm = frm;
			Panel p1 = new Panel ( new FlowLayout ( FlowLayout.LEFT) );
			p1.add ( new Label ( "Lat: "));
			degFromLat = new DegInputField ( frm, 2);
			// Latitude degrees are limited to 0..89 here, and longitude degrees to 0..180 below.
			degFromLat.setMinMax(0, 89);
			p1.add ( degFromLat);
			minFromLat = new MinInputField ( frm, 4);
			p1.add ( minFromLat);
			dirFromLat = new TextField("N", 1);
			p1.add ( dirFromLat);
			p1.add ( new Label (" To:"));
			degToLat = new DegInputField ( frm, 2);
			degToLat.setMinMax(0, 89);
			p1.add ( degToLat);
			minToLat = new MinInputField ( frm, 4);
			p1.add ( minToLat);
			dirToLat = new TextField("N", 1);
			p1.add ( dirToLat);
			add ( p1, BorderLayout.NORTH);
			
			Panel p2 = new Panel ( new FlowLayout ( FlowLayout.LEFT) );
			p2.add ( new Label ( "Long:"));
			degFromLong = new DegInputField ( frm, 3);
			degFromLong.setMinMax(0, 180);
			p2.add ( degFromLong);
			minFromLong = new MinInputField ( frm, 4);
			p2.add ( minFromLong);
			dirFromLong = new TextField("W", 1);
			p2.add ( dirFromLong);
			p2.add ( new Label (" To:"));
			degToLong = new DegInputField ( frm, 3);
			degToLong.setMinMax(0, 180);
			p2.add ( degToLong);
			minToLong = new MinInputField ( frm, 4);
			p2.add ( minToLong);
			dirToLong = new TextField("W", 1);
			p2.add ( dirToLong);
			add ( p2, BorderLayout.CENTER);
			
			Panel p3 = new Panel();
			p3.add ( searchBtn);
			searchBtn.addActionListener(this);
			cancel.addActionListener(this);
			p3.add ( cancel);
			add ( p3, BorderLayout.SOUTH);
			
			// Closing the window counts as a cancel, so the caller can tell that no bounds were
			// chosen.
			addWindowListener( new WindowAdapter(){
										 public void windowClosing (WindowEvent we) {
											 owner.cancelled = true;
											 dispose();
											 setVisible( false);
										 }
			});
			
			setSize ( 410, 120);
			Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation( (ss.width-getBounds().width)/2, 	(ss.height-getBounds().height)/2);
			// Blocks here until the dialog is hidden, because it is modal.
			setVisible ( true);
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			Object src = ae.getSource();
			// Search button
			if ( src == searchBtn ) {
				// Each failed check returns with the dialog still open so the user can fix the
				// field; ckDir accepts only N for latitude and W for longitude, so no sign ever
				// enters the bound values.
				if ( !degFromLat.ckValid() || !minFromLat.ckValid() || !ckDir(dirFromLat, "Nn" ))
					return;
				if ( !degToLat.ckValid() || !minToLat.ckValid() || !ckDir(dirToLat, "Nn" ))
					return;
				// Example: entering 29 45 N to 30 15 N gives 29.75 and 30.25; the swap below
				// stores fromLat 30.25 and toLat 29.75, so the order of entry does not matter.
				owner.fromLat = degFromLat.getValue() + minFromLat.getValue()/60.0;
				owner.toLat = degToLat.getValue() + minToLat.getValue()/60.0;
				double temp = Math.max ( owner.fromLat, owner.toLat);
				owner.toLat = Math.min ( owner.fromLat, owner.toLat);
				owner.fromLat = temp;
				owner.testLat = owner.toLat != 0.0 || owner.fromLat != 0.0;
				if ( WayPointDefs.debug ) System.out.println ("NTeval Lat set to From: " + owner.fromLat
																								+ " to: " + owner.toLat);
				// now long
				if ( !degFromLong.ckValid() || !minFromLong.ckValid() || !ckDir(dirFromLong,"Ww"))
					return;
				if ( !degToLong.ckValid() || !minToLong.ckValid() || !ckDir(dirToLong,"Ww"))
					return;
				// Reached only after every longitude field passes; if one fails, the latitude
				// bounds set above are already stored on the owner.
				owner.fromLong = degFromLong.getValue() + minFromLong.getValue()/60.0;
				owner.toLong = degToLong.getValue() + minToLong.getValue()/60.0;
				temp = Math.max ( owner.fromLong, owner.toLong);
				owner.toLong = Math.min ( owner.fromLong, owner.toLong);
				owner.fromLong = temp;
				owner.testLong = owner.toLong != 0.0 || owner.fromLong != 0.0;
				if ( WayPointDefs.debug ) System.out.println ("NTeval Long set to From: " + owner.fromLong
																								+ " to: " + owner.toLong);
				done = true;
				setVisible(false);
				dispose();
			}
			else if ( src == cancel ) {
				owner.cancelled = true;
				setVisible ( false);
				dispose();
			}
			else System.out.println( "Unknown ae " + ae);
		}
		
		boolean ckDir ( TextField tf, String choices) {
			String dir = tf.getText().trim();
			// Exactly one character after trimming; case is accepted either way through the
			// choices string, e.g. "n" or "N".
			if ( dir.length() != 1 ) {
				new ErrDialog ( frm, "Missing/invalid direction value: " + dir );
				tf.requestFocus();
				return false;
			}
			if ( choices.indexOf( dir) < 0 )  {
				new ErrDialog ( frm, "Invalid direction value: " + dir );
				tf.requestFocus();
				return false;
			}
			return true;
		}
	}
	
	// Evaluator: count the records that lie within the bounds
	public int evaluate( Object obj) {
		// Reset so repeated calls don't add up.
		count = 0;
		if ( obj instanceof WPFileRecs ) {
			WPFileRecs wps = (WPFileRecs) obj;
			for ( int i=0; i<wps.size(); i++ ) {
				String line = (String) wps.elementAt(i);
				// Only text after the first bar is parsed; with no bar ix is -1 and the whole line
				// is parsed. Tokens in order: latitude degrees, minutes, one skipped token,
				// longitude degrees, minutes, one skipped token.
				int ix = line.indexOf ( "|");
				StringTokenizer st = new StringTokenizer ( line.substring( ix+1 ), " ");
				int degLatI = Integer.parseInt ( st.nextToken() );
				double minLat = Double.parseDouble ( st.nextToken() );
				double degLat = degLatI + minLat/60.0;
				st.nextToken();
				int degLongI = Integer.parseInt ( st.nextToken() );
				double minLong = Double.parseDouble ( st.nextToken() );
				double degLong = degLongI + minLong/60.0;
				st.nextToken();
				// && binds tighter than ||, so a record is left out when latitude is tested and
				// lies outside toLat..fromLat, or longitude is tested and lies outside
				// toLong..fromLong; the bounds themselves count as inside. Example: with 30.25 and
				// 29.75, a record at 30.0 passes the latitude test.
				if ( testLat && ((degLat > fromLat ) || (degLat < toLat ) ) ||
						 testLong && ((degLong > fromLong ) || (degLong < toLong ) )  )
					;
				else count++;
			}
		}
		else System.err.println("evaluate unable to process this object: " + obj.getClass() );
		return count;
	}
	
	public String toString() {
		// Only the latitude bounds are shown.
		return "Nobeltec Evaluator. From " + fromLat + " to " + toLat; // just short desc of what to count
	}
	
	public static void main ( String [] args) {
		new NobeltecEval ( null);
		// The thread of an error box the dialog left would otherwise keep the JVM running.
		System.exit(0); // modal dialog returns before exit
	}
	
}
