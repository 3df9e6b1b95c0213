/*
 * ActiveJDBC user model; its display text is the full name, and its level sets admin rights.
 */
package rs.nom.dev.ugo.models;

import org.javalite.activejdbc.Model;

public class User extends Model {

    // levels 10 (admin) and 20 (gazda); 30 is konobar/barman
    public boolean isAdminOrGazda() {
        return getInteger("user_level_id") < 30;
    }

    @Override
    public String toString() {
        return getString("full_name");
    }
}
