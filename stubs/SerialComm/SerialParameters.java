package SerialComm;

/**
 * Stand-in for the SerialComm package's SerialParameters, which is not in this repository:
 * the port name and baud rate that a SerialConnection opens with. Data bits, stop bits and
 * parity are always 8, 1 and none.
 */
public class SerialParameters {
    String portName = "";
    int baudRate = 9600;

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getPortName() {
        return portName;
    }

    /** The rate as the program keeps it, e.g. "4800" */
    public void setBaudRate(String baudRate) {
        this.baudRate = Integer.parseInt(baudRate);
    }
}
