package rs.nom.dev.ugo;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.services.DBConnectionPool;

// Test helper: a fresh database from the shipped schema, and config_local in the working folder.
public class TestDB {

    /**
     * The database name can be set with -Dtest.db; without it, ugo_test.
     */
    public static final String NAME = System.getProperty("test.db", "ugo_test");

    /**
     * Lets reset write the default file only when no test has written its own.
     */
    private static boolean written = false;

    // writes config_local before UgoConfig is loaded; extra keys as "key=value" lines
    public static synchronized void config(String... extra) throws Exception {
        // config_local is in the working folder and is overwritten on each call; extra lines
        // follow the defaults.
        try (FileWriter w = new FileWriter("config_local")) {
            w.write("db.host=127.0.0.1\ndb.name=" + NAME + "\ndb.user=ugo\ndb.pass=ugo\n"
                    + "print_server.pos_device=VIRTUAL\nkasa.xml_log=" + new File("xml_log_test.txt").getAbsolutePath() + "\n");
            for (String e : extra) {
                w.write(e + "\n");
            }
        }
        written = true;
    }

    // a test certificate made here with keytool, never a real one; returns its config_local lines
    public static String[] certificate(String file) throws Exception {
        File p12 = new File(file);
        // Removed first because keytool refuses to add the alias to a keystore that already has
        // it.
        p12.delete();
        // keytool from the running JDK, so it matches the JVM that later reads the keystore.
        if (new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "fiskal",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "365", "-dname", "CN=FISKAL TEST,O=Ugo test,C=HR",
                "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "test1234", "-keypass", "test1234")
                .inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        // Lines meant to be passed to config(...).
        return new String[]{"certificate.use_original=yes", "certificate.filename=" + p12.getAbsolutePath(), "certificate.password=test1234"};
    }

    // drops and loads the database again, then opens an ActiveJDBC connection on this thread
    public static void reset() throws Exception {
        if (!written) {
            config();
        }
        // Releases this thread's connection before its database is dropped.
        if (Base.hasConnection()) {
            Base.close();
        }
        // utf8mb4 so letters such as š and ć in the test data are stored intact.
        mysql("DROP DATABASE IF EXISTS " + NAME + "; CREATE DATABASE " + NAME + " CHARACTER SET utf8mb4;", null);
        // The schema system property must be set; without it new File throws NullPointerException.
        mysql(null, new File(System.getProperty("schema")));
        open();
        // Run after open, on the fresh database's connection.
        UgoConfig.loadGlobals();
    }

    public static void open() {
        // Only when this thread has none; calling it again is harmless.
        if (!Base.hasConnection()) {
            Base.open(DBConnectionPool.INSTANCE.connectionPool);
        }
    }

    private static void mysql(String sql, File in) throws Exception {
        // Needs the mysql client on the PATH and the user ugo with password ugo.
        ProcessBuilder pb = new ProcessBuilder("mysql", "-h127.0.0.1", "-uugo", "-pugo", "--default-character-set=utf8mb4");
        if (sql != null) {
            pb.command().add("-e");
            pb.command().add(sql);
        } else {
            pb.command().add(NAME);
            pb.redirectInput(in);
        }
        // Errors are merged into the inherited output, so they show in the test log and cannot
        // fill a pipe and block.
        pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT);
        if (pb.start().waitFor() != 0) {
            throw new IllegalStateException("mysql failed");
        }
    }

    // System.exit throws instead (JDK 17 still allows a SecurityManager), so a test sees where the program closes
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    public static Object cell(String sql, Object... params) {
        return Base.firstCell(sql, params);
    }

    public static Map row(String sql, Object... params) {
        // get(0) throws when the query returns no row.
        return (Map) Base.findAll(sql, params).get(0);
    }
}
