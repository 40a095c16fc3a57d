package BraroRen;

public class CMAPPositionFactory extends PositionFactory {
    /**
     * Builds a CMAP_Position from one separator-delimited CMAP record.
     */
    public Position newPosition (String rec)
			throws BadPositionException {
        return new CMAP_Position(rec);
    }
}
