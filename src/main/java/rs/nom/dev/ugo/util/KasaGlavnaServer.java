/*
 * Answers time requests over plain TCP on the port named by time_server.port. run accepts
 * connections one after another on its own thread and hands each to answer, which reads a single
 * line and, only when that line trimmed is exactly getTime(), writes back this machine's clock;
 * any other line closes the connection unanswered.
 */
package rs.nom.dev.ugo.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import rs.nom.dev.ugo.UgoConfig;

/**
 * Time server of the main register: a secondary register (KasaSporednaClient.getServerTime)
 * sends "getTime()" and gets back the time in milliseconds.
 */
public class KasaGlavnaServer implements Runnable {

    @Override
    public void run() {
        Integer port = UgoConfig.readInt("time_server.port");
        // A missing port ends run before any socket is opened.
        if (port == null) {
            System.out.println("Time server not started: no time_server.port");
            return;
        }
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("Time server listening on port " + port);
            // Clients are served in turn on this one thread, so a slow client delays the next; an
            // IOException from one client is logged and the loop goes on.
            while (true) {
                Socket socket = server.accept();
                try {
                    answer(socket);
                } catch (IOException ex) {
                    System.out.println("Time server: " + ex.getMessage());
                }
            }
        } catch (IOException ex) {
            // Only a failure of the listening socket itself, such as a port already in use, leaves
            // the loop and stops the server.
            System.out.println("Time server error: " + ex.getMessage());
        }
    }

    private void answer(Socket socket) throws IOException {
        // try-with-resources closes the client socket, and with it both streams, whatever happens.
        try (Socket s = socket) {
            s.setSoTimeout(10000); // a client that sends nothing must not hold up the other registers
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            String line = in.readLine();
            if (line != null && "getTime()".equals(line.trim())) {
                // Milliseconds since the epoch as one text line, flushed by the autoflushing
                // PrintWriter.
                out.println(System.currentTimeMillis());
            }
        }
    }
}
