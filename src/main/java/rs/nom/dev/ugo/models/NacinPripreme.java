/*
 * ActiveJDBC model bound to its table by naming convention, with no behaviour.
 */
package rs.nom.dev.ugo.models;

import org.javalite.activejdbc.Model;

public class NacinPripreme extends Model {
}
