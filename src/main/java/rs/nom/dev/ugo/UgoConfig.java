/*
 * Holds the program's global configuration in static fields and runs its startup licence and
 * new-year checks. loadGlobals copies every Setting row from the database into settings, derives
 * REGION from general.rx, and picks service URLs from the local configuration flags demo_mode and
 * debug_mode. readGlobal and its typed variants read that copy, while read, readBool and write go
 * to the local UgoConfiguration file, and writeGlobal updates a database row and then reloads the
 * copy. provera asks the licence servers for the remaining days and stores them, then shows one of
 * the red, yellow, grey or green modal dialogs built below, ending the process when the licence
 * has run out. loadGlobals must run before the dialogs are built, since they read REGION.
 */
package rs.nom.dev.ugo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.gui.NewYearForm;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.models.Setting;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.util.DBUpdater;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.Region;
import rs.nom.dev.ugo.util.Utils;

/**
 * All members are static and the private constructor prevents instances, so this state is shared
 * by the whole process.
 */
public class UgoConfig {
    /**
     * Computed once, when the class is first loaded, by asking DBUpdater, so touching any member
     * of this class triggers that call.
     */
    public static final int ver = new DBUpdater().getLastUpdateVersion();
    /**
     * These are provisional titles that loadGlobals rebuilds with the region's program name. The
     * digits are taken as hundreds, tens and units, so ver 215 gives 215/100 = 2, (215%100)/10 = 1
     * and 215%10 = 5, or "v2.1.5".
     */
    public static String UGO_VER = " - v" + (ver / 100) + "." + ((ver % 100) / 10) + "." + (ver % 10);
    public static String MALO_VER = " - Maloprodaja v" + (ver / 100) + "." + ((ver % 100) / 10) + "." + (ver % 10);
    /**
     * Service endpoints. loadGlobals overwrites them for demo mode, the CZ region or debug mode,
     * and nothing resets them to these initial values later in the run.
     */
    public static String wsURL = "https://cis.porezna-uprava.hr:8449/FiskalizacijaService";
    public static String upURL = "http://pos-vendor.example/vp/xpos";
    public static String upURL2 = "http://licence-check.example/lcns_chk.php";
    public static String webReportsURL = "http://pos-vendor.example/webreporti/";
    public static String updatesURL = "http://pos-vendor.example/ugo_update/";
    public static String primkeRemoteURL = "http://pos-vendor.example/primke/index.php";
    private static final Map<String, String> defaults = new HashMap();
    /**
     * Must stay declared above properties: static initializers run top to bottom, so properties
     * reads this value when it is built.
     */
    private static String localConfigFile = "config_local";
    /**
     * In-memory copy of the database Setting rows. loadGlobals fills it and readGlobal reads it;
     * it is empty until the first load.
     */
    private static Properties settings = new Properties();
    /**
     * Local file configuration used by read, readBool, write and getConfiguration, and shared by
     * all callers.
     */
    private static UgoConfiguration properties = new UgoConfiguration(localConfigFile);
    /**
     * Set by provera, which makes it true only when called with pid 1.
     */
    public static Boolean isUgo = false;
    /**
     * Cleared when the red licence dialog is closed or confirmed; nothing here sets it back to
     * true.
     */
    public static Boolean licence = true;
    /**
     * Set by provera once the yellow expiry warning has been shown.
     */
    public static Boolean yellow = false;
    public static int lockTab = 0;
    /**
     * Text returned by the licence server in provera; it stays empty until provera runs.
     */
    public static String cashboxNum = "";
    /**
     * Null until loadGlobals runs. The dialogs and getPanelServer read it for the contact number.
     */
    public static Region REGION;

    private UgoConfig() {
    }

    /**
     * Shortcut that always reloads the database settings before recomputing the region and URLs.
     */
    public static void loadGlobals() {
        loadGlobals(true);
    }

    /**
     * With loadDBSettings false, the cached settings are kept and only REGION, the version titles
     * and the URLs are recomputed from them.
     */
    public static void loadGlobals(boolean loadDBSettings) {
        if (loadDBSettings) {
            // Cleared first so that rows deleted from the table do not linger in the cache.
            settings.clear();
            List<Setting> tmp;
            try {
                // An Error thrown while purging Setting's cache is only printed, so the reload
                // still proceeds.
                Setting.purgeCache();
            } catch (Error e) {
                e.printStackTrace();
            }

            tmp = Setting.findAll();
            for (Setting x : tmp) {
                settings.put(x.getString("name"), x.getString("value"));
            }
        }

        // Default region, used whenever general.rx is missing, is not a number, or fails in
        // Region.fromInt.
        REGION = Region.HR;

        try {
            if (null == readIntGlobal("general.rx")) {
                REGION = Region.HR;
            } else {
                // Any exception from the lookup or from Region.fromInt is caught below, and the
                // region falls back to HR.
                REGION = Region.fromInt(readIntGlobal("general.rx"));
            }
        } catch (Exception exRx) {
            REGION = Region.HR;
        }

        // Rebuilt here because the program name depends on the region just chosen.
        UGO_VER = " - " + REGION.getProgramNameUgo() + " v" + ver / 100 + "." + ver % 100 / 10 + "." + ver % 10;
        MALO_VER = " - " + REGION.getProgramNameMalo() + " v" + ver / 100 + "." + ver % 100 / 10 + "." + ver % 10;
        // demo_mode and debug_mode are read from the local configuration file through readBool,
        // not from the database settings. Demo mode or the CZ region switches the licence and
        // report URLs to the demo host.
        if (readBool("demo_mode") || Region.CZ.equals(REGION)) {
            upURL = "http://demo-host.example/tmp/xpos";
            upURL2 = "http://google.com/";
            webReportsURL = "http://demo-host.example/tmp/webreporti/";
        }

        // For CZ, demo_mode selects the test endpoint and its absence selects the production
        // endpoint. The two conditions exclude each other, so exactly one applies for CZ.
        if (readBool("demo_mode") && Region.CZ.equals(REGION)) {
            wsURL = "https://pg.eet.cz:443/eet/services/EETServiceSOAP/v3";
        }

        if (!readBool("demo_mode") && Region.CZ.equals(REGION)) {
            wsURL = "https://prod.eet.cz:443/eet/services/EETServiceSOAP/v3";
        }

        // Debug mode is handled last, so its URLs override the demo and CZ choices made above.
        if (readBool("debug_mode")) {
            System.out.println("D-E-B-U-G   M-O-D-E");
            webReportsURL = "http://localhost/ugo_webreporti/";
            updatesURL = "http://localhost/ugo_update/";
            primkeRemoteURL = "http://localhost/ugo_primke/index.php";
            // Regions other than HR and CZ get only the local-machine URLs set above.
            switch (REGION) {
                case HR:
                    wsURL = "https://cistest.apis-it.hr:8449/FiskalizacijaServiceTest";

                    // Writes the certificate choice into the local configuration file. Because
                    // writeGlobal calls loadGlobals, every database write in debug mode repeats
                    // these file writes. A failed write is printed and ignored.
                    try {
                        properties.write("certificate.use_original", "yes");
                        properties.write("certificate.filename", "FISKAL_1_DEMO_NEW_20161027.p12");
                        properties.write("certificate.password", "<certificate-password>");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CZ:
                    wsURL = "https://pg.eet.cz:443/eet/services/EETServiceSOAP/v3";

                    try {
                        properties.write("certificate.use_original", "yes");
                        properties.write("certificate.filename", "keys/CZ683555118.p12");
                        properties.write("certificate.password", "<certificate-password>");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }

    }

    /**
     * Returns the cached value, or an empty string when the key was not loaded; it does not query
     * the database.
     */
    public static String readGlobal(String key) {
        return settings.getProperty(key, "");
    }

    /**
     * Changes only a row whose name already matches key, because an UPDATE creates no row, so an
     * unknown key stays absent. The full reload afterwards makes the new value visible to
     * readGlobal and may also change REGION and the URLs.
     */
    public static void writeGlobal(String key, String value) {
        Base.openTransaction();
        Setting.update("value = ?", "name = ?", new Object[]{value, key});
        Base.commitTransaction();
        loadGlobals();
    }

    /**
     * True for "1" and, ignoring case, for "true", "yes" or "on". Anything else is false,
     * including a missing key, which reads as "".
     */
    public static boolean readBoolGlobal(String key) {
        String string = readGlobal(key);
        return "1".equals(string) || string.equalsIgnoreCase("true") || string.equalsIgnoreCase("yes") || string.equalsIgnoreCase("on");
    }

    /**
     * A missing key reads as "" and fails to parse, so the result is null rather than 0. Values
     * such as "abc" or "1.5" also give null.
     */
    public static Integer readIntGlobal(String key) {
        String string = readGlobal(key);

        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads from the local configuration file, unlike readGlobal, which uses the database cache.
     */
    public static String read(String key) {
        return properties.read(key);
    }

    public static boolean readBool(String key) {
        return properties.readBool(key);
    }

    public static void replaceDBname(String key) {
    }

    /**
     * Parses like readIntGlobal but reads the local file. A null string also yields null, because
     * Integer.parseInt throws NumberFormatException for null.
     */
    public static Integer readInt(String key) {
        String string = read(key);

        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Writes to the local configuration file and passes any IOException on to the caller.
     */
    public static void write(String key, String value) throws IOException {
        properties.write(key, value);
    }

    /**
     * Contacts the licence servers, records their answer and shows the matching dialog. It expects
     * loadGlobals to have run, so that general.oib, REGION and the URLs are set. Any exception
     * escaping the steps below, including a failed parse of app.md, prints a trace and ends the
     * process with status 2.
     */
    public static void provera(int pid) {
        try {
            // Hours since the date of the first unfiscalized sale returned; it stays 0 when there
            // is none.
            long satiNefiskalizirani = 0L;

            try {
                List sales = Sale.getNonFiscalized();
                if (sales.size() > 0) {
                    satiNefiskalizirani = System.currentTimeMillis() - ((Sale) sales.get(0)).getDate("date").getTime();
                    // Integer division truncates: 9,000,000 ms, or two and a half hours, becomes
                    // 2.
                    satiNefiskalizirani /= 3600000L;
                }
            } catch (Exception e) {
                // hours stay 0 when the lookup fails
            }

            // In debug mode the version, hours and Java version parameters are left out, so only
            // mb and pid are sent.
            String urlParams = "mb=" + readGlobal("general.oib") + "&pid=" + pid + (readBool("debug_mode") ? "" : "&version=" + ver) + (readBool("debug_mode") ? "" : "&sati_nefiskalizirani=" + satiNefiskalizirani) + (readBool("debug_mode") ? "" : "&java_version=" + System.getProperty("java.version"));
            // remaining licence days; the second server is asked when the first answers -1
            int brojDana = Utils.getIntURLContent(upURL + "/index.php/partner/checkMB?" + urlParams);
            if (brojDana == -1) {
                brojDana = Utils.getIntURLContent(upURL2 + "?action=brojdana&" + urlParams);
            }

            // The cashbox count is fetched separately. It falls back to the second server only
            // outside demo mode and outside CZ, and only when the first server returns null or
            // blank.
            cashboxNum = Utils.getURLContent(upURL + "/broj_kasa.php?mb=" + readGlobal("general.oib"));
            if (!readBool("demo_mode") && !Region.CZ.equals(REGION) && (cashboxNum == null || "".equals(cashboxNum.trim()))) {
                cashboxNum = Utils.getURLContent(upURL2 + "/?action=cashboxnum&mb=" + readGlobal("general.oib"));
            }

            // A non-negative answer is stored together with today's date, so later runs without an
            // answer can count down from it.
            if (brojDana >= 0) {
                writeGlobal("app.md", Utils.dateDBFormat.format(new Date()));
                writeGlobal("app.mb", "" + brojDana);
            }

            // Read back from the cache. When brojDana was just stored this equals it; otherwise it
            // is the last stored count.
            int storedDays = readIntGlobal("app.mb");
            if (pid == 1) {
                isUgo = true;
            } else {
                isUgo = false;
            }

            // The region code is fetched only while general.region is empty. The second server is
            // tried if the first returns blank, and any non-null answer is saved trimmed.
            if (null == readGlobal("general.region") || "".equals(readGlobal("general.region"))) {
                String region = Utils.getURLContent(upURL + "/service.php?action=region&mb=" + readGlobal("general.oib") + "&pid=" + pid);
                if (region == null || "".equals(region.trim())) {
                    region = Utils.getURLContent(upURL2 + "?action=region&mb=" + readGlobal("general.oib") + "&pid=" + pid);
                }

                if (region != null) {
                    writeGlobal("general.region", region.trim());
                }
            }

            Calendar currentCalendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            // One-time tax-group change. It runs only for pid 1, only within the single calendar
            // year hard-coded here, and only for region Z1, until the flag checked here is set to
            // yes, which the lines below do right after the update.
            if (isUgo && currentCalendar.getTime().compareTo(sdf.parse("01.01.2016 00:00:00")) >= 0 && currentCalendar.getTime().compareTo(sdf.parse("31.12.2016 23:59:59")) <= 0 && "Z1".equalsIgnoreCase(readGlobal("general.region")) && !readBoolGlobal("general.Z1_2016_tax_updated")) {
                Base.openTransaction();
                Base.exec("UPDATE tax_groups SET tax_2=2 WHERE tax_2=3");
                Base.commitTransaction();
                writeGlobal("general.Z1_2016_tax_updated", "yes");
            }

            // Runs on every call, in its own transaction, before any of the exits below.
            Base.openTransaction();
            Base.exec("SET @DISABLE_TRIGGERS = NULL;");
            Base.commitTransaction();
            // && binds tighter than ||, so this means zero days from the server, or no server
            // answer together with no stored days left. Example: brojDana -1 and storedDays 0 show
            // the grey dialog and then exit with status 2 once it is closed.
            if (brojDana == 0 || brojDana < 0 && storedDays <= 0) {
                showGreyWindow();
                System.exit(2);
            }

            // For a server answer, fewer than 7 stored days shows the red dialog and 8 to 13 shows
            // the yellow one. Exactly 7, or 14 and above, shows nothing.
            if (brojDana >= 0 && storedDays < 7) {
                showRedWindow(brojDana);
            } else if (brojDana >= 0 && storedDays > 7 && storedDays < 14) {
                showYellowWindow();
                yellow = true;
            }

            // Without a server answer, the days left are the stored count minus the whole days
            // elapsed since app.md. Example: stored 20 and a last check 5 days ago give -5 + 20 =
            // 15, which leads to the green notice. The division truncates, so 4.9 days elapsed
            // counts as 4.
            if (brojDana < 0) {
                Date dat = new Date();
                Date posl = Utils.dateDBFormat.parse(readGlobal("app.md"));
                brojDana = (int) ((posl.getTime() - dat.getTime()) / 86400000L) + storedDays;
                // Applies the same thresholds as the online path, but to the computed count.
                if (brojDana <= 0) {
                    showGreyWindow();
                    System.exit(2);
                } else if (brojDana < 7) {
                    showRedWindow(brojDana);
                } else if (brojDana > 7 && brojDana < 14) {
                    showYellowWindow();
                    yellow = true;
                } else {
                    // Green notice telling the user the program keeps working offline for brojDana
                    // more days. Closing it changes no state.
                    final JDialog dialogServer = new JDialog();
                    final JButton okServer = new JButton("OK");
                    dialogServer.getContentPane().setBackground(new Color(92, 151, 70));
                    dialogServer.setLayout(new BorderLayout());
                    dialogServer.setDefaultCloseOperation(2);
                    dialogServer.setTitle("Message");
                    JPanel myPanel1 = getPanelServer(brojDana);
                    okServer.setBounds(280, 5, 100, 80);
                    okServer.setBackground(new Color(92, 151, 70));
                    okServer.setFont(new Font("Arial", 0, 26));
                    okServer.setForeground(new Color(255, 255, 255));
                    JPanel myPanel2 = new JPanel();
                    myPanel2.setBounds(40, 40, 400, 90);
                    myPanel2.setBackground(new Color(92, 151, 70));
                    myPanel2.add(okServer);
                    dialogServer.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent we) {
                            dialogServer.dispose();
                        }
                    });
                    dialogServer.addWindowFocusListener(new WindowAdapter() {
                        @Override
                        public void windowGainedFocus(WindowEvent e) {
                            // Focus moves to the button whenever the dialog gains focus, so
                            // keyboard activation reaches it directly.
                            okServer.requestFocus();
                        }
                    });
                    okServer.addActionListener(new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            dialogServer.dispose();
                        }
                    });
                    dialogServer.add(myPanel1, "Center");
                    dialogServer.add(myPanel2, "South");
                    dialogServer.setSize(630, 300);
                    dialogServer.setLocationRelativeTo(null);
                    // APPLICATION_MODAL makes setVisible block until the dialog is disposed, so
                    // provera waits for the user before continuing.
                    dialogServer.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
                    dialogServer.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
                    dialogServer.setVisible(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(2);
        }

    }

    /**
     * Offers the year-end transfer when the latest sale year is earlier than the current year. Its
     * modal dialog's Yes button opens NewYearForm, and its No button only closes the dialog.
     */
    public static void newYearCheck(User user) {
        if (user.isAdminOrGazda() && readBool("kasa.glavna") && Calendar.getInstance().get(Calendar.YEAR) >= 2014) {
            ;
        }

        Base.openTransaction();
        // COALESCE turns an empty sales table into 0, so a fresh database always counts as an
        // earlier year and the dialog appears.
        List listFirstSale = Base.findAll("select COALESCE(max(YEAR(date)),0) as godina from sales;");
        // The cast expects the driver to return the year as a Long; any other numeric type would
        // throw ClassCastException here.
        long godina = (Long) ((Map) listFirstSale.get(0)).get("godina");
        Base.commitTransaction();
        Calendar sad = Calendar.getInstance();
        long tekuca = sad.get(Calendar.YEAR);
        // Example: if the latest sale year is one less than the current year, the dialog appears;
        // an equal year skips it.
        if (godina < tekuca) {
            final JDialog dialogServer = new JDialog();
            final JButton okServer = new JButton("<html>" + Language.get("DA") + "<br/>" + Language.get("isprintao sam sve.") + "<br/>" + Language.get("Želim prijenos u Novu godinu.") + "</html");
            final JButton cancelServer = new JButton("<html>" + Language.get("NE") + "<br/>" + Language.get("Nastavljam u programu") + "<br/>" + Language.get("a onda izlazim iz programa") + "<br/>" + Language.get("i pokrećem ponovno") + "</html>");
            dialogServer.getContentPane().setBackground(new Color(92, 151, 70));
            dialogServer.setLayout(new BorderLayout());
            dialogServer.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialogServer.setTitle(Language.get("Sretna Nova godina!"));
            dialogServer.setResizable(false);
            okServer.setBounds(285, 5, 300, 90);
            okServer.setBackground(new Color(92, 151, 70));
            okServer.setFont(new Font("Arial", Font.PLAIN, 16));
            okServer.setForeground(new Color(255, 255, 255));
            cancelServer.setBounds(0, 5, 280, 90);
            cancelServer.setBackground(new Color(255, 72, 0));
            cancelServer.setFont(new Font("Arial", Font.PLAIN, 16));
            cancelServer.setForeground(new Color(255, 255, 255));
            JPanel myPanel1 = new JPanel();
            myPanel1.setBounds(0, 0, 600, 230);
            myPanel1.setBackground(new Color(92, 151, 70));
            // A JTextArea is used rather than a JLabel so that the \n characters break the message
            // into separate lines.
            JTextArea jLabelFirst = new JTextArea(Language.get("Poštovani") + ",\n" + Language.get("Izvršit će se prijenos Nove godine.") + "\n" + Language.get("Da li ste isprintali sve Izvjestaje ?") + "\n" + Language.get("Molimo da to učinite prije prijenosa."));
            jLabelFirst.setBorder(null);
            jLabelFirst.setBounds(0, 15, 500, 200);
            jLabelFirst.setVisible(true);
            jLabelFirst.setEditable(false);
            jLabelFirst.setFont(new Font("Arial", Font.PLAIN, 30));
            jLabelFirst.setBackground(new Color(92, 151, 70));
            jLabelFirst.setForeground(new Color(255, 255, 255));
            myPanel1.add(jLabelFirst);
            JPanel myPanel2 = new JPanel();
            myPanel2.setBounds(0, 0, 500, 100);
            myPanel2.setBackground(new Color(92, 151, 70));
            myPanel2.add(okServer);
            myPanel2.add(cancelServer);
            dialogServer.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent we) {
                    dialogServer.dispose();
                }
            });
            dialogServer.addWindowFocusListener(new WindowAdapter() {
                @Override
                public void windowGainedFocus(WindowEvent e) {
                    okServer.requestFocus();
                }
            });
            cancelServer.addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dialogServer.dispose();
                }
            });
            // Hides the prompt before showing NewYearForm and disposes of it afterwards.
            okServer.addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dialogServer.setVisible(false);
                    NewYearForm ny = new NewYearForm(null, true);
                    ny.setVisible(true);
                    dialogServer.dispose();
                }
            });
            dialogServer.add(myPanel1, "Center");
            dialogServer.add(myPanel2, "South");
            dialogServer.setSize(630, 330);
            dialogServer.setLocationRelativeTo(null);
            dialogServer.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            dialogServer.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
            dialogServer.setVisible(true);
        }

    }

    /**
     * Exposes the shared local-configuration object, so writes made through it are seen by read
     * and readBool.
     */
    public static UgoConfiguration getConfiguration() {
        return properties;
    }

    /**
     * Red warning for a licence with few days left. Closing it by either route clears licence, and
     * because the dialog is application-modal, the call blocks until it is dismissed.
     */
    public static void showRedWindow(int brojDana) {
        final JDialog dialogLicenca = new JDialog();
        final JButton okLicenca = new JButton(Language.get("OK"));
        dialogLicenca.getContentPane().setBackground(Color.red);
        dialogLicenca.setLayout(new BorderLayout());
        // 2 is WindowConstants.DISPOSE_ON_CLOSE.
        dialogLicenca.setDefaultCloseOperation(2);
        dialogLicenca.setTitle(Language.get("Message"));
        JPanel myPanel1 = getPanelLicenca(brojDana);
        okLicenca.setBounds(280, 5, 200, 160);
        okLicenca.setBackground(Color.red);
        okLicenca.setFont(new Font("Arial", 0, 26));
        okLicenca.setForeground(new Color(255, 255, 255));
        JPanel myPanel2 = new JPanel();
        myPanel2.setBounds(40, 40, 400, 90);
        myPanel2.setBackground(Color.red);
        myPanel2.add(okLicenca);
        dialogLicenca.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                UgoConfig.licence = false;
                dialogLicenca.dispose();
            }
        });
        dialogLicenca.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                okLicenca.requestFocus();
            }
        });
        okLicenca.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UgoConfig.licence = false;
                dialogLicenca.dispose();
            }
        });
        dialogLicenca.add(myPanel1, "Center");
        dialogLicenca.add(myPanel2, "South");
        dialogLicenca.setSize(1000, 600);
        dialogLicenca.setLocationRelativeTo(null);
        dialogLicenca.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        dialogLicenca.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        dialogLicenca.setVisible(true);
    }

    /**
     * Yellow reminder that the licence expires soon. Unlike the red dialog, closing it leaves
     * licence unchanged.
     */
    public static void showYellowWindow() {
        final JDialog dialogLicenca = new JDialog();
        final JButton okLicenca = new JButton("OK");
        dialogLicenca.getContentPane().setBackground(Color.yellow);
        dialogLicenca.setLayout(new BorderLayout());
        dialogLicenca.setDefaultCloseOperation(2);
        dialogLicenca.setTitle(Language.get("Message"));
        JLabel jLabelFirst = new JLabel(Language.get("Poštovani korisniče,"));
        jLabelFirst.setBounds(40, 15, 400, 30);
        jLabelFirst.setVisible(true);
        jLabelFirst.setFont(new Font("Arial", 0, 20));
        jLabelFirst.setBackground(Color.yellow);
        JLabel jLabelSecond = new JLabel(Language.get("Licenca uskoro istječe."));
        jLabelSecond.setBounds(40, 60, 400, 30);
        jLabelSecond.setVisible(true);
        jLabelSecond.setFont(new Font("Arial", 0, 20));
        jLabelSecond.setBackground(Color.yellow);
        JLabel jLabelThird = new JLabel(Language.get("Molim vas produžite licencu."));
        jLabelThird.setBounds(40, 105, 400, 30);
        jLabelThird.setVisible(true);
        jLabelThird.setFont(new Font("Arial", 0, 24));
        jLabelThird.setBackground(Color.yellow);
        JLabel jLabelForth = new JLabel(Language.get("Za pomoć nazovite") + ": " + REGION.getKontaktBroj());
        jLabelForth.setBounds(40, 150, 400, 30);
        jLabelForth.setVisible(true);
        jLabelForth.setFont(new Font("Arial", 0, 24));
        jLabelForth.setBackground(Color.yellow);
        // Under a null layout each label is placed by its setBounds values, so longer translated
        // text can be clipped.
        JPanel myPanel1 = new JPanel(null);
        myPanel1.setBounds(40, 30, 500, 150);
        myPanel1.setBackground(Color.yellow);
        myPanel1.add(jLabelFirst);
        myPanel1.add(jLabelSecond);
        myPanel1.add(jLabelThird);
        myPanel1.add(jLabelForth);
        okLicenca.setBounds(280, 5, 100, 80);
        okLicenca.setBackground(new Color(92, 151, 70));
        okLicenca.setFont(new Font("Arial", 0, 26));
        JPanel myPanel2 = new JPanel();
        myPanel2.setBounds(40, 40, 400, 90);
        myPanel2.setBackground(Color.yellow);
        myPanel2.add(okLicenca);
        dialogLicenca.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                dialogLicenca.dispose();
            }
        });
        dialogLicenca.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                okLicenca.requestFocus();
            }
        });
        okLicenca.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialogLicenca.dispose();
            }
        });
        dialogLicenca.add(myPanel1, "Center");
        dialogLicenca.add(myPanel2, "South");
        dialogLicenca.setSize(500, 300);
        dialogLicenca.setLocationRelativeTo(null);
        dialogLicenca.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        dialogLicenca.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        dialogLicenca.setVisible(true);
    }

    /**
     * Grey dialog for an expired licence; provera calls System.exit as soon as it closes.
     */
    public static void showGreyWindow() {
        final JDialog dialogLicenca = new JDialog();
        final JButton okLicenca = new JButton("OK");
        dialogLicenca.getContentPane().setBackground(Color.lightGray);
        dialogLicenca.setLayout(new BorderLayout());
        dialogLicenca.setDefaultCloseOperation(2);
        dialogLicenca.setTitle(Language.get("Message"));
        JLabel jLabelFirst = new JLabel(Language.get("Poštovani korisniče,"));
        jLabelFirst.setBounds(40, 15, 500, 30);
        jLabelFirst.setVisible(true);
        jLabelFirst.setFont(new Font("Arial", 0, 17));
        jLabelFirst.setBackground(Color.lightGray);
        JLabel jLabelSecond = new JLabel(Language.get("Vaša licenca je istekla, nazovite Službu za korisnike") + ": " + REGION.getKontaktBroj());
        jLabelSecond.setBounds(40, 60, 500, 30);
        jLabelSecond.setVisible(true);
        jLabelSecond.setFont(new Font("Arial", 0, 17));
        jLabelSecond.setBackground(Color.lightGray);
        JPanel myPanel1 = new JPanel(null);
        myPanel1.setBounds(40, 30, 600, 100);
        myPanel1.setBackground(Color.lightGray);
        myPanel1.add(jLabelFirst);
        myPanel1.add(jLabelSecond);
        okLicenca.setBounds(160, 5, 100, 80);
        okLicenca.setBackground(Color.darkGray);
        okLicenca.setFont(new Font("Arial", 0, 26));
        okLicenca.setForeground(new Color(255, 255, 255));
        JPanel myPanel2 = new JPanel();
        myPanel2.setBounds(40, 40, 400, 90);
        myPanel2.setBackground(Color.lightGray);
        myPanel2.add(okLicenca);
        dialogLicenca.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                dialogLicenca.dispose();
            }
        });
        dialogLicenca.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                okLicenca.requestFocus();
            }
        });
        okLicenca.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialogLicenca.dispose();
            }
        });
        dialogLicenca.add(myPanel1, "Center");
        dialogLicenca.add(myPanel2, "South");
        dialogLicenca.setSize(600, 220);
        dialogLicenca.setLocationRelativeTo(null);
        dialogLicenca.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        dialogLicenca.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        dialogLicenca.setVisible(true);
    }

    /**
     * Builds nine centred rows in a one-column grid, where the empty strings act as blank spacer
     * rows of equal height. Example: brojDana 3 makes the sixth row show the remaining-days text
     * with 3.
     */
    public static JPanel getPanelLicenca(int brojDana) {
        JPanel panel = new JPanel(new GridLayout(0, 1));
        JPanel tmpPnl = new JPanel(new GridLayout(0, 1));
        String[] tmpStrings = new String[]{"", Language.get("POŠTOVANI"), "", Language.get("Sa Vašom licencom nešto nije u redu."), Language.get("Program radi ograničeno."), Language.get("Ostalo je još") + " " + String.format("%d", brojDana) + " " + Language.get("dana") + ".", Language.get("Molimo Vas da podmirite Vase dospjele RAČUNE."), "", Language.get("HVALA")};
        String[] lines = tmpStrings;
        int count = tmpStrings.length;

        for (int i = 0; i < count; ++i) {
            String tmpStr = lines[i];
            // 0 is SwingConstants.CENTER, which centres each line horizontally.
            JLabel tmpLbl = new JLabel(tmpStr, 0);
            tmpLbl.setFont(new Font("Arial", 0, 40));
            tmpLbl.setForeground(Color.WHITE);
            tmpPnl.add(tmpLbl);
        }

        tmpPnl.setBackground(Color.red);
        panel.setBackground(Color.red);
        panel.add(tmpPnl);
        return panel;
    }

    /**
     * Content of the green offline notice, with absolute positions. The labels are added out of
     * on-screen order, which has no effect under a null layout because each one has fixed bounds.
     */
    public static JPanel getPanelServer(int brojDana) {
        JLabel jLabelFirst = new JLabel(Language.get("Poštovani, trenutno nemate internet vezu. Program će raditi još:"));
        jLabelFirst.setBounds(40, 15, 500, 30);
        jLabelFirst.setVisible(true);
        jLabelFirst.setBackground(new Color(92, 151, 70));
        jLabelFirst.setForeground(new Color(255, 255, 255));
        JLabel jLabelSecond = new JLabel(String.format("%d", brojDana) + " dana");
        jLabelSecond.setBounds(225, 60, 250, 50);
        jLabelSecond.setVisible(true);
        jLabelSecond.setFont(new Font("Arial", 0, 46));
        jLabelSecond.setBackground(new Color(92, 151, 70));
        jLabelSecond.setForeground(new Color(255, 255, 255));
        JLabel jLabelThird = new JLabel(Language.get("Rješenje: Provjerite Internet vezu ili kontaktirajte"));
        jLabelThird.setBounds(40, 120, 550, 40);
        jLabelThird.setVisible(true);
        jLabelThird.setFont(new Font("Arial", 0, 26));
        jLabelThird.setBackground(new Color(92, 151, 70));
        jLabelThird.setForeground(new Color(255, 255, 255));
        JLabel jLabelFifth = new JLabel(Language.get("davatelja usluge Interneta (VIP, T-COM,...)"));
        jLabelFifth.setBounds(40, 150, 500, 40);
        jLabelFifth.setVisible(true);
        jLabelFifth.setFont(new Font("Arial", 0, 26));
        jLabelFifth.setBackground(new Color(92, 151, 70));
        jLabelFifth.setForeground(new Color(255, 255, 255));
        JLabel jLabelForth = new JLabel(Language.get("Ukoliko Internet radi nazovite servis") + ": " + REGION.getKontaktBroj());
        jLabelForth.setBounds(40, 200, 500, 30);
        jLabelForth.setVisible(true);
        jLabelForth.setBackground(new Color(92, 151, 70));
        jLabelForth.setForeground(new Color(255, 255, 255));
        JPanel panel = new JPanel(null);
        panel.setBounds(40, 30, 620, 250);
        panel.setBackground(new Color(92, 151, 70));
        panel.add(jLabelFirst);
        panel.add(jLabelSecond);
        panel.add(jLabelThird);
        panel.add(jLabelForth);
        panel.add(jLabelFifth);
        return panel;
    }
}
