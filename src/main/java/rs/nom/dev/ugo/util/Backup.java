/*
 * Makes and copies MySQL databases by running the mysqldump and mysql command-line tools as child
 * processes, reading connection settings from UgoConfig on every call. dumpCmd and sqlCmd build
 * the command strings that backup, doSql, dupDB and duplicateBase run. backup writes a dated dump,
 * zips it and copies the zip to C:/temp. start schedules a LoopTask that calls backup("timer") at
 * once and then every delay milliseconds. doNY instead calls a stored procedure through the
 * ActiveJDBC connection.
 */
package rs.nom.dev.ugo.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.UgoConfig;

public class Backup {

    private static final int SECONDS_PER_DAY = 24 * 60 * 60;

    /**
     * One day in milliseconds: 86400 * 1000 = 86,400,000, which fits in an int before it is
     * widened to long.
     */
    long delay = SECONDS_PER_DAY * 1000;
    LoopTask task = new LoopTask();
    Timer timer = new Timer("TaskName");
    /**
     * Exit code of the last mysqldump run by backup, kept on the instance; it is set to 1 when
     * starting or waiting on the process throws.
     */
    int processComplete;

    /**
     *
     * @param full puni dump, dodaje --add-drop-database i -B
     * @return mysqldump komanda
     */
    private String dumpCmd(boolean full) {
        // Options are joined into one space-separated string, and -p is added only when
        // Utils.exists accepts db.pass. With full, --add-drop-database -B makes the dump drop and
        // recreate the database under its own name. Without it the dump holds only the tables, so
        // dupDB and duplicateBase can load it into a database with another name.
        String dbUser = UgoConfig.read("db.user");
        String dbPass = UgoConfig.read("db.pass");
        String dbName = UgoConfig.read("db.name");

        // db.mysqlpath is prefixed directly to the tool name, so it must end with a path
        // separator.
        String comm = UgoConfig.read("db.mysqlpath") + "mysqldump ";
        comm += " -u" + dbUser;
        if (Utils.exists(dbPass)) {
            comm += " -p" + dbPass;
        }
        if (full) {
            comm += " --add-drop-database -B";
        }
        comm += " --routines --triggers " + dbName;
        return comm;
    }

    /**
     *
     *
     * @return MySQL komanda za mysql
     */
    private String sqlCmd() {
        String dbUser = UgoConfig.read("db.user");
        String dbPass = UgoConfig.read("db.pass");
        // No database is named here, so callers add -D, a trailing name or a use statement.
        String comm = UgoConfig.read("db.mysqlpath") + "mysql --force --default-character-set=utf8";
        comm += " -u" + dbUser;
        if (Utils.exists(dbPass)) {
            comm += " -p" + dbPass;
        }
        return comm;
    }

    /**
     * Takes backup of MySQL database
     *
     * @param bkpName name of backup
     * @return true - successfully
     */
    public boolean backup(String bkpName) {
        if (!UgoConfig.readBool("debug_mode") && UgoConfig.readBool("demo_mode")) {

        }

        // Without a configured tool path no process is started and the result is false.
        if (!Utils.exists(UgoConfig.read("db.mysqlpath"))) {
            return false;
        }
        String path = UgoConfig.read("db.backuppath");
        Utils.createDirectoryIfNeeded(path);
        String dbName = UgoConfig.read("db.name");

        final String[] dayNames = new String[]{"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
        String day = "";

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            case 1:
                day = "sunday";
                break;
            case 2:
                day = "monday";
                break;
            case 3:
                day = "tuesday";
                break;
            case 4:
                day = "wednesday";
                break;
            case 5:
                day = "thursday";
                break;
            case 6:
                day = "friday";
                break;
            case 7:
                day = "saturday";
                break;
        }

        // For database "ugo", bkpName "timer", a Tuesday and year Y, this gives
        // "UGO_tuesday_timer_Y". The same name recurs each week, so the C:/temp copy is replaced
        // under REPLACE_EXISTING.
        String filename = dbName.toUpperCase() + "_" + day + "_" + bkpName + "_" + Calendar.getInstance().get(Calendar.YEAR);
        String savePath = path + "/" + filename + ".sql";

        // Run mysqldump
        try {
            // Runtime.exec(String) splits the command on whitespace, so the backup path and config
            // values must not contain spaces. The dump is written to the file by -r rather than to
            // stdout.
            Process runtimeProcess = Runtime.getRuntime().exec(dumpCmd(true) + " -r" + savePath);
            processComplete = runtimeProcess.waitFor();
        } catch (Exception ex) {
            ex.printStackTrace();
            processComplete = 1;
        }
        if (processComplete == 0) {
            System.out.println("Backup taken successfully");
            // The .sql file is deleted and the copy attempted only when zipping succeeds. A failed
            // copy is only logged, the .sql is still deleted and the result stays true.
            if (ZipFile.zipFile(path, filename, ".sql")) {
                try {
                    Files.copy(new File(path + "/" + filename + ".zip").toPath(), new File("C:/temp/" + filename + ".zip").toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                } catch (Exception ex) {
                    System.out.println("Error copying backup to C:/temp !!!\n" + ex.getMessage());
                }
                new File(path + "/" + filename + ".sql").delete();
            }

        } else {
            System.out.println("Could not take mysql backup");
        }

        // The result reflects only mysqldump's exit code, not the zip or the copy.
        return processComplete == 0;
    }

    /**
     * Executes SQL command/commands to current database
     *
     * @param sql SQL query
     * @return true - successfully
     */
    public boolean doSql(String sql) {
        if (!Utils.exists(UgoConfig.read("db.mysqlpath"))) {
            return false;
        }
        int errorLevel = -1;
        try {
            // The statements reach mysql on stdin, followed by exit, so several statements can be
            // sent in one call.
            Process p = Runtime.getRuntime().exec(sqlCmd() + " -D" + UgoConfig.read("db.name"));
            byte[] buffer = new byte[1024];
            int l = 1;
            p.getOutputStream().write(sql.getBytes("utf8"));
            p.getOutputStream().flush();
            p.getOutputStream().write("\nexit\n".getBytes("utf8"));
            p.getOutputStream().flush();

            do {
                // l is 1 while mysql is alive and becomes the byte count when a stream has data.
                // The loop ends only after a pass in which the process had exited and neither
                // stream had anything buffered. The loop polls without sleeping.
                l = p.isAlive() ? 1 : 0; // read on until mysql has exited and said all
                if (p.getInputStream().available() > 0) {
                    l = p.getInputStream().read(buffer);
                    System.out.println(new String(buffer, 0, l, "utf8"));
                }
                if (p.getErrorStream().available() > 0) {
                    l = p.getErrorStream().read(buffer);
                    System.out.println(new String(buffer, 0, l, "utf8"));
                }
            } while (l > 0);

            // Only exit code 0 gives true; any exception gives false.
            errorLevel = p.waitFor();
            return errorLevel == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the NovaGodina stored procedure in one transaction on the ActiveJDBC connection bound
     * to the current thread. It returns true whenever exec does not throw.
     */
    public boolean doNY() {
        Base.openTransaction();
        Base.exec("call NovaGodina();");
        Base.commitTransaction();
        return true;
    }

    public void dupDB(String suffix) {
        if (!Utils.exists(suffix)) {
            return;
        }
        if (!Utils.exists(UgoConfig.read("db.mysqlpath"))) {
            return;
        }

        // For db.name "ugo" and suffix "_2" the target database is "ugo_2".
        String newName = UgoConfig.read("db.name") + suffix;

        String path = UgoConfig.read("db.backuppath");
        Utils.createDirectoryIfNeeded(path);
        String filename = "bkp_" + System.currentTimeMillis() + ".sql";
        // Path and file name are joined without a separator, so db.backuppath must end with one
        // here.
        String savePath = path + filename;

        // Run mysqldump
        try {
            // 1. Create backup
            String dumpCommand = dumpCmd(false) + " -r" + savePath;
            System.out.println(new Date() + " Starting dump");
            Process dumpProcess = Runtime.getRuntime().exec(dumpCommand);
            // A nonzero dump exit stops before the target database is touched.
            if (dumpProcess.waitFor() != 0) {
                System.out.println(new Date() + " Dump failed");
                return;
            }
            System.out.println(new Date() + " Dump finished");

            // 2. Create target database
            List<String> createCommand = new ArrayList<>(Arrays.asList(sqlCmd().split(" ")));
            // sqlCmd is split on spaces so each option becomes its own ProcessBuilder argument.
            // The -e text stays a single argument even though it contains spaces.
            createCommand.addAll(Arrays.asList("-e", "DROP DATABASE IF EXISTS " + newName + "; CREATE DATABASE " + newName + ";"));
            System.out.println(new Date() + " Creating DB");
            Process createProcess = new ProcessBuilder(createCommand).start();
            // The exit code is not checked, so the import runs either way.
            createProcess.waitFor();
            System.out.println(new Date() + " DB Created");

            // 3. Import exported database
            // Build the mysql import command
            System.out.println(new Date() + " Starting import");
            List<String> cmd = new ArrayList<>(Arrays.asList(sqlCmd().split(" ")));
            cmd.add(newName);

            // Run mysql to import the exported database
            ProcessBuilder pb = new ProcessBuilder(cmd);
            pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            pb.redirectError(ProcessBuilder.Redirect.INHERIT);
            // The dump file becomes mysql's stdin, while its output and errors go to this JVM's
            // console.
            pb.redirectInput(ProcessBuilder.Redirect.from(new File(savePath)));
            Process p = pb.start();
            p.waitFor();
            System.out.println(new Date() + " Import finished");
            // Delete backup file
            new File(savePath).delete();
        } catch (Exception ex) {
            // On any exception the dump file is left in the backup folder, because the deletion
            // above is skipped.
            System.out.println(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Creates duplicate db from current db with all data
     *
     * @param suffix suffix for database to be created
     * @return true if successfully
     */
    @Deprecated
    public boolean duplicateBase(String suffix) {
        if (!UgoConfig.readBool("debug_mode") && UgoConfig.readBool("demo_mode")) {

        }
        if (!Utils.exists(suffix)) {
            return false;
        }
        if (!Utils.exists(UgoConfig.read("db.mysqlpath"))) {
            return false;
        }
        int errorLevel = -1;
        String newName = UgoConfig.read("db.name") + suffix;

        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            // The dump is piped through this JVM: p's stdout is copied chunk by chunk into q's
            // stdin.
            Process p = Runtime.getRuntime().exec(dumpCmd(false));
            Process q = Runtime.getRuntime().exec(sqlCmd());
            // The new database is recreated and selected first, so the table-only dump, made
            // without -B, lands in it.
            try {
                // Recreate the target database and switch to it
                q.getOutputStream().write(("DROP DATABASE IF EXISTS " + newName + ";\n"
                        + "create database " + newName + ";\n"
                        + "use " + newName + ";").getBytes("utf8"));
                q.getOutputStream().flush();

            } catch (Exception ex) {
                return false;
            }
            // Copying stops when read returns -1 at the end of the dump, or after an IOException,
            // which is treated as the end.
            do {
                try {
                    len = p.getInputStream().read(buffer);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    len = 0;
                }
                if (len > 0) {
                    q.getOutputStream().write(buffer, 0, len);
                    q.getOutputStream().flush();
                }
            } while (len > 0);

            q.getOutputStream().write("\nexit\n".getBytes("utf8"));
            q.getOutputStream().flush();

            // mysqldump's exit code is checked before mysql's, and either failure gives false.
            errorLevel = p.waitFor();

            if (errorLevel != 0) {
                return false;
            }
            errorLevel = q.waitFor();
            if (errorLevel != 0) {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return errorLevel == 0;
    }

    /**
     * A cancelled Timer cannot schedule again, so a new Timer and a new task are created. Calling
     * start twice replaces the schedule instead of adding a second one.
     */
    public void start() {
        timer.cancel();
        timer = new Timer("TaskName");
        Date executionDate = new Date();
        task = new LoopTask(); // a TimerTask is scheduled only once

        // The first run is at once. At a fixed rate, runs that were delayed are made up in quick
        // succession.
        timer.scheduleAtFixedRate(task, executionDate, delay);
    }

    private class LoopTask extends TimerTask {

        /**
         * Exceptions that escape backup are logged and shown in a dialog, and then the whole JVM
         * exits with status 1.
         */
        @Override
        public void run() {
            try {
                Backup.this.backup("timer");
            } catch (Exception ex) {
                System.out.println(Language.get("Obustavljano zbog:") + ex.getMessage());
                JOptionPane.showMessageDialog(null, Language.get("Pogre\u0161ka za vrijeme backup-a:") + ex.getMessage(), Language.get("Error"), JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
        }
    }

    /**
     * Runs a single backup on a new instance without starting the timer.
     */
    public static boolean go(String name) {
        System.out.println("Starting backup!");
        Backup executingTask = new Backup();
        return executingTask.backup(name);
    }
}
