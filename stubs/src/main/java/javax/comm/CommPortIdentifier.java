// Stand-in for the Sun Java Communications API (javax.comm, served by no registry):
// only the members UgoPrintServer's Windows branch uses; the work is handed on to RXTX's gnu.io.
package javax.comm;

public class CommPortIdentifier {

    private final gnu.io.CommPortIdentifier id;

    private CommPortIdentifier(gnu.io.CommPortIdentifier id) {
        this.id = id;
    }

    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        try {
            return new CommPortIdentifier(gnu.io.CommPortIdentifier.getPortIdentifier(portName));
        } catch (gnu.io.NoSuchPortException e) {
            throw new NoSuchPortException(portName);
        }
    }

    public boolean isCurrentlyOwned() {
        return id.isCurrentlyOwned();
    }

    public CommPort open(String appName, int timeout) throws PortInUseException {
        gnu.io.CommPort p;
        try {
            p = id.open(appName, timeout);
        } catch (gnu.io.PortInUseException e) {
            throw new PortInUseException(e.currentOwner);
        }
        if (p instanceof gnu.io.SerialPort) return new SerialPort((gnu.io.SerialPort) p);
        if (p instanceof gnu.io.ParallelPort) return new ParallelPort((gnu.io.ParallelPort) p);
        return new CommPort(p);
    }
}
