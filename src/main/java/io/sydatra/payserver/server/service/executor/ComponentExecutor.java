package io.sydatra.payserver.server.service.executor;

import io.sydatra.payserver.bridge.model.server.AbortStatus;
import io.sydatra.payserver.bridge.model.server.ComponentExecutorType;
import io.sydatra.payserver.server.service.sdk.SdkProvider;

/**
 * Component executor is responsible for a specific component defined by {@link ComponentExecutorType}.
 * It allows for operations on the component.
 */
public interface ComponentExecutor {


  /**
   * Component type managed by this executor
   */
  ComponentExecutorType getType();

  /**
   * Abort call for the component
   * @param sdkProvider SdkProvider
   * @return AbortStatus indicating result of abort call
   */
  AbortStatus abortOperation(SdkProvider sdkProvider);

}
