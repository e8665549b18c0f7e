/*
 * Holds one shared ContextInitializer, built with argument 3 when the class loads.
 */
package app.session;

import app.runtime.ContextInitializer;

public abstract class ExecutorHolder {
  public static final ContextInitializer EXECUTOR = new ContextInitializer(3);
}
