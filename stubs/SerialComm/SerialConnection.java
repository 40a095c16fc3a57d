package SerialComm;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.awt.Frame;

/**
 * Stand-in for the SerialComm package's SerialConnection, which is not in this repository.
 * The serial I/O is done by jSerialComm.
 * <P> The program names its ports COM1 to COM8. A system property SerialComm.&lt;port name&gt;,
 * e.g. -DSerialComm.COM1=/tmp/gps/COM1, maps a name to a device path on this machine; without
 * it the name goes to jSerialComm as it is.
 */
public class SerialConnection {
    private Frame parent;
    private SerialParameters parameters;
    private SerialPort port;

    public SerialConnection(Frame parent, SerialParameters parameters) {
        this.parent = parent;
        this.parameters = parameters;
    }

    /** Opens the port named in the parameters, 8 data bits, 1 stop bit, no parity */
    public void openConnection() throws SerialConnectionException {
        String name = System.getProperty("SerialComm."+parameters.portName, parameters.portName);
        try {
            port = SerialPort.getCommPort(name);
        } catch (SerialPortInvalidPortException ex) {
            throw new SerialConnectionException("Cannot find port "+name+": "+ex);
        }
        port.setComPortParameters(parameters.baudRate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        if (!port.openPort()) {
            port = null;
            throw new SerialConnectionException("Cannot open port "+name);
        }
    }

    public void closeConnection() {
        if (port != null) port.closePort();
        port = null;
    }

    public void writeBytes(byte[] bytes) throws SerialConnectionException {
        if (port == null || port.writeBytes(bytes, bytes.length) != bytes.length)
            throw new SerialConnectionException("Write to port "+parameters.portName+" failed");
    }

    /** Returns the number of bytes waiting to be read */
    public int getNbrBytes() {
        int n = (port == null ? 0 : port.bytesAvailable());
        return n < 0 ? 0 : n;
    }

    /**
     * Puts the waiting bytes into buf starting at offset, as many as fit.
     * @return the offset after the last byte put in buf
     */
    public int getBytes(byte[] buf, int offset) {
        int n = getNbrBytes();
        if (n > buf.length-offset) n = buf.length-offset;
        if (n <= 0) return offset;
        int got = port.readBytes(buf, n, offset);
        return got > 0 ? offset+got : offset;
    }
}
