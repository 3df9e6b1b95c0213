/*
 * Sets the local system clock from a time value read over a plain socket from the configured time
 * server. getServerTime returns milliseconds or null, and changeTime applies such a value through
 * the host's date and time commands, or asks the user through a date form when it is null.
 */
package rs.nom.dev.ugo.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.gui.DateForm;

public class KasaSporednaClient {

    /**
     * On Windows the day and month order follows the locale's short date pattern: exactly "M/d/yy"
     * writes month first, any other pattern writes day first. Command failures are only printed.
     */
    public static void changeTime(Long time) {

        if (time == null) {
            JOptionPane.showMessageDialog(null, Language.get("Molimo upišite točno vrijeme i datum!"), Language.get("Greska"), JOptionPane.ERROR_MESSAGE);
            DateForm df = new DateForm(null, true, false);
            df.setVisible(true);
            return;
        }

        Date d = new Date();
        d.setTime(time);

        try {
            if (Utils.isWindows()) {
                DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                String localPattern = ((SimpleDateFormat) formatter).toLocalizedPattern();

                if (localPattern.equals("M/d/yy")) {
                    Runtime.getRuntime().exec("cmd /C date " + new SimpleDateFormat("MM-dd-yy").format(d));
                }
                else {
                    Runtime.getRuntime().exec("cmd /C date " + new SimpleDateFormat("dd-MM-yy").format(d));
                }

                // The time is set in a separate command, in 24-hour form.
                Runtime.getRuntime().exec("cmd /C time " + new SimpleDateFormat("HH:mm:ss").format(d));
            }
            else {
                Runtime.getRuntime().exec("date " + new SimpleDateFormat("MMddHHmmyyyy").format(d)); // POSIX form MMDDhhmmCCYY
            }

        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

    }

    /**
     * Sends "getTime()" and a blank line, then reads one line and parses it as a long. Any
     * failure, including a closed connection that makes readLine return null, is printed and gives
     * null.
     */
    public static Long getServerTime() {

        Long res = null;
        try {

            Socket socket = new Socket(UgoConfig.read("time_server.address"), UgoConfig.readInt("time_server.port"));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream()));

            out.println("getTime()");
            out.println();

            // The value is treated as epoch milliseconds, since changeTime passes it to
            // Date.setTime.
            res = Long.parseLong(in.readLine().trim());

            System.out.println("Server time is: |" + res + "|");

            socket.close();

        }
        catch (Exception e) {
            System.out.println("Could not get server time!");
            System.out.println(e.getMessage());
        }

        return res;

    }

}
