/*
 * Three named positions relative to a decimal dot, with no fields or behavior.
 */
package unnamed;

public enum DecimalPosition {
    BEGINNING,
    MIDDLE,
    AFTER_DOT
}
