// Stand-in for the LINE Login SDK's LineEnvConfig (not served on Maven Central): the three endpoint getters.
package com.linecorp.linesdk.api;

public interface LineEnvConfig {
    String getOpenIdDiscoveryDocumentUrl();

    String getApiServerBaseUri();

    String getWebLoginPageUrl();
}
