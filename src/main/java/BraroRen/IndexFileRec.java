/*
 * Holds one index record of three text fields and converts it both ways: the string constructor
 * splits a line at WayPointDefs.IndexFile_SEP into description, file name and owner, and toString
 * joins them back with the same separator.
 */
package BraroRen;

import java.util.StringTokenizer;

/**
One record of a Way Point Index file:
	description;filename;owner
separated by WayPointDefs.IndexFile_SEP
*/
public class IndexFileRec
{
    private String	description = "";
    private String	fileName = "";
    private String	owner = "";

    /**
        An empty record
     */
    public IndexFileRec()
    {
    }

    public IndexFileRec(String rec)
    {
        // Separators come back as tokens and move i to the next field, so an empty field stays ""
        // (e.g. a;;c gives an empty file name); once i reaches 3 the rest of the line is ignored.
        StringTokenizer st = new StringTokenizer(rec, WayPointDefs.IndexFile_SEP, true);
        String[] flds = {"", "", ""};
        int i = 0;
        while (st.hasMoreTokens() && (i < flds.length))
        {
            String tok = st.nextToken();
            if (tok.equals(WayPointDefs.IndexFile_SEP))
                i++;
            else
                flds[i] = tok.trim();
        }
        description = flds[0];
        fileName = flds[1];
        owner = flds[2];
    }

    public String getDescription() { return description; }
    public String getFileName() { return fileName; }
    public String getOwner() { return owner; }

    public String toString()
    {
        return description + WayPointDefs.IndexFile_SEP + fileName
            + WayPointDefs.IndexFile_SEP + owner;
    }
}	// class IndexFileRec
