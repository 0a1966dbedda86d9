/*
 * Holds a comma separator in a public static field that any code can change.
 */
package galvizo.galvizo.galvizo;

public class Separators {
    public static String separator = ",";
}
