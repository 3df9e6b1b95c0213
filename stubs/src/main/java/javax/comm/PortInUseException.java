// Stand-in for the Sun Java Communications API (javax.comm, served by no registry):
// only the members UgoPrintServer's Windows branch uses; the work is handed on to RXTX's gnu.io.
package javax.comm;

public class PortInUseException extends Exception {

    public PortInUseException(String s) {
        super(s);
    }
}
