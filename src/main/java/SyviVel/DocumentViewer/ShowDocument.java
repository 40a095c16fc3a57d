package SyviVel.DocumentViewer;

import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Show a document (an HTML page) in a window of its own.
 *
 * Only the text of the page is shown: the tags are left out, and those that start
 * a new paragraph or line start a new line.
 * The constructor throws if the file can't be read; no window is opened then.
 */

public class ShowDocument extends Frame {

  // tags that end a line, and those that also leave an empty line after
  static final String LineTags = " br li tr dt dd ";
  static final String ParaTags = " p /p h1 /h1 h2 /h2 h3 /h3 h4 /h4 title /title hr ul /ul ol /ol dl /dl table /table ";

  TextArea ta;

  public ShowDocument(String fileName) throws Exception
  {
    super(fileName);

    StringBuffer sb = new StringBuffer();
    BufferedReader br = new BufferedReader(new FileReader(fileName));
    String line;
    while ((line = br.readLine()) != null)
      sb.append(line).append(" ");
    br.close();

    ta = new TextArea(toText(sb.toString()), 30, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);
    ta.setEditable(false);
    add(ta, "Center");

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
      }
    });

    pack();
    setLocation(100, 100);
    setVisible(true);
  }

  /**
   * The text of an HTML page: tags out, runs of blanks made one, and the common
   * entities put back as characters.
   */
  static String toText(String html) {
    StringBuffer sb = new StringBuffer();
    int i = 0;
    while (i < html.length()) {
      char c = html.charAt(i);
      if (c == '<') {
        int end = html.indexOf('>', i);
        if (end < 0)
          end = html.length();
        // the tag's name: '<LI class=x>' gives 'li', '</UL>' gives '/ul'
        String tag = html.substring(i+1, end).trim().toLowerCase();
        int sp = tag.indexOf(' ');
        if (sp > 0)
          tag = tag.substring(0, sp);
        if (LineTags.indexOf(" "+tag+" ") >= 0) {
          endLine(sb, 1);
          if (tag.equals("li"))
            sb.append("- ");
        }
        else if (ParaTags.indexOf(" "+tag+" ") >= 0)
          endLine(sb, 2);
        i = end + 1;
      } else if (Character.isWhitespace(c)) {
        if (sb.length() > 0 && sb.charAt(sb.length()-1) != ' '
            && sb.charAt(sb.length()-1) != '\n')
          sb.append(' ');
        i++;
      } else {
        sb.append(c);
        i++;
      }
    }
    String s = sb.toString();
    s = replace(s, "&lt;", "<");
    s = replace(s, "&gt;", ">");
    s = replace(s, "&quot;", "\"");
    s = replace(s, "&nbsp;", " ");
    s = replace(s, "&amp;", "&");
    return s.trim();
  }

  // ends the text with n line ends (not at its start), dropping blanks before them
  static void endLine(StringBuffer sb, int n) {
    while (sb.length() > 0 && sb.charAt(sb.length()-1) == ' ')
      sb.setLength(sb.length()-1);
    int have = 0;
    while (have < sb.length() && sb.charAt(sb.length()-1-have) == '\n')
      have++;
    if (have == sb.length())
      return;
    for (; have < n; have++)
      sb.append('\n');
  }

  static String replace(String s, String from, String to) {
    int ix = 0;
    while ((ix = s.indexOf(from, ix)) >= 0) {
      s = s.substring(0, ix) + to + s.substring(ix + from.length());
      ix += to.length();
    }
    return s;
  }
}
