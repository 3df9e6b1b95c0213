package rs.nom.dev.ugo.models;

import java.util.List;

import org.javalite.activejdbc.Model;

public class Sale extends Model {

    // receipts with a ZKI that still wait for their JIR, oldest first
    public static List<Sale> getNonFiscalized() {
        return Sale.where("kod IS NOT NULL AND jir IS NULL AND closed = 0").orderBy("date ASC, id ASC");
    }
}
