/*
 * ActiveJDBC model; readAll loads every row into a map keyed by its integer id, so lookups need no
 * further queries.
 */
package rs.nom.dev.ugo.models;

import java.util.HashMap;

import org.javalite.activejdbc.Model;

public class Slijed extends Model {

    public static HashMap<Integer, Slijed> readAll() {
        HashMap<Integer, Slijed> all = new HashMap<>();
        for (Slijed s : Slijed.<Slijed>findAll()) {
            all.put(s.getInteger("id"), s);
        }
        return all;
    }
}
