/*
 * Checks a remote update service and, when allowed, replaces the desktop program's JAR and, on a
 * machine where the kasa.glavna setting is true, the neighbouring web back office directory with
 * newer downloaded versions, then starts the program again. The constructor reads the local
 * versions (the JAR version from config, the back office version from the first line of a footer
 * template) and builds a progress dialog. run() asks the service whether this installation may
 * update, fetches the active versions as JSON and compares them. An in-program JAR update first
 * hands off to a standalone process started from a temporary copy of the JAR, which then
 * downloads, verifies by MD5 when a hash is given, swaps files and restarts the program.
 */
package rs.nom.dev.ugo.util;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.services.DBConnectionPool;

public class JARUpdater extends JFrame {

    private int programID = 1; // 1 = kasa, 2 = maloprodaja

    /**
     * Compared with the server's "jar" integer and used to name the backup of the current JAR.
     */
    private int jarVersion = 0;
    /**
     * Stays empty when the footer file can't be read, so any back office version the server
     * reports counts as different.
     */
    private String backofficeVersion = "";

    private String programName = "ugo";
    /**
     * True only in the process started through main; it decides whether run asks the user and
     * hands off to a copy, or installs directly.
     */
    private boolean isStandalone = false;

    private JDialog progressDialog = null;
    private JLabel progressDialogLabel = new JLabel("...", SwingConstants.CENTER);
    private JLabel progressDialogCurrentStatus = new JLabel("", SwingConstants.CENTER);

    /**
     * The optional first argument is the program ID; a missing or non-numeric argument keeps 1. A
     * failure in run shows the message and exits with status 1.
     */
    public static void main(String[] args) throws Exception {

        System.out.println("RUNNING STANDALONE UPDATER");
        System.out.println("Version: " + UgoConfig.ver);

        int programID = 1;

        try {
            programID = Integer
                .parseInt(args[0]);
        }
        catch (Exception e) {

        }

        JARUpdater ju = new JARUpdater(programID, true);
        try {
            ju.run();
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        System.exit(0);
    }

    public JARUpdater(int programID, boolean standalone) {
        UgoConfig.loadGlobals(false);

        this.jarVersion = UgoConfig.ver;
        this.programID = programID;
        this.programName = this.programID == 1 ? "ugo" : "malo";
        this.isStandalone = standalone;

        // Resolved against the working directory with Windows separators; for program ID 2 this is
        // ..\malo\app\views\elements\footer.ctp.
        File footer = new File("..\\" + programName + "\\app\\views\\elements\\footer.ctp");

        try (FileReader fr = new FileReader(footer)) {

            try (BufferedReader brTest = new BufferedReader(fr)) {

                String text = brTest.readLine();
                // Strips the known HTML wrapper from the first line, so a line holding that
                // paragraph with "UGO/MALO v3.1" inside yields "3.1".
                backofficeVersion = text.replace("<p style=\"float:left; font-size:8pt; \">UGO/MALO v", "").replace("</p>", "").trim();

            }

        }
        catch (IOException e) {

        }

        this.createBufferStrategy(1);

        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setAlwaysOnTop(false);
        initProgressDialog();

        // Removes a temporary copy left by an earlier hand-off; copyAndRun creates it again when
        // it is needed.
        File tempUpdateJAR = new File("ugo_temp_update.jar");
        if (tempUpdateJAR.exists()) {
            tempUpdateJAR.delete();
        }
        
    }

    /**
     * Starts the updater class in a new JVM from a copy of the JAR, passing the same program ID,
     * so that the new process is not running from programName.jar when it replaces it. It then
     * exits this JVM, so the caller never continues past this call.
     */
    private void copyAndRun() throws Exception {

        System.out.println("Copying jar to temp file");
        FileUtils.copyFile(new File(programName + ".jar"), new File("ugo_temp_update.jar"));
        System.out.println("Starting update class");
        // The child process is started without waiting for it; its output is not read.
        Runtime.getRuntime().exec("java -cp ugo_temp_update.jar rs.nom.dev.ugo.util.JARUpdater " + programID);

        System.exit(0);

    }

    /**
     * Starts the program matching programID without waiting; any ID other than 1 or 2 starts
     * nothing.
     */
    private void runProgram() throws Exception {
        if (programID == 1) {
            Runtime.getRuntime().exec("java -jar ugo.jar ");
        }
        else if (programID == 2) {
            Runtime.getRuntime().exec("java -cp malo.jar rs.nom.dev.ugo.gui.Maloprodaja ");
        }
    }

    /**
     * Reads the general.oib setting from the local database and asks the service whether this
     * installation and program may update. Returns false when the setting row is missing, the
     * response is null, or the trimmed response is anything but "1", "true" or "yes"; database
     * errors propagate to the caller.
     */
    private boolean canAutoUpdate() throws Exception {

        String query = "SELECT * FROM settings WHERE name='general.oib' LIMIT 1";

        try (Connection conn = DBConnectionPool.INSTANCE.connectionPool.getConnection()) {

            try (Statement stmnt = conn.createStatement()) {

                try (ResultSet rs = stmnt.executeQuery(query)) {

                    if (rs.next()) {

                        String oib = rs.getString("value");

                        String response = Utils.getURLContent(UgoConfig.upURL + "/service.php?action=can_update&mb=" + oib + "&pid=" + this.programID);
                        if (response == null) {
                            return false;
                        }

                        response = response.trim();

                        if ("1".equals(response) || "true".equals(response) || "yes".equals(response)) {
                            return true;
                        }
                        else {
                            return false;
                        }
                    }

                }

            }

        }

        return false;

    }

    /**
     * A JAR update takes precedence and ends the JVM, so the back office is only checked on a run
     * where the JAR version already matches. When updating isn't allowed, only the dialogs are
     * disposed and, in standalone mode, the program is started.
     */
    public void run() throws Exception {

        boolean allowed = canAutoUpdate();
        if (allowed) {

            // 1. check version
            String res = Utils.getURLContent(UgoConfig.updatesURL + "action.php?action=get_active_version");

            JSONObject o = null;
            try {
                // A null or non-JSON response is logged and ends run without any update.
                o = new JSONObject(res);
            }
            catch (Exception ex) {
                System.out.println("JAR update: " + ex.getMessage());
                return;
            }

            // Any difference triggers an update, not only a newer one: a local 41 against a server
            // 40 still installs 40.
            if (this.jarVersion != o.getInt("jar")) {

                if (!isStandalone) {
                    int daNeJar = JOptionPane.showConfirmDialog(null, Language.get("NOVA VERZIJA APLIKACIJE") + "\n" + Language.get("Želite ju instalirati sada?"), Language.get("NOVA VERZIJA APLIKACIJE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (daNeJar != JOptionPane.YES_OPTION) {
                        this.progressDialog.dispose();
                        this.dispose();
                        return;
                    }
                }

                // Inside the running program copyAndRun exits the JVM, so the steps below run only
                // in the standalone process.
                if (!isStandalone) {
                    copyAndRun();
                }

                // 1. if jar != version.jar download version.jar
                showProgressDialog(Language.get("Nadogradnja kase"), false);
                // Versioned local name such as "ugo_42.jar"; when that file already exists from an
                // earlier download it is used without a hash check.
                String jarName = programName + "_" + o.getInt("jar") + ".jar";
                File jar = new File(jarName);
                if (!jar.exists()) {
                    progressDialogStatus(Language.get("Preuzimam novu verziju programa Kasa"), 10);
                    jar = download("jar", jarName, o.optString("jar_hash", null));
                }

                // 2. if downloaded switch with current jar
                if (jar != null) {
                    // A null file means the user declined a retry after a hash mismatch; the
                    // current JAR stays, but the program is still started.
                    switchJAR(jar);
                }
                hideProgressDialog();

                runProgram();

                // Exiting here skips the back office check; the next start reaches it once the
                // versions match.
                System.exit(0);
            }

            if (UgoConfig.readBool("kasa.glavna")) {

                // A JSON without a "backoffice" key skips the back office update.
                if (o.optString("backoffice", null) != null && !this.backofficeVersion.equals(o.getString("backoffice"))) {
                    int daNe = JOptionPane.showConfirmDialog(null, Language.get("NOVA VERZIJA BACKOFFICE") + "\n" + Language.get("Želite ju instalirati sada?"), Language.get("NOVA VERZIJA BACKOFFICE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (daNe != JOptionPane.YES_OPTION) {
                        this.progressDialog.dispose();
                        this.dispose();
                        return;
                    }

                    showProgressDialog(Language.get("Nadogradnja kasa backoffice"), true);

                    // Versioned local name such as "malo_backoffice_2.5.zip"; an existing file is
                    // reused without a hash check.
                    String boName = programName + "_backoffice_" + o.getString("backoffice") + ".zip";
                    File boZip = new File(boName);
                    if (!boZip.exists()) {
                        progressDialogStatus(Language.get("Preuzimam novu verziju programa Backoffice"), 10);
                        boZip = download("backoffice", boName, o.optString("backoffice_hash", null));
                    }

                    if (boZip != null) {
                        switchBackoffice(boZip);
                    }
                    hideProgressDialog();
                }

            }
        }

        this.progressDialog.dispose();
        this.dispose();

        if (this.isStandalone) {
            runProgram();
            this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        }

    }

    /**
     * Downloads the artifact chosen by what into filename, with 10 second connect and read
     * timeouts. The URL carries no version, so the server decides which version is sent. A null or
     * empty hash skips the check; on a mismatch the computed hash is shown, then the user may
     * retry, which downloads again with no limit on retries, or give up, which returns null.
     */
    private File download(String what, String filename, String hash) throws IOException {
        File downloadedFile = new File(filename);

        URL url = null;

        url = new URL(UgoConfig.updatesURL + "action.php?action=download&what=" + what);

        try {
            FileUtils.copyURLToFile(url, downloadedFile, 10000, 10000);
        } catch (IOException e) {
            downloadedFile.delete(); // a partial file would be installed unchecked on the next start
            throw e;
        }

        if (hash != null && !"".equals(hash)) {
            try (InputStream is = new FileInputStream(downloadedFile)) {
                // Lowercase hex from commons-codec compared exactly, so the server's hash must be
                // lowercase hex too.
                String md5 = DigestUtils.md5Hex(is);
                if (!md5.equals(hash)) {
                    JOptionPane.showConfirmDialog(this.rootPane, md5, md5, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null);
                    int daNe = JOptionPane.showConfirmDialog(null, Language.get("Pogreška tokom preuzimanja") + " " + what + "\n" + Language.get("Ponovni pokušaj?"), Language.get("Greška"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                    if (daNe != JOptionPane.YES_OPTION) {
                        // Closed before the delete so the file is not held open while it is
                        // removed.
                        is.close();
                        downloadedFile.delete(); // else the next start would install it unchecked
                        return null;
                    }
                    else {
                        return download(what, filename, hash);
                    }
                }
            }
        }

        return downloadedFile;

    }

    /**
     * Renames the current JAR to a backup named with the old version, e.g. ugo.jar to ugo_40.jar,
     * then copies the new JAR in its place. If that backup already exists the move throws
     * FileExistsException, the current file stays and the copy overwrites it. A failed copy ends
     * the JVM with status 1.
     */
    private void switchJAR(File newJAR) throws IOException {

        progressDialogStatus(Language.get("Izmjena programa Kasa"), 50);

        File currentJAR = new File(programName + ".jar");

        try {
            FileUtils.moveFile(currentJAR, new File(programName + "_" + this.jarVersion + ".jar"));
        }
        catch (FileExistsException fee) {
            System.out.println("JAR exists. Moving along.");
        }

        try {
            // Passing false gives the installed JAR the current time instead of the downloaded
            // file's date.
            FileUtils.copyFile(newJAR, currentJAR, false);
        }
        catch (IOException ioe) {
            System.out.println(ioe.getMessage());
            System.exit(1);
        }
    }

    /**
     * Order matters: back up the old directory as a zip, move the live directory aside, unpack the
     * new one, rewrite its configs, delete the moved directory, then rename the extracted folder.
     * The archive's top folder must be "ugo", since the config rewrite and the final rename both
     * use ../ugo; for program ID 1 that rename keeps the same name. Results of renameTo are not
     * checked.
     */
    private void switchBackoffice(File newBOZip) throws Exception {
        System.out.println("SWITCHING BACKOFFICE !!!!!!!!");
        this.progressDialogStatus(Language.get("Izmjena Backoffice"), 20);
        zipOldBO();

        this.progressDialogStatus(Language.get("Raspakiravanje novog Backoffica"), 60);
        String destDirectory = "..";

        // The millisecond value makes the moved directory's name distinct, e.g. ../malo_ followed
        // by the current time in milliseconds.
        long tmpTimestamp = System.currentTimeMillis();
        File oldUgoDir = new File(destDirectory + File.separator + this.programName);
        // Done before unzipping, so for program ID 1 the new files don't land among the old ones
        // in ../ugo.
        oldUgoDir.renameTo(new File(destDirectory + File.separator + this.programName + "_" + tmpTimestamp));

        unzipNewBO(destDirectory, newBOZip);

        fixBOConfigFiles();

        this.progressDialogStatus(Language.get("Uklanjam stari Backoffice"), 80);
        FileUtils.deleteDirectory(new File(destDirectory + File.separator + this.programName + "_" + tmpTimestamp));
        this.progressDialogStatus(Language.get("Kreiram Backoffice folder"), 90);
        File extractedDir = new File(destDirectory + File.separator + "ugo");
        extractedDir.renameTo(new File(destDirectory + File.separator + this.programName));

    }

    /**
     * Skipped when a zip for the current back office version already exists, so the first backup
     * for that version is kept. With an empty version the name ends in "_backoffice_.zip".
     */
    private void zipOldBO() throws FileNotFoundException, IOException, Exception {
        this.progressDialogStatus(Language.get("Pakiranje  starog Backoffica"), 40);
        File zipFile = new File(".." + File.separator + this.programName + "_backoffice_" + this.backofficeVersion + ".zip");

        if (!zipFile.exists()) {
            try {
                try (FileOutputStream fos = new FileOutputStream(zipFile)) {
                    try (ZipOutputStream zos = new ZipOutputStream(fos)) {
                        ZipFile.addDirToZipArchive(zos, new File(".." + File.separator + this.programName), null);
                        zos.flush();
                        fos.flush();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

    }

    /**
     * Writes every entry under destDirectory, skipping any desktop.ini in any folder. Directory
     * entries are created directly; for file entries the parent directories are created first,
     * since an archive need not list them.
     */
    private void unzipNewBO(String destDirectory, File newBOZip) throws Exception {
        try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(newBOZip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {

                ZipEntry entry = entries.nextElement();
                if (entry.getName().toLowerCase().endsWith("desktop.ini")) {
                    System.err.println("desktop.ini FOUND");
                    continue;
                }

                File entryDestination = new File(destDirectory, entry.getName());
                if (entry.isDirectory()) {
                    entryDestination.mkdirs();
                }
                else {
                    entryDestination.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream out = new FileOutputStream(entryDestination);

                    IOUtils.copy(in, out);
                    IOUtils.closeQuietly(in);
                    out.close();
                }
            }
        }

    }

    /**
     * Overwrites database.php with values from the program's own config, replacing whatever the
     * archive held, then sets the project title on the first line whose trimmed text starts with
     * the Project.title key, e.g. "MALO Backoffice" for program ID 2. If no such line exists the
     * file is written back unchanged; a missing project.php throws IOException.
     */
    private void fixBOConfigFiles() throws IOException {

        this.progressDialogStatus(Language.get("Uredjujem config datoteke Backoffica"), 70);

        // new database config
        String dbConfigString = "<?php \n";
        dbConfigString += "$g_baza = '" + UgoConfig.read("db.name") + "'; \n";
        dbConfigString += "$g_baza_user = '" + UgoConfig.read("db.user") + "'; \n";
        dbConfigString += "$g_baza_user_pass = '" + UgoConfig.read("db.pass") + "'; \n";
        dbConfigString += "class DATABASE_CONFIG { \n";
        dbConfigString += "  var $default = array( \n";
        dbConfigString += "    'driver' => 'mysql', \n";
        dbConfigString += "    'persistent' => false, \n";
        dbConfigString += "    'host' => 'localhost', \n";
        dbConfigString += "    'login' => '" + UgoConfig.read("db.user") + "', \n";
        dbConfigString += "    'password' => '" + UgoConfig.read("db.pass") + "', \n";
        dbConfigString += "    'database' => '" + UgoConfig.read("db.name") + "', \n";
        dbConfigString += "    'prefix' => '', \n";
        dbConfigString += "    'encoding' => 'utf8' \n";
        dbConfigString += "  ); \n";
        dbConfigString += "} \n";

        String destDirectory = "..";
        // Always under ../ugo, because this runs before the extracted folder is renamed to
        // programName.
        File dbConfigFile = new File(destDirectory + File.separator + "ugo/app/config/database.php");
        FileUtils.writeStringToFile(dbConfigFile, dbConfigString, StandardCharsets.UTF_8);

        // title!
        File projectConfigFile = new File(destDirectory + File.separator + "ugo/app/config/project.php");
        List<String> lines = FileUtils.readLines(projectConfigFile, StandardCharsets.UTF_8);

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);

            if (line.trim().startsWith("$config['Project.title']")) {
                lines.set(i, "$config['Project.title'] = '" + programName.toUpperCase() + " Backoffice';");
                break;
            }
        }
        FileUtils.writeLines(projectConfigFile, "UTF-8", lines);

    }

    /**
     * Non-modal dialog owned by a new hidden frame, with one column holding the title, the status
     * line and a progress bar. The bar is indeterminate, so the percentage appears only in the
     * status text.
     */
    private void initProgressDialog() {
        progressDialog = new JDialog(new JFrame(), false);
        progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        progressDialog.setSize(400, 150);
        progressDialog.setLocationRelativeTo(null);
        progressDialog.setLayout(new GridLayout(0, 1));

        progressDialog.add(progressDialogLabel);
        this.progressDialogLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 20));

        progressDialog.add(progressDialogCurrentStatus);
        this.progressDialogCurrentStatus.setFont(new java.awt.Font("Arial", Font.BOLD, 14));

        JProgressBar bar = new JProgressBar();

        bar.setIndeterminate(true);
        bar.setStringPainted(true);
        bar.setFont(new java.awt.Font("Arial", Font.BOLD, 14));
        bar.setString(Language.get("Molimo pricekajte!"));

        progressDialog.add(bar);
    }

    /**
     * For ("Izmjena", 50) the status line reads "Izmjena (50 %) ...".
     */
    private void progressDialogStatus(String newStatus, int percent) {
        this.progressDialogCurrentStatus.setText(newStatus + " (" + percent + " %) ...");
    }

    /**
     * pack() lays out the components; the following setSize then replaces the packed size with 600
     * by 150.
     */
    public void showProgressDialog(String action, boolean alwaysOnTop) {
        progressDialogLabel.setText(action + " ...");

        progressDialog.pack();
        progressDialog.setSize(600, 150);
        progressDialog.setVisible(true);
        progressDialog.setAlwaysOnTop(alwaysOnTop);
    }

    public void hideProgressDialog() {
        hideProgressDialog(false);
    }

    /**
     * Hiding keeps the dialog for later use; disposing releases it.
     */
    public void hideProgressDialog(boolean dispose) {
        if (dispose) {
            this.progressDialog.dispose();
        }
        else {
            this.progressDialog.setVisible(false);
        }
    }
}
