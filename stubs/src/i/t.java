/*
 * Stand-in for the timeout type of an outside I/O library that the app carries under hidden names
 * (package i); r and s only name it.
 */
package i;

public class t {
}
