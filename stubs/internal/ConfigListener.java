// Stands in for Firebase's ComponentFactory as InitTask implements it (create from the component container).
package internal;

public interface ConfigListener extends tasks.TaskRunner {
}
