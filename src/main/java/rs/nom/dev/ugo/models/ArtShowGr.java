/*
 * ActiveJDBC model whose display text is its name column.
 */
package rs.nom.dev.ugo.models;

import org.javalite.activejdbc.Model;

public class ArtShowGr extends Model {

    @Override
    public String toString() {
        return getString("name");
    }
}
