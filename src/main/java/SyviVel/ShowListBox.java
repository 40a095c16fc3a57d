/*
 * Shows a sorted or given list of strings in a dialog centred on screen. In selectable mode the
 * dialog is modal, offers OK and Cancel, and getSelection returns the chosen item, or an empty
 * string after Cancel; in read-only mode it is non-modal with a single Done button. buildList lays
 * out the label, list and buttons, sizes the list from the widest string and shows the dialog, so
 * for a modal dialog the constructor returns only after the user closes it.
 */
package SyviVel;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

    public class ShowListBox extends Dialog implements ActionListener,
												ItemListener {
	boolean done = false;
	Button okB = new Button("  OK  ");
	Button cancelB = new Button(" Cancel ");
	Button doneB = new Button("Done");
	String selectedItem = "";
	List list;
	Dimension ourSize;
	boolean readOnly = false;
	static final boolean debug = false;


	public ShowListBox(String title, Enumeration e, int maxRows, Frame f) {
		this(title, e, maxRows, f, false);
	}
	
	public ShowListBox(String title, Enumeration e, int maxRows, Frame f, 
									boolean readOnly) {
		// Modal exactly when items can be selected.
		super(f, title, !readOnly);
		this.readOnly = readOnly;

		Vector v = new Vector();
		while (e.hasMoreElements())
			v.addElement(e.nextElement());
		String[] sa = new String[v.size()];
		int i, j, z = 0;

		// Selection sort the elements by their string form
		while (v.size() > 0) {
			i = 0;
			for (j = 1; j < v.size(); j++) {
				if (v.elementAt(i).toString().compareTo(
						v.elementAt(j).toString()) > 0) {
					i = j;
				}
			}
			sa[z++] = v.elementAt(i).toString();
			v.removeElementAt(i);
		}

		buildList(sa, maxRows);
	}

	public ShowListBox(String title, String[] values, int maxRows, Frame f) {
		// Always selectable and modal.
		super(f, title, true);
		buildList(values, maxRows);
	}

	public ShowListBox(String title, String[] values, int maxRows, 
									Frame f, boolean readOnly) {
		super(f, title, !readOnly);
		this.readOnly = readOnly;
		buildList(values, maxRows);
	}

	private void buildList(String[] values, int maxRows) {
		if (!readOnly) {
			Label l = new Label("Select an item and press OK");
			super.setResizable(true);
			add(l, "North");
		}
		// Creating the peer lets getGraphics supply font metrics before the dialog is packed.
		addNotify();
		Graphics g = getGraphics();
		FontMetrics fm = g.getFontMetrics();
		int maxWidth = 150;
		Panel listP = new Panel();
		list = new List(Math.min(maxRows ,values.length), false) { 
				// Reports ourSize, growing its height to the list's own minimum; ourSize must be
				// set before layout asks, which happens from pack below.
				public Dimension getMinimumSize() {
					Dimension d = super.getMinimumSize();
					if (d.height > ourSize.height)
						ourSize = new Dimension(ourSize.width, d.height);
					return ourSize; 
				}
				public Dimension getPreferredSize() {
					return getMinimumSize();
				}
			};
		for (int i = 0; i < values.length; i++) {
			int w=fm.stringWidth(values[i]); 
			if (w > maxWidth)
				{
					maxWidth = w;
				}
			list.add(values[i]); 
		}
		g.dispose();
		list.addItemListener(this);
		int height = list.getSize().height; 
		// Lists with fewer than three items get a fixed 40-pixel height; 6 pixels are added to
		// both dimensions.
		if (values.length < 3)
		  {
			height = 40;

		}
		ourSize = new Dimension(maxWidth + 6, height + 6);
		list.setSize(ourSize);
		listP.add(list);
		
		add(listP, "Center");
		Panel p = new Panel();
		if (readOnly) {
			doneB.addActionListener(this);
			p.add(doneB);
		} else {
			p.add(okB);
			okB.addActionListener(this);
			okB.addKeyListener(new MakeEnterDoAction());
			// OK stays disabled until an item is selected.
			okB.setEnabled(false);
			cancelB.addActionListener(this);
			p.add(cancelB);
		}
		add(p, "South");

		addComponentListener(new ComponentAdapter() {
							public void componentResized(ComponentEvent e) {
								// Each resize grows the list by 20 pixels in both directions and
								// lays out the dialog again.
								list.setSize(list.getSize().width+20, list.getSize().height+20);
								list.invalidate();
								validate();
							}});
		addWindowListener(new WindowAdapter() {
							public void windowClosing(WindowEvent e) {
								setVisible(false);
								done = true;
								dispose();
							}
							public void windowDeactivated(WindowEvent e) {
								// A selectable dialog pulls itself back in front until it is
								// closed.
								if (done || readOnly)
									return;
								toFront();
							}});
		pack();
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize(); 
		setLocation((d.width-getBounds().width)/2,(d.height-
												   getBounds().height)/2);
		show();
	}

	public void itemStateChanged(ItemEvent e) {
		List l = (List)e.getSource();
		selectedItem = l.getSelectedItem();
		okB.setEnabled(true);
		okB.requestFocus();
	}
	
	public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    if (src == okB || src == cancelB || src == doneB) {
	    setVisible(false);
	    done = true;
	    dispose();
	    // Cancel discards the selection; OK keeps the last item chosen.
	    if (src == cancelB)
	    	selectedItem = "";
    } else
        System.err.println("ShowListBox() unknown obj:"+src);
	}

	public String getSelection() {
		return selectedItem;
	}
}
