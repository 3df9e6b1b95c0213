/*
 * Boots the point-of-sale desktop client and sets up a shutdown hook that runs when the JVM exits.
 * main picks the TLS trust setup and the restricted mode, then launches the Swing application.
 * startup takes a single-instance port lock and opens a modal progress monitor. A SwingWorker then
 * opens the database, loads settings and runs updates and integrity checks, starts print servers
 * and timers, cleans old data and finally shows the Login frame. Much of the work runs only on the
 * main register, set by kasa.glavna, and is skipped on secondary registers.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.util.Calendar;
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

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.UgoConfiguration;
import rs.nom.dev.ugo.gui.progressmonitor.ProgressMonitor;
import rs.nom.dev.ugo.gui.progressmonitor.ProgressUtil;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.print.UgoPrintServer;
import rs.nom.dev.ugo.services.AkciskeCjeneTimerTask;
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

public class UgoDesktop extends SingleFrameApplication
{
	/**
	 * Passed to every updater, licence check and web report call so the server can tell which
	 * program is calling.
	 */
	public static final int PROGRAM_ID = 1;
	/**
	 * Assigned inside the background worker from kasa.broj, then shared with the main print server
	 * and the Login frame.
	 */
	Kasa kasa;
	public static String db_name = null;
	
	/**
	 * Set to true by main when a command-line argument is given; it skips the sales log comparison
	 * and web reports.
	 */
	public static Boolean restricted = false;

	/**
	 * Held in a static field so the socket stays bound for the whole process and keeps acting as
	 * the single-instance lock.
	 */
	public static ServerSocket serverSocketLock = null;
	@Override
	protected void startup()
	{
		try
		{
			// Applies Nimbus only if it is installed; if setting it fails, the default look and
			// feel stays and startup goes on.
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
			{
				if ("Nimbus".equals(info.getName()))
				{
					UIManager.setLookAndFeel(info.getClassName());
					UIManager.getLookAndFeelDefaults().put("ScrollBar.minimumThumbSize",new Dimension(30, 30));
					UIManager.put("TabbedPane.selected", new Color(110,154,195));
					break;
				}
			}
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex)
		{
		}
		
		final UgoDesktop selfThis = this;
		
		try
		{
			// Only one process can bind this port, so a second copy of the program fails here with
			// IOException.
			serverSocketLock = new ServerSocket(3643);
		}
		catch (IOException e)
		{
			// the lock is held: the program already runs here
			JOptionPane.showMessageDialog(null, Language.get("Program je vec otvoren."), "Error", JOptionPane.ERROR_MESSAGE);
			exit();
		}
		
		// The monitor counts to 100, and each setCurrent call below moves it forward by about ten
		// steps.
		final ProgressMonitor splashMonitor = ProgressUtil
				.createModalProgressMonitor(getMainFrame(), 100, false, 1000);
		splashMonitor.start(Language.get("Pokretanje Programa i provjera baza podataka"));
		SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 1);
				
				try
				{
					// open a DB connection
					Base.open(DBConnectionPool.INSTANCE.connectionPool);
					Base.connection().setAutoCommit(true);
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(null, "Database connection error: " + ex.getMessage(), "Error",
							JOptionPane.ERROR_MESSAGE);
					selfThis.exit();
				}
				
				splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 10);
				
				// Must run before REGION and any readGlobal or readIntGlobal calls below, which
				// depend on the loaded global settings.
				UgoConfig.loadGlobals();
				
				System.setProperty("application.offline", "no");

				
				splashMonitor.setTitle(UgoConfig.REGION.getCompany());
				splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 20);
				
				JARUpdater ju = new JARUpdater(PROGRAM_ID, false);
				try
				{
					ju.run();
				}
				catch (Exception e)
				{
					e.printStackTrace(System.out);
				}
				
				// Builds the path <java.home>/lib/javax.comm.properties; the serial-port library
				// reads this file only when the JVM starts.
				String javaxCommPropertiesFilename = System.getProperty("java.home") + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator") + "javax.comm.properties";
				File jcpf = new File(javaxCommPropertiesFilename);
				if (!jcpf.exists())
				{
					System.out.println("Creating javax.comm.properties - "+Language.get("RESTARTIRAJ PROGRAM!"));

					try
					{
						// Create file
						BufferedWriter out = new BufferedWriter(new FileWriter(javaxCommPropertiesFilename, true));
						out.write("Driver=com.sun.comm.Win32Driver\n");
						out.flush();
						out.close();
						Runtime r = Runtime.getRuntime();
						r.exec("java -jar ugo.jar ");
						System.exit(0);
					}
					catch (Exception e)
					{
						System.out.println("Could not create file. Please contact support.");
					}
				}
				
				splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 30);
				
				// The main register serves the other registers from a background thread; a
				// secondary register instead sets its own clock from the main register's time.
				if(UgoConfig.readBool("kasa.glavna"))
				{
				Thread kgs = new Thread(new KasaGlavnaServer());
				kgs.start();
				}else{
				// secondary register takes its clock from the main register
				KasaSporednaClient.changeTime(KasaSporednaClient.getServerTime());
				}
				
				splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 40);
				// A new non-daemon Timer runs the promotional price task at once and then every
				// 1000 ms for the life of the process.
				new Timer().scheduleAtFixedRate(new AkciskeCjeneTimerTask(),
						0, //initial delay
						1000); //subsequent rate			
				
				if(UgoConfig.readBool("kasa.glavna"))
				{
				// Database schema updates run only on the main register, so the shared database is
				// updated once.
				DBUpdater db = new DBUpdater(PROGRAM_ID);
				db.run();
				}
				
				if (UgoConfig.readBool("kasa.glavna"))
				{
					/* Get IP Address */
					try (final DatagramSocket socket = new DatagramSocket())
					{
						// Connecting a UDP socket sends no packets but picks the local interface
						// that routes to ip_probe.address; that interface's address is stored in
						// general.kasa_glavna_ip.
						socket.connect(InetAddress.getByName(UgoConfig.read("ip_probe.address")), 10002);
						String ip = socket.getLocalAddress().getHostAddress();
						UgoConfig.writeGlobal("general.kasa_glavna_ip", ip);
					}
					catch (Exception e)
					{
						System.out.println("Can't get IP address: "+e.getClass()+" - "+e.getMessage());
					}
				}
				
				// Compares the built-in version with the app.ver global and exits on a mismatch.
				if (UgoConfig.ver != UgoConfig.readIntGlobal("app.ver"))
				{
					JOptionPane.showMessageDialog(null, Language.get("Neusklađenost verzije, molimo ažurirajte!"), "Error", JOptionPane.ERROR_MESSAGE);
					selfThis.exit();
				}
				splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 50);
				UgoConfig.provera(PROGRAM_ID);			
				splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 60);
				
				try
				{
					if (!restricted)
					{
						// Compares the sales XML log with the database; outside debug_mode an
						// invalid last receipt ends the program.
						SalesDiffXmlDB sdxd = new SalesDiffXmlDB(true);
						sdxd.run();
						if (!UgoConfig.readBool("debug_mode") && !sdxd.isLastXMLReceiptValid())
						{
							JOptionPane.showMessageDialog(null, Language.get("Razlika između log i bazu. Molimo nazovite programera!"), "Error", JOptionPane.ERROR_MESSAGE);
							selfThis.exit();
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

			
				try
				{
					// If the XML log cannot be opened, the user is warned and startup goes on
					// without logging.
					Signer.initLog(UgoConfig.read("kasa.xml_log"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, Language.get("Neuspjeh prilikom otvaranja xml log fajla za upis! Nece biti logiranja!")+"\n"+Language.get("Provjerite jeste li ukljucili USB Stick za backup ako ga koristite."), Language.get("Error"), JOptionPane.ERROR_MESSAGE);

				}
				splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 70);
				
				kasa = new Kasa(Integer.parseInt(UgoConfig.read("kasa.broj")));
				
				splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 80);
				
				Thread printServer = new Thread(new UgoPrintServer(kasa));
				printServer.start();
				
				int i = 1;
				// Scans virtual_kasa_1, virtual_kasa_2 and so on, stopping at the first missing
				// key; each value is a configuration path for an extra print server.
				while (Utils.exists(UgoConfig.read("virtual_kasa_" + i)))
				{
					
					UgoConfiguration u = new UgoConfiguration(UgoConfig.read("virtual_kasa_" + i));
					Kasa k = null;
					// Without kasa.broj in that configuration the print server gets a null Kasa.
					if (Utils.exists(u.read("kasa.broj")))
					{
						k = new Kasa(u.readInt("kasa.broj"));
					}
					Thread ps = new Thread(new UgoPrintServer(u, k));
					
					ps.start();
					i++;
				}
				
				splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 90);
				
				// Web reports need an unrestricted run, a licence, the global switch and the main
				// register; a failure here is logged and does not stop startup.
				if (!restricted && UgoConfig.licence && UgoConfig.readBoolGlobal("webreports.enabled") && UgoConfig.readBool("kasa.glavna") )
				{
					try
					{
						// The retroactive send runs only while webreports.retroactive_sent is
						// false.
						if(!UgoConfig.readBoolGlobal("webreports.retroactive_sent"))
						{
							WebReportsTimerTask.runRetroactive(PROGRAM_ID);
						}
						// Repeats every 919000 ms, about 15 minutes 19 seconds, starting at once.
						new Timer().scheduleAtFixedRate(
								new WebReportsTimerTask(PROGRAM_ID), 
								0, 
								919000);
					}
					catch(Exception eex)
					{
						eex.printStackTrace();//ignoring web reports if error happened
					}
						
				}
				
				
				if(UgoConfig.readBool("kasa.glavna") && UgoConfig.readBoolGlobal("backup.auto_on_start"))
				{
					// On the main register, with backup.auto_on_start set, a failed backup shows
					// an error, but startup goes on.
					boolean backup_succ =  Backup.go("ulaz");
					if(!backup_succ)
					JOptionPane.showMessageDialog(null,  Language.get("Backup neuspjesan!"), Language.get("Pogreska za vrijeme backup-a"), JOptionPane.ERROR_MESSAGE);
				}
				
				//obrisati retke starije od neko vreme
				
				if(UgoConfig.readIntGlobal("general.days_clean_tables") != null && UgoConfig.readIntGlobal("general.days_clean_tables") != 0)
				{
					// Makes sure a backup exists before deleting, when the automatic start backup
					// at 286 did not already make one.
					if(!UgoConfig.readBoolGlobal("backup.auto_on_start")){
					Backup.go("ulaz"); //napravi backup
					}
					
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -UgoConfig.readIntGlobal("general.days_clean_tables"));
					String dat = Utils.dateDBFormat.format(cal.getTime());
					Base.openTransaction();
					String sql = "DELETE FROM sale_items  WHERE sale_items.sale_id IS NULL and sale_items.order_id IN  (SELECT `id` FROM  `orders`  WHERE `modified`  < '"+dat+"');";
					Base.exec(sql);
					Base.commitTransaction();
				}
				
				// Releases every table that this computer (comp.broj) still marks as opened, for
				// example after a crash.
				Base.exec("UPDATE tables SET opened=0 WHERE opened=" + UgoConfig.readInt("comp.broj"));
				Base.commitTransaction();
				
				splashMonitor.setCurrent(Language.get("Pokretanje Programa i provjera baza podataka"), 100);
				
				Login login = null;
				try
				{
					// If Login throws IOException, it is only logged and login stays null.
					login = new Login(selfThis,kasa);
				}
				catch (IOException ex)
				{
					Logger.getLogger(UgoDesktop.class.getName()).log(Level.SEVERE, null, ex);
				}
				login.getFrame().setVisible(true);
				return null;
			}
			
			@Override
			protected void done()
			{
				// Runs on the event thread once the worker ends and fills the monitor to 100 with
				// empty text.
				splashMonitor.setCurrent("", 100);
			}
		};
		
		sw.execute();
		
		// open a DB connection
		try
		{
			// Gives the thread running startup its own ActiveJDBC connection, separate from the
			// worker's.
			Base.open(DBConnectionPool.INSTANCE.connectionPool);
			Base.connection().setAutoCommit(true);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(null, "Database connection error: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			exit();
		}
		
	}
	
	/**
	 * Left empty: no additional window configuration is done.
	 */
	@Override
	protected void configureWindow(java.awt.Window root)
	{
	}
	
	/**
	 * A convenient static getter for the application instance.
	 * 
	 * @return the instance of UgoDesktop
	 */
	public static UgoDesktop getApplication()
	{
		return Application.getInstance(UgoDesktop.class);
	}
	
	/**
	 * Main method launching the application.
	 * 
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception
	{

		// Any argument makes the first one the database name and switches on restricted mode.
		if (args.length != 0)
		{
			db_name = args[0];
			restricted = true;
		}

		System.setProperty("log4j.configurationFile", "log4j_config.xml");

		System.setProperty("file.encoding", "UTF-8");

		System.out.println("Starting "+UgoConfig.UGO_VER);
		
		// With certificate.use_original, HTTPS uses the JDK's default trust store, since init with
		// a null KeyStore selects it. Otherwise fiskal.jks serves as both trust store and client
		// key store.
		if (UgoConfig.readBool("certificate.use_original"))
		{
			try
			{
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(null, tmf.getTrustManagers(), new java.security.SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			}
			catch (GeneralSecurityException e1)
			{
			}
		}
		else
		{
			System.setProperty("javax.net.ssl.trustStore", "fiskal.jks");
			System.setProperty("javax.net.ssl.trustStorePassword", "KEYSTORE_PASSWORD");
			System.setProperty("javax.net.ssl.keyStore", "fiskal.jks"); // Client
			System.setProperty("javax.net.ssl.keyStorePassword", "KEYSTORE_PASSWORD"); // Client
			System.setProperty("javax.net.ssl.trustStoreType", "JKS");
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
		}
		
		int inProjects = 0;
		
		// When the working directory path contains "Projects", no log file is created.
		if(System.getProperty("user.dir") != null && System.getProperty("user.dir").contains("Projects"))
		{
			inProjects = 1;
		}
		
		if(inProjects == 0)
		{
		// Creates a file named "ugo" plus the current time in milliseconds plus ".log".
		new PrintStream("ugo" + System.currentTimeMillis() + ".log");
		}
		
		System.out.println("Starting "+UgoConfig.UGO_VER);
		System.out.println(Language.get("Pokretanje Programa i provjera baza podataka")+" ...");
		// Startup runs on the Swing event thread, and the shutdown hook below is registered after
		// launch returns.
		launch(UgoDesktop.class, args);
		
		    // Runs on its own thread when the JVM exits, so it opens its own database connection.
		    // Its steps are failure-isolated: a web report error does not stop the table release,
		    // the licence ping or the exit backup.
		    Runtime.getRuntime().addShutdownHook(new Thread()
		    {
		      @Override
		      public void run()
		      {
		    	  try
					{
		    		  if(UgoConfig.readBool("kasa.glavna"))
		    		  {
		    		  // Main register only: runs one last web report pass synchronously before
		    		  // exit.
		    		  new WebReportsTimerTask(PROGRAM_ID).run();
		    		  }
					}
					catch (Exception ex)
					{
						System.out.println("Unable to send data on shutdown: "+ex.getMessage());
					}
		    	  
		    	  try{
		    		  
			      System.out.println(Language.get("Zatvaram aplikaciju i spremam podatke")+" ...");
			      
			      Base.open(DBConnectionPool.INSTANCE.connectionPool);
			      // Releases this computer's open tables again, the same as at the end of startup.
			      Base.exec("UPDATE tables SET opened=0 WHERE opened=" + UgoConfig.readInt("comp.broj"));
			      
			      try{
			      if(UgoConfig.readBool("kasa.glavna"))
					{
			    	  long satiNefiskalizirani = 0;
			    	  try {
			    	  List<Sale> nonFiscalizedSales = Sale.getNonFiscalized();
		            if(nonFiscalizedSales.size() > 0)
		            {
		            	 // Age of the first non-fiscalized sale returned, in milliseconds. Integer
		            	 // division by 3600000 gives whole hours, so 5,399,999 ms gives 1 and
		            	 // 7,200,000 ms gives 2.
		            	 satiNefiskalizirani = (System.currentTimeMillis() - nonFiscalizedSales.get(0).getDate("date").getTime());
		            	 satiNefiskalizirani = satiNefiskalizirani / 3600000;
		            }
			    	  }catch(Exception eex){
			    		  
			    	  }
		            
					// general.oib is sent as mb, along with the program id. In debug_mode the
					// version, the hour count and the Java version are left out.
					String urlParams = "mb=" + UgoConfig.readGlobal("general.oib") + "&pid="+PROGRAM_ID + (UgoConfig.readBool("debug_mode") ? "" : ("&version=" + UgoConfig.ver)) +
							(UgoConfig.readBool("debug_mode") ? "" : ("&sati_nefiskalizirani=" + satiNefiskalizirani)) +
							(UgoConfig.readBool("debug_mode") ? "" : ("&java_version=" + System.getProperty("java.version"))) ;
					// The returned number is ignored, and any error is swallowed by the
					// surrounding catch.
					Utils.getIntURLContent(UgoConfig.upURL + "/index.php/partner/checkMB?" + urlParams);
					
					}
			      }catch(Exception eex){
			    	  
			      }
			      
			      Base.close();
		    	  }catch(Exception ex){
					System.out.println(ex.getMessage());
					ex.printStackTrace();
				}
		    	  
		    	  // The exit backup runs after the connection is closed, and only on the main
		    	  // register with backup.auto_on_end set.
		    	  if(UgoConfig.readBool("kasa.glavna") && UgoConfig.readBoolGlobal("backup.auto_on_end"))
					{
		    		  Boolean backup_succ =  Backup.go("izlaz");
						if(!backup_succ)
						JOptionPane.showMessageDialog(null, Language.get("Backup neuspjesan!"), Language.get("Pogreska za vrijeme backup-a"), JOptionPane.ERROR_MESSAGE);
					}
		    	  
		      }
		    });
	}
}
