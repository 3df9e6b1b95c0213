package rs.nom.dev.ugo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import rs.nom.dev.ugo.gui.Maloprodaja;

public class UgoConfigurationTest {

    // an earlier year's database chosen on the command line (PreviousYearsForm), with no local config file
    @Test
    public void chosenDatabaseIsUsedWithoutALocalFile() {
        Maloprodaja.db_name = "ugo_2023";
        try {
            assertEquals("ugo_2023", new UgoConfiguration("no_such_config_local").read("db.name"));
        } finally {
            // db_name is static and must be cleared, or it carries over into other tests in the
            // same JVM.
            Maloprodaja.db_name = null;
        }
    }
}
