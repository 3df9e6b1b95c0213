// Stand-in for the Sun Java Communications API (javax.comm, served by no registry):
// only the members UgoPrintServer's Windows branch uses; the work is handed on to RXTX's gnu.io.
package javax.comm;

/**
 * Unlike Sun's javax.comm, where SerialPort is abstract, this class is concrete and passes each
 * call to the RXTX gnu.io.SerialPort it wraps.
 */
public class SerialPort extends CommPort {

    public static final int DATABITS_5 = gnu.io.SerialPort.DATABITS_5;
    public static final int DATABITS_6 = gnu.io.SerialPort.DATABITS_6;
    public static final int DATABITS_7 = gnu.io.SerialPort.DATABITS_7;
    public static final int DATABITS_8 = gnu.io.SerialPort.DATABITS_8;
    public static final int STOPBITS_1 = gnu.io.SerialPort.STOPBITS_1;
    public static final int STOPBITS_2 = gnu.io.SerialPort.STOPBITS_2;
    public static final int STOPBITS_1_5 = gnu.io.SerialPort.STOPBITS_1_5;
    public static final int PARITY_NONE = gnu.io.SerialPort.PARITY_NONE;
    public static final int PARITY_ODD = gnu.io.SerialPort.PARITY_ODD;
    public static final int PARITY_EVEN = gnu.io.SerialPort.PARITY_EVEN;
    public static final int FLOWCONTROL_NONE = gnu.io.SerialPort.FLOWCONTROL_NONE;

    SerialPort(gnu.io.SerialPort port) {
        super(port);
    }

    public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException {
        try {
            ((gnu.io.SerialPort) port).setSerialPortParams(baudrate, dataBits, stopBits, parity);
        } catch (gnu.io.UnsupportedCommOperationException e) {
            // The RXTX exception is rethrown as the javax.comm one with only its message, so the
            // original cause is dropped.
            throw new UnsupportedCommOperationException(e.getMessage());
        }
    }

    public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException {
        try {
            ((gnu.io.SerialPort) port).setFlowControlMode(flowcontrol);
        } catch (gnu.io.UnsupportedCommOperationException e) {
            throw new UnsupportedCommOperationException(e.getMessage());
        }
    }
}
