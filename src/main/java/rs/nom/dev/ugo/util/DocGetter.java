/*
 * Declares an empty public class with no fields or methods.
 */
package rs.nom.dev.ugo.util;

public class DocGetter {
}
