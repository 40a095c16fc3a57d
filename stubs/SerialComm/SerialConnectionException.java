package SerialComm;

/**
 * Stand-in for the SerialComm package's SerialConnectionException, which is not in this
 * repository: thrown by SerialConnection when the port cannot be opened or written.
 */
public class SerialConnectionException extends Exception {

    public SerialConnectionException(String msg) {
        super(msg);
    }
}
