package SyviVel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * When the focus is lost, do the action associated with the object.
 */

public class MakeFocusLostDoAction extends FocusAdapter
{
    public void focusLost(FocusEvent e) {
	Toolkit toolkit = Toolkit.getDefaultToolkit();

	// Posting to the event queue runs the source's action listeners later on the event thread,
	// with "Focus lost" as the command.
	toolkit.getSystemEventQueue().postEvent(
                   new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, 
					"Focus lost"));
    }
}
