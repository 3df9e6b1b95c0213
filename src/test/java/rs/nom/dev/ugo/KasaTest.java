package rs.nom.dev.ugo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.javalite.activejdbc.Base;
import org.junit.BeforeClass;
import org.junit.Test;

public class KasaTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // Once per class; the tests in it share one database.
        TestDB.reset();
    }

    @Test
    public void kasaLoadsTablesGroupsAndProducts() {
        // Relies on the schema's seed rows: product group 1 named "Pića", tax group 1 and a single
        // table.
        Base.exec("INSERT INTO products (product_group_id, tax_group_id, name, price) VALUES (1, 1, 'Kava', 1.50)");
        Kasa kasa = new Kasa(1);
        assertEquals(1, Kasa.allTables.size());
        assertEquals("Pića", Kasa.allProductGroups.get(1).model.toString());
        assertEquals(1, Kasa.allProductGroups.get(1).getProducts().size());
        assertEquals(1, Kasa.allProducts.size());
        // a room header, then the table line that GroupPanel reads back
        String[] lines = kasa.getAllTablesSel().split("\n");
        assertEquals("SALA,Sala,192,192,192,1", lines[0]);
        // The line carries the KVADRATNI shape and the table state PRAZAN.
        assertTrue(lines[1], lines[1].startsWith("STO,1,") && lines[1].contains(",KVADRATNI,1,PRAZAN,"));
        // no orders at all, as after a cleanup: the overview is built all the same
        Base.exec("DELETE FROM orders");
        assertEquals("SALA,Sala,192,192,192,1", kasa.getAllTablesSel().split("\n")[0]);
    }
}
