// Stands in for X.a0_2, the unidentified state class DispatchAdapter kind 2 compares X.O_2's state with.
package X;

public class a0_2 {
}
