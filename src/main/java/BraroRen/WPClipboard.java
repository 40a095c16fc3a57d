package BraroRen;

import java.util.Vector;

/**
 save a list of positions to the "clipboard", and alert any interested
 registrants that we've done so...
 <p>
 the clipboard is only intended to handle one version of the clipboard
 
 */
public class WPClipboard  {
            
            /**
             * Null until the first setContents; an empty array still counts as contents.
             */
            Position[] contents;
            
            Vector listeners = new Vector();
            
            public WPClipboard() {
                
            }
            
            /**
             * The array is kept as passed, replacing any earlier one, and every listener is then
             * called at once.
             */
            public void setContents(Position[] cont) {
                contents = cont;
                tellListeners();
            }
            
            public Position[] getContents() {
                return contents;
            }
            
            public boolean hasContents() {
                return (contents != null);
            }
            
            /**
             * A listener added twice is called twice; remove drops only the first occurrence.
             */
            public void addCBListener(WPClipboardListener wcbl) {
                listeners.addElement(wcbl);
            }
            
            public void removeCBListener(WPClipboardListener wcbl) {
                listeners.remove(wcbl);
            }
            
            private void tellListeners() {
                for (int i = 0; i < listeners.size(); i++){
                    ((WPClipboardListener)listeners.elementAt(i)).WPCBPosted();
                }
            }
        }
