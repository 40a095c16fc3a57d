package SyviVel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * When Enter is pressed, do the action associated with the object.
 */

public class MakeEnterDoAction extends KeyAdapter
{
    public void keyPressed(KeyEvent e) {
	if (e.getKeyCode() != KeyEvent.VK_ENTER)
	    return;
	Toolkit toolkit = Toolkit.getDefaultToolkit();

	// Posting to the event queue runs the source's action listeners later on the event thread,
	// with "Enter" as the command.
	toolkit.getSystemEventQueue().postEvent(
                   new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED,
					"Enter"));
    }
}
