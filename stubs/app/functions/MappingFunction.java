// Stand-in for an unidentified library's function interface, whose lambda is merged into StatusMessageHandler.
package app.functions;

public interface MappingFunction {
    Object apply(Object obj);
}
