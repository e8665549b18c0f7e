// Stands in for X.O_2, an R8-renamed library class that could not be identified (a manager whose state holder W is checked against X.a0_2 before the static d(manager, true) runs); only DispatchAdapter kind 2 names it.
package X;

public class O_2 {
    public final State W = new State();

    public static void d(O_2 manager, boolean flag) {
    }

    public static class State {
        private Object value;

        public Object n() {
            return value;
        }
    }
}
