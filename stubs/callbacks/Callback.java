// Stands in for a library mapping function interface whose lambda is merged into InitTask.
package callbacks;

public interface Callback {
    Object apply(Object object);
}
