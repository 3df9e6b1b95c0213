package rs.nom.dev.ugo.models;

import org.javalite.activejdbc.Model;

public class PriceEdit extends Model {

    // PricesService maps the name to its price column
    @Override
    public String toString() {
        return getString("naziv");
    }
}
