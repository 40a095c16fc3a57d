package BraroRen;

/**
 * Factory class to get a default point. Can be overridden.
 */
public class PositionFactory {
    public Position newPosition(String in) throws BadPositionException {
        // Parsing follows Position's shared static parse mode.
        return new Position(in);       
    }
}
