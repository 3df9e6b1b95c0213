/*
 * ActiveJDBC payment type; Sale reads its type column to choose the fiscal payment mark.
 */
package rs.nom.dev.ugo.models;

import org.javalite.activejdbc.Model;

public class PaymentType extends Model {

    public static final long ID_CASH = 2;
}
