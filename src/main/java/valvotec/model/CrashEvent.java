/*
 * Declares an empty class with no fields or methods.
 */
package valvotec.model;

public class CrashEvent {
}
