/*
 * Reconciles a yearly XML request log with a yearly JIR log, then reopens and re-submits the sales
 * that have no logged JIR. Each ZastKod value from the XML log that has no key in the JIR log
 * identifies a Sale by its kod. That sale is reset to have no jir and not be closed, and
 * afterwards Sale.naknadnoFiskalizujSve is called once. The constructor does all setup: it parses
 * both logs, opens the ActiveJDBC connection, loads globals and configures TLS. Because of that,
 * run must follow construction and closeConn must follow run, which is the order main uses before
 * calling Utils.reboot.
 */
package rs.nom.dev.ugo.util;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.javalite.activejdbc.Base;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.services.DBConnectionPool;

public class NonFiscalizedFixer {

    /**
     * ZastKod values in file order, one per complete request block; duplicates are kept, so the
     * same sale can be reset more than once.
     */
    private List<String> xmlLog;
    /**
     * Maps the first pipe-separated field of each JIR log line to its third field; only the keys
     * are consulted by run.
     */
    private HashMap<String, String> jirLog;

    public static void main(String[] args) {
        try {
            NonFiscalizedFixer app = new NonFiscalizedFixer();
            app.run();
            app.closeConn();
            Utils.reboot(UgoConfig.isUgo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Fin.");
    }

    public NonFiscalizedFixer() throws Exception {
        System.setProperty("application.offline", "no");
        // Both file names take the current calendar year from Calendar, so each run reads only
        // that year's logs under C:/temp.
        xmlLog = parseXMLLog(Paths.get("C:/temp/xml_log_" + Calendar.getInstance().get(Calendar.YEAR) + ".txt"));
        jirLog = parseJirLog(Paths.get("C:/temp/jir_log_" + Calendar.getInstance().get(Calendar.YEAR) + ".txt"));
        // ActiveJDBC binds this connection to the current thread, so run and closeConn must
        // execute on the thread that built this object.
        Base.open(DBConnectionPool.INSTANCE.connectionPool);
        UgoConfig.loadGlobals();
        // With certificate.use_original true, the JVM's default trust material backs a new default
        // socket factory for HttpsURLConnection; otherwise the fiskal.jks store is set as both key
        // and trust store through system properties.
        if (UgoConfig.readBool("certificate.use_original")) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory fall back to the JVM's default trust store.
                tmf.init((KeyStore) null);
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, tmf.getTrustManagers(), new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (GeneralSecurityException e) {
            }
        } else {
            System.setProperty("javax.net.ssl.trustStore", "fiskal.jks");
            System.setProperty("javax.net.ssl.trustStorePassword", "KEYSTORE_PASSWORD");
            System.setProperty("javax.net.ssl.keyStore", "fiskal.jks");
            System.setProperty("javax.net.ssl.keyStorePassword", "KEYSTORE_PASSWORD");
            System.setProperty("javax.net.ssl.trustStoreType", "JKS");
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
            Security.addProvider(new Provider());
        }
    }

    public void closeConn() {
        // Commits the current transaction before releasing the thread's connection; the changes
        // saved in run are committed here.
        Base.commitTransaction();
        Base.close();
    }

    public void run() {
        int i = 0;
        for (String zki : xmlLog) {
            // A ZastKod with no JIR log entry means no JIR was recorded for that request.
            if (!jirLog.containsKey(zki)) {
                i++;
                System.out.println(i + ".\t" + zki);
                // Looks up the sale by kod equal to the ZastKod, then clears jir and reopens it
                // before saving.
                Sale s = Sale.findFirst("kod=?", zki);
                s.set("jir", null);
                s.setBoolean("closed", false);
                s.saveIt();
            }
        }
        System.out.println("NAKNADNO ...");
        // The first two elements of the returned array are shown in the dialog as c[0]/c[1].
        int c[] = Sale.naknadnoFiskalizujSve(new JProgressBar());
        System.out.println("...");
        JOptionPane.showMessageDialog(null, c[0] + "/" + c[1]);
    }

    public static HashMap<String, String> parseJirLog(Path jirsFile) throws Exception {
        HashMap<String, String> jirs = new HashMap<>();
        try (BufferedReader reader = Files.newBufferedReader(jirsFile, StandardCharsets.UTF_8)) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                // The pipe is escaped because split takes a regex; for a line A|B|C, A maps to C,
                // and a line with fewer than three fields throws, which the catch below rethrows.
                String[] tmp = line.split("\\|");
                jirs.put(tmp[0], tmp[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e; // a partial map would reset fiscalised receipts
        }
        return jirs;
    }

    private List<String> parseXMLLog(Path xmlFile) throws Exception {
        List<String> zkis = new ArrayList<>();
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // log entries never carry a DOCTYPE, so external entities are refused
        dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        InputSource is = null;
        Document doc = null;
        try (BufferedReader reader = Files.newBufferedReader(xmlFile, StandardCharsets.UTF_8)) {
            String line = null;
            boolean open = false;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // A block starts only on this exact declaration line; resetting the buffer drops
                // any text between blocks.
                if ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>".equals(line)) {
                    open = true;
                    sb = new StringBuilder();
                }
                if (open) {
                    sb.append(line).append("\n");
                }
                // An exact closing tag line ends the block, which is parsed on its own, and the
                // text of its first ZastKod element is collected.
                if ("</RacunZahtjev>".equals(line)) {
                    open = false;
                    is = new InputSource(new StringReader(sb.toString()));
                    doc = dBuilder.parse(is);
                    zkis.add(doc.getElementsByTagName("ZastKod").item(0).getTextContent());
                }
            }
        } catch (IOException x) {
            // A read failure stops parsing here, and the ZastKod values gathered so far are still
            // returned.
            System.err.format("IOException: %s%n", x);
        }
        return zkis;
    }
}
