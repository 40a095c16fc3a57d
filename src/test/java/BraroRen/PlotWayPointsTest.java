/*
 * Drives a PlotWayPoints window for small routes. It checks the course and distance labels, where
 * the points lie, zooming by menu item plus click, the waypoint popup menu and the lat/long grid.
 * Menu items and mouse presses go through invokeAndWait on the AWT event thread, so each helper
 * returns only after the plot has handled its event. The tests read fields of pwp and of its panel
 * pp directly.
 */
package BraroRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

public class PlotWayPointsTest {

  @After public void tearDown() { GUITestUtil.closeAll(); }

  /**
   * Alpha to Bravo runs one degree east along 17°30'N, and Bravo to Charlie runs one degree south.
   */
  PlotWayPoints plot() throws Exception {
    return plot("Reef run", "Alpha;17;30;N;88;0;W", "Bravo;17;30;N;87;0;W", "Charlie;16;30;N;87;0;W");
  }

  PlotWayPoints plot(String description, String... wps) throws Exception {
    Positions ps = new Positions(wps.length);
    ps.description = description;
    for (String wp : wps)
      ps.add(new Position(description + ";" + wp));
    PlotWayPoints pwp = new PlotWayPoints(ps);
    pwp.plotWP();
    return pwp;
  }

  /**
   * invokeAndWait blocks the test thread until r has run on the event thread. It must not be
   * called from the event thread itself.
   */
  void onEDT(Runnable r) throws Exception { EventQueue.invokeAndWait(r); }

  void menu(PlotWayPoints pwp, MenuItem mi) throws Exception {
    // The action command is the item's label, as a real selection of the menu item would give it.
    onEDT(() -> pwp.actionPerformed(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel())));
  }

  void press(PlotWayPoints pwp, Point p, int mods) throws Exception {
    // A single click that is not a popup trigger. mods picks the modifiers, such as META_MASK to
    // open the waypoint popup.
    onEDT(() -> pwp.pp.dispatchEvent(new MouseEvent(pwp.pp, MouseEvent.MOUSE_PRESSED,
        System.currentTimeMillis(), mods, p.x, p.y, 1, false)));
  }

  @Test(timeout = 30000)
  public void plotShowsLegsWithCourseAndDistance() throws Exception {
    PlotWayPoints pwp = plot();
    assertTrue(pwp.plotFrame.isShowing());
    assertEquals("Plot of Reef run", pwp.plotFrame.getTitle());
    // one degree of longitude east along 17.5N, then one degree of latitude south
    assertEquals("90°T", pwp.pp.cdCourse[1]);
    // Index 1 is the leg into Bravo. Worked: 60 nm per degree times cos 17.5° (0.9537) gives 57.2
    // nm.
    assertEquals("57.2nm", pwp.pp.cdDistance[1]);
    assertEquals("180°T", pwp.pp.cdCourse[2]);
    // One degree of latitude is exactly 60 nm, so no decimal is shown.
    assertEquals("60nm", pwp.pp.cdDistance[2]);
    // Alpha west of Bravo, Charlie south of Bravo
    assertTrue(pwp.pp.pts[0].x < pwp.pp.pts[1].x);
    // Screen y grows downward, so the southern point Charlie has the larger y.
    assertTrue(pwp.pp.pts[2].y > pwp.pp.pts[1].y);
  }

  @Test(timeout = 30000)
  public void zoomInAndOutByClicks() throws Exception {
    PlotWayPoints pwp = plot();
    // ZoomIn only picks the mode; the test expects the following click on the panel to zoom, and
    // the scroll bar to be added to the frame at once.
    menu(pwp, pwp.ZoomIn);
    assertEquals(pwp.plotFrame, pwp.hScrollB.getParent());
    press(pwp, new Point(5, 5), 0);
    // One click doubles the factor from 1 to 2, enables ZoomOut and adds "(X2)" to the title.
    assertEquals(2, pwp.zoomFactor);
    assertTrue(pwp.ZoomOut.isEnabled());
    assertEquals("Plot of Reef run (X2)", pwp.plotFrame.getTitle());
    menu(pwp, pwp.ZoomOut);
    press(pwp, new Point(5, 5), 0);
    assertEquals(1, pwp.zoomFactor);
    assertFalse(pwp.ZoomOut.isEnabled());
    // Back at factor 1, ZoomOut is disabled and the scroll bar is removed from the frame.
    assertEquals(null, pwp.hScrollB.getParent());
  }

  @Test(timeout = 30000)
  public void waypointPopupShowsInfoAndMarksPOI() throws Exception {
    PlotWayPoints pwp = plot();
    Point bravo = pwp.pp.pts[1];
    // A META press on Bravo's plotted point opens the popup for waypoint index 1, which is kept in
    // PopUp_i.
    press(pwp, bravo, InputEvent.META_MASK);
    assertEquals(1, pwp.pp.PopUp_i);
    assertEquals("Mark as POI", pwp.markAsPOIMI.getLabel());
    onEDT(() -> pwp.pp.actionPerformed(new ActionEvent(pwp.showInfoMI, ActionEvent.ACTION_PERFORMED, "")));
    assertNotNull(GUITestUtil.waitForWindow("Bravo info", 5000));
    onEDT(() -> pwp.pp.actionPerformed(new ActionEvent(pwp.markAsPOIMI, ActionEvent.ACTION_PERFORMED, "")));
    // Marking sets the flag on the Positions entry itself, so the next popup for Bravo labels the
    // item Clear POI.
    assertTrue(pwp.wayPointData.get(1).isPOI());
    press(pwp, bravo, InputEvent.META_MASK);
    assertEquals("Clear POI", pwp.markAsPOIMI.getLabel());
  }

  /** Legs of 600 nm or more take the great circle's initial course. */
  @Test(timeout = 30000)
  public void longLegsShowTheGreatCircleCourse() throws Exception {
    // Worked for the first leg, 40°N 60°W to 39°N 10°W, a 50° change of longitude and well over
    // 600 nm: the initial bearing is atan2(sin50·cos39, cos40·sin39 − sin40·cos39·cos50). That is
    // atan2(0.595, 0.161), which gives 74.9°.
    PlotWayPoints pwp = plot("Ocean run", "West;40;0;N;60;0;W", "East;39;0;N;10;0;W", "South;10;0;S;0;0;W");
    assertEquals("74.9°T", pwp.pp.cdCourse[1]);    // starts poleward though East lies a degree south
    assertEquals("167.1°T", pwp.pp.cdCourse[2]);   // across the equator
  }

  /** Zoomed in, the first lat/long line keeps the spacing of the others, both ways. */
  @Test(timeout = 30000)
  public void latLongLinesKeepTheirSpacingWhenZoomed() throws Exception {
    // The points sit at 34', so the 5' grid lines never fall on them.
    PlotWayPoints pwp = plot("Grid", "Alpha;17;34;N;88;4;W", "Bravo;17;34;N;87;4;W", "Charlie;16;34;N;87;4;W");
    menu(pwp, pwp.ZoomIn);
    press(pwp, new Point(0, 0), 0);
    assertEquals(2, pwp.zoomFactor);
    // The grid must be switched on before the panel is painted.
    pwp.showLLCBMI.setState(true);
    BufferedImage img = new BufferedImage(pwp.pp.getWidth(), pwp.pp.getHeight(), BufferedImage.TYPE_INT_RGB);
    // Paints the panel on the event thread into an off-screen image of the panel's size, so the
    // pixels can be read back.
    onEDT(() -> pwp.pp.paint(img.getGraphics()));
    // lines every 5' from 88°05'W and from 17°35'N, the first ones 1' outside Alpha
    for (boolean columns : new boolean[] {true, false}) {
      // For columns, i walks x and j walks y. For rows the two are swapped, so one loop checks
      // both directions.
      int n = columns ? img.getWidth() : img.getHeight(), len = columns ? img.getHeight() : img.getWidth();
      Vector<Integer> at = new Vector<>();
      for (int i = 0; i < n; i++) {
        int grey = 0;
        for (int j = 0; j < len; j++)
          if ((img.getRGB(columns ? i : j, columns ? j : i) & 0xffffff) == 0x808080) grey++;
        // A row or column counts as a line only when more than half its pixels are grey. This
        // keeps other grey marks from counting.
        if (grey > len / 2) at.add(i);
      }
      assertTrue(at.size() >= 3);
      // A 1 pixel delta allows for rounding. A first line placed off the 5' spacing would make the
      // first gap differ from the second.
      assertEquals(at.get(2) - at.get(1), at.get(1) - at.get(0), 1);
    }
  }
}
