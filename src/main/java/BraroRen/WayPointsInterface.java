/*
 * Host services for the waypoint windows, covering uploads, save-as naming, logging, browser
 * display, owner checks, imported data and window closing.
 */
package BraroRen;

import java.awt.Frame;

public interface WayPointsInterface {

        public void doUpLoad(String fname, String data);
        public void doUpLoad(Positions pvec);

		public boolean setSaveAsFilename(Positions p, Frame win);
	
		public void logMsg(String msg);

		public void toBrowser(String URL_text);
		public boolean checkFileOwner(String fName, String user);
	
		public String getImportedData();
		public void clearImportedData();
		public void closingWindow(Positions p);
	
		public Positions getPositions();
	
}
