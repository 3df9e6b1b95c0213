// Stand-in for the Sun Java Communications API (javax.comm, served by no registry):
// only the members UgoPrintServer's Windows branch uses; the work is handed on to RXTX's gnu.io.
package javax.comm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Concrete here, unlike the abstract javax.comm CommPort; both calls go straight to the wrapped
 * RXTX port.
 */
public class CommPort {

    final gnu.io.CommPort port;

    CommPort(gnu.io.CommPort port) {
        this.port = port;
    }

    public OutputStream getOutputStream() throws IOException {
        return port.getOutputStream();
    }

    public void close() {
        port.close();
    }
}
