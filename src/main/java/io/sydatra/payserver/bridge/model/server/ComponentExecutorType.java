package io.sydatra.payserver.bridge.model.server;

/**
 * Type of component executors with used REST sub path to identify the component
 */
public enum ComponentExecutorType {
  TRANSACTION("transactions");

  private String path;

  ComponentExecutorType(String path) {
    this.path = path;
  }

  /**
   * Find associated component type from the path
   * @param path REST sub path
   * @return component type or null
   */
  public static ComponentExecutorType fromPath(String path) {
    for (ComponentExecutorType t : ComponentExecutorType.values()) {
      // Match is exact and case-sensitive. A null or unknown path matches nothing and yields null
      // rather than throwing.
      if (t.getPath().equals(path)) {
        return t;
      }
    }

    return null;
  }

  public String getPath() {
    return path;
  }

}
