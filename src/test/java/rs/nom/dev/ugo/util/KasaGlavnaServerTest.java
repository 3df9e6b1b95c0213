package rs.nom.dev.ugo.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfig;

public class KasaGlavnaServerTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestDB.config("time_server.address=127.0.0.1", "time_server.port=4411");
        // the same keys when an earlier test class has already loaded config_local
        UgoConfig.write("time_server.address", "127.0.0.1");
        UgoConfig.write("time_server.port", "4411");
        Thread kgs = new Thread(new KasaGlavnaServer());
        kgs.setDaemon(true);
        kgs.start();
    }

    @Test
    public void secondaryRegisterGetsTheMainRegistersTime() throws Exception {
        Long time = null;
        // Retries up to 50 times at 100 ms while the server is still starting and getServerTime
        // returns null. The time then has to be within 5 s of the local clock.
        for (int i = 0; i < 50 && time == null; i++) {
            Thread.sleep(100);
            time = KasaSporednaClient.getServerTime();
        }
        assertNotNull(time);
        assertTrue(Math.abs(System.currentTimeMillis() - time) < 5000);
    }
}
