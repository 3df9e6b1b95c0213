/*
 * Tests Backup: running SQL through the mysql client found under db.mysqlpath, and starting its
 * daily timer.
 */
package rs.nom.dev.ugo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.javalite.activejdbc.Base;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfig;

public class BackupTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestDB.reset();
        // the same keys when an earlier test class has already loaded config_local
        UgoConfig.write("db.mysqlpath", "/usr/bin/");
        UgoConfig.write("db.backuppath", new File("backup_test").getAbsolutePath() + "/");
    }

    @Test(timeout = 60000)
    public void sqlRunsThroughMysqlAndReturns() {
        // doSql must return true, and the row must hold the new value when read back through the
        // test database.
        assertTrue(new Backup().doSql("UPDATE settings SET value = 'doSql' WHERE name = 'general.servis_info';"));
        TestDB.open(); // the timeout runs this case on a thread of its own
        try {
            assertEquals("doSql", TestDB.cell("SELECT value FROM settings WHERE name = 'general.servis_info'"));
        } finally {
            Base.close();
        }
    }

    /**
     * Calling start twice must not throw. The timer is cancelled so that no backup thread stays
     * after the test.
     */
    @Test
    public void dailyBackupCanBeStartedAgain() {
        Backup b = new Backup();
        try {
            b.start();
            b.start();
        } finally {
            b.timer.cancel();
        }
    }
}
