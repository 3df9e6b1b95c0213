// Stand-in for the Sun Java Communications API (javax.comm, served by no registry):
// only the members UgoPrintServer's Windows branch uses; the work is handed on to RXTX's gnu.io.
package javax.comm;

public class ParallelPort extends CommPort {

    ParallelPort(gnu.io.ParallelPort port) {
        super(port);
    }
}
