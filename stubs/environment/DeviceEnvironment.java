// Stands in for a library consumer interface whose lambda is merged into InitTask.
package environment;

public interface DeviceEnvironment {
    void accept(Object object);
}
