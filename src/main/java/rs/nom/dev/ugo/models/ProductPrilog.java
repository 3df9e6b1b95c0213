/*
 * ActiveJDBC model mapped explicitly to the product_prilozi table.
 */
package rs.nom.dev.ugo.models;

import org.javalite.activejdbc.Model;
import org.javalite.activejdbc.annotations.Table;

@Table("product_prilozi")
public class ProductPrilog extends Model {
}
