/*
 * Starts the retail application. main reads the command line, sets up SSL trust, launches the app
 * and registers a shutdown hook that sends reports, pings the update server and backs up. startup
 * runs the start-up checks on a SwingWorker behind a modal progress monitor, advancing it in fixed
 * percentage steps, and ends by showing LoginMP. The static db_name and restricted are set once in
 * main and read elsewhere, for example by LoginMP.
 */
package rs.nom.dev.ugo.gui;

import com.sun.net.ssl.internal.ssl.Provider;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.util.List;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.javalite.activejdbc.Base;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.gui.progressmonitor.ProgressMonitor;
import rs.nom.dev.ugo.gui.progressmonitor.ProgressUtil;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.print.UgoPrintServer;
import rs.nom.dev.ugo.services.DBConnectionPool;
import rs.nom.dev.ugo.services.SalesDiffXmlDB;
import rs.nom.dev.ugo.services.WebReportsTimerTask;
import rs.nom.dev.ugo.util.Backup;
import rs.nom.dev.ugo.util.DBUpdater;
import rs.nom.dev.ugo.util.JARUpdater;
import rs.nom.dev.ugo.util.KasaGlavnaServer;
import rs.nom.dev.ugo.util.KasaSporednaClient;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.Signer;
import rs.nom.dev.ugo.util.Utils;

/**
 * The main class of the application.
 */
public class Maloprodaja extends SingleFrameApplication {
    /**
     * Passed to the JAR updater, the DB updater, the config check and the web reports, and sent as
     * pid to the update server.
     */
    public static final int PROGRAM_ID = 2;
    public static String db_name = null;
    /**
     * Turned on by main when any argument is given; it disables web reports here and the new-year
     * check in LoginMP.
     */
    public static Boolean restricted = false;

    /**
     * At startup run the startup checks behind a splash monitor and show the login form.
     */
    @Override protected void startup() {
	
        try {
	    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
		// Looks up the Nimbus look and feel by name and stops at the first match.
		if ("Nimbus".equals(info.getName())) {
		    UIManager.setLookAndFeel(info.getClassName());
		    break;
		}
	    }
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // If Nimbus is not available, the default look and feel stays.
        }

        // Lets the worker call exit on this application instance.
        final Maloprodaja selfThis = this;
        
	// The total of 100 lets the setCurrent calls below read as percentages.
	final ProgressMonitor splashMonitor = ProgressUtil.createModalProgressMonitor(getMainFrame(), 100, false, 1000);
	splashMonitor.start(Language.get("Pokretanje Programa i provjera baza podataka"));

        SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                try {
                    // ActiveJDBC's Base ties a connection to the calling thread, so the worker
                    // opens its own connection for the queries it runs.
                    Base.open( DBConnectionPool.INSTANCE.connectionPool );
                    // With autocommit on, each statement commits by itself.
                    Base.connection().setAutoCommit(true);

                } catch( Exception ex ) {
                    JOptionPane.showMessageDialog(null, "Database connection error: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    selfThis.exit();
                }
                splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 10);
                // Globals are loaded before UgoConfig.REGION is read for the monitor title.
                UgoConfig.loadGlobals();
                System.setProperty("application.offline", "no");
                splashMonitor.setTitle(UgoConfig.REGION.getCompany());
                splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 20);
                JARUpdater ju = new JARUpdater(PROGRAM_ID, false);
                try {
                    // Updater failures are only printed, and start-up continues.
                    ju.run();
                }catch(Exception e){
                    e.printStackTrace(System.out);
                }
                splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 25);
                String javaxCommPropertiesFilename = System.getProperty("java.home") + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator")+ "javax.comm.properties";
                File jcpf = new File(javaxCommPropertiesFilename);
                // If the file is missing under java.home/lib, it is appended with one driver line
                // and the program is relaunched in a new JVM, while this one exits; if writing
                // fails, start-up goes on without the file.
                if(!jcpf.exists())
                {
                    System.out.println("Creating javax.comm.properties - " + Language.get("RESTARTIRAJ PROGRAM!"));
                    try
                    {
                        BufferedWriter out = new BufferedWriter(new FileWriter(javaxCommPropertiesFilename, true));
                        out.write("Driver=com.sun.comm.Win32Driver\n");
                        out.close();
                        Runtime.getRuntime().exec("java -cp malo.jar rs.nom.dev.ugo.gui.Maloprodaja ");
                        System.exit(0);
                    }
                    catch(Exception e)
                    {
                        System.out.println("Could not create file. Please contact support.");
                    }
                }
                // The main register starts its server thread; any other register takes the time
                // from the main server and sets its own clock to it.
                if( UgoConfig.readBool("kasa.glavna") ) {
                    Thread kgs = new Thread(new KasaGlavnaServer());
                    kgs.start();
                } else {
                    KasaSporednaClient.changeTime(KasaSporednaClient.getServerTime());
                }
                splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 30);
                DBUpdater dbu = new DBUpdater(PROGRAM_ID);
                dbu.run();
                splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 40);
                if( UgoConfig.readBool("kasa.glavna") ) {
                    if(UgoConfig.readBoolGlobal("backup.auto_on_start")) {
                        // The start backup runs only on the main register with the global flag
                        // set; a failure is reported and start-up continues.
                        boolean backup_succ = Backup.go("ulaz");
                        if(!backup_succ) {
                            JOptionPane.showMessageDialog(null, Language.get("Backup neuspješan!"), Language.get("Pogreška za vrijeme backup-a"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
                splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 50);
                UgoConfig.provera(PROGRAM_ID);

                // Provjeri stanje xml-a prema receiptu u bazi
                splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 60);
                try {
                    SalesDiffXmlDB sdxd = new SalesDiffXmlDB(true);
                    sdxd.run();
                    // Outside debug_mode, a mismatch between the XML log and the database ends the
                    // program; any exception thrown by the check itself is only printed.
                    if( !UgoConfig.readBool("debug_mode") && !sdxd.isLastXMLReceiptValid() ) {
                        // Javi gresku
                        JOptionPane.showMessageDialog(null, Language.get("Razlika između log i bazu. Molimo nazovite programera!"), "Error", JOptionPane.ERROR_MESSAGE);
                        selfThis.exit();
                    }
                }catch(Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // If the XML log cannot be opened, the user is warned and start-up continues
                    // without logging.
                    Signer.initLog(UgoConfig.read("kasa.xml_log"));
                }catch(Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, Language.get("Neuspjeh prilikom otvaranja xml log fajla za upis! Neće biti logiranja!") + "\n" + Language.get("Provjerite jeste li uključili USB Stick za backup ako ga koristite."), Language.get("Error"), JOptionPane.ERROR_MESSAGE);
                }
                splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 70);
                Thread printServer = new Thread(new UgoPrintServer());
                printServer.start();
                
                splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 80);
                // Web reports need a licence, unrestricted mode, the global flag and the main
                // register; if any of these is missing, nothing is scheduled.
                if ( !UgoConfig.licence || restricted || !UgoConfig.readBoolGlobal("webreports.enabled") || !UgoConfig.readBool("kasa.glavna")) {

                }else {
                    try {
                        // send old web reports
                        if (!UgoConfig.readBoolGlobal("webreports.retroactive_sent")) {
                            // Old reports are sent only while the global retroactive_sent flag is
                            // unset.
                            WebReportsTimerTask.runRetroactive(PROGRAM_ID);
                        }


                        // Send web reports every 919 seconds
                        new Timer().scheduleAtFixedRate(new WebReportsTimerTask(PROGRAM_ID), 0, 1000 * 919);
                    } catch (Exception eex) {
                        eex.printStackTrace();
                    }
                }
                splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 100);

                LoginMP login = null;
                try {
                    // The login window is passed this application so that UgoRetail can be opened
                    // from it later.
                    login = new LoginMP(selfThis);
                    
                } catch (IOException ex) {
                    Logger.getLogger(Maloprodaja.class.getName()).log(Level.SEVERE, null, ex);
                }

                login.getFrame().setVisible( true );

                return null;
            }

            @Override
            protected void done() {
                    // done runs on the event thread once doInBackground returns.
                    splashMonitor.setCurrent("", 100);
            }
        };
        // execute returns at once, so the connection below is opened on the startup thread while
        // the worker runs.
        sw.execute();

        
        try {
            // This connection belongs to the thread that runs startup, separate from the worker's
            // own.
            Base.open( DBConnectionPool.INSTANCE.connectionPool );
            Base.connection().setAutoCommit(true);
        } catch( Exception ex ) {
            JOptionPane.showMessageDialog(null, "Database connection error: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            exit();
        }
    }

    /**
     * This method is to initialize the specified window; no additional
     * configuration is done.
     */
    @Override protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of Maloprodaja
     */
    public static Maloprodaja getApplication() {
        // Returns the instance that launch created for this class.
        return Application.getInstance(Maloprodaja.class);
    }

    
    
    
    /**
     * Main method launching the application.
     */
    public static void main(String[] args) throws Exception {
         if(args.length > 0) {
            // The last argument is taken as the database name: for arguments a, b, db_name is b;
            // any argument at all sets restricted.
            db_name = args[args.length-1];
            restricted = true;
        }

        System.setProperty("file.encoding","UTF-8");
        System.out.println("Starting" + UgoConfig.MALO_VER);  

        // Certificate settings
        if( UgoConfig.readBool("certificate.use_original") ) {

            // Install the platform's default trust managers
            try {
                // Initializing the factory with a null KeyStore uses the platform's default trust
                // anchors; that context then becomes the default for HttpsURLConnection.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, tmf.getTrustManagers(), new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (GeneralSecurityException e) {
            }
        } else {
            // Otherwise both the key store and the trust store are the JKS file fiskal.jks,
            // resolved against the working directory.
            System.setProperty("javax.net.ssl.trustStore", "fiskal.jks");
            System.setProperty("javax.net.ssl.trustStorePassword","KEYSTORE_PASSWORD");
            System.setProperty("javax.net.ssl.keyStore", "fiskal.jks");
            System.setProperty("javax.net.ssl.keyStorePassword","KEYSTORE_PASSWORD");

            System.setProperty("javax.net.ssl.trustStoreType", "JKS");
            System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
            Security.addProvider(new Provider());
        }

        int inProjects = 0;
        // Set when the working directory path contains "Projects"; in that case no log file is
        // created.
        if( System.getProperty("user.dir") != null && System.getProperty("user.dir").contains("Projects") ) {
            inProjects = 1;
        }

        // Kreiranje log fajla
        if(inProjects == 0)
           new PrintStream("malo"+System.currentTimeMillis()+".log");

        System.out.println("Starting" + UgoConfig.MALO_VER);
        launch(Maloprodaja.class, args);

        // The hook runs when the JVM shuts down, including via System.exit from LoginMP's exit
        // button.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                if(UgoConfig.readBool("kasa.glavna")) {
                   // The main register sends one last web report.
                   new WebReportsTimerTask(PROGRAM_ID).run();
                }

                try {
                    if(UgoConfig.readBool("kasa.glavna")) {
                        long satiNefiskalizirani = 0;
                        try {
                            List<Sale> nonFiscalizedSales = Sale.getNonFiscalized();

                            if( nonFiscalizedSales.size() > 0 ) {
                                // Hours since the date of the first returned non-fiscalized sale,
                                // using integer division: 7,200,000 ms gives 2 and 5,399,999 ms
                                // gives 1.
                                satiNefiskalizirani = System.currentTimeMillis() - nonFiscalizedSales.get(0).getDate("date").getTime();
                                satiNefiskalizirani /= 3600000;
                            }
                        } catch(Exception e1) {}

                        // In debug_mode only mb and pid are sent; any failure in this block is
                        // ignored.
                        String urlParams = "mb=" + UgoConfig.readGlobal("general.oib") +
                                    "&pid=" + PROGRAM_ID +
                                    ( UgoConfig.readBool("debug_mode") ? "" : "&version=" + UgoConfig.ver) +
                                    ( UgoConfig.readBool("debug_mode") ? "" : "&sati_nefiskalizirani=" + satiNefiskalizirani) +
                                    ( UgoConfig.readBool("debug_mode") ? "" : "&java_version=" + System.getProperty("java.version"));
                        Utils.getIntURLContent(UgoConfig.upURL + "/index.php/partner/checkMB?" + urlParams);
                    }
                } catch (Exception e) {}
                // The exit backup runs only on the main register with the global flag set.
                if(UgoConfig.readBool("kasa.glavna") && UgoConfig.readBoolGlobal("backup.auto_on_end")) {
                    Boolean backup_succ = Backup.go("izlaz");
                    if(!backup_succ) {
                         JOptionPane.showMessageDialog(null, Language.get("Backup neuspješan!"), Language.get("Pogreška za vrijeme backup-a"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }

        });
    }
}
