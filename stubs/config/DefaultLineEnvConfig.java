// Stand-in for the LINE Login SDK's default environment config (not served on Maven Central): the public LINE endpoints.
package config;

import com.linecorp.linesdk.api.LineEnvConfig;

public class DefaultLineEnvConfig implements LineEnvConfig {
    @Override
    public String getOpenIdDiscoveryDocumentUrl() {
        return "https://access.line.me/.well-known/openid-configuration";
    }

    @Override
    public String getApiServerBaseUri() {
        return "https://api.line.me/";
    }

    @Override
    public String getWebLoginPageUrl() {
        return "https://access.line.me/oauth2/v2.1/login";
    }
}
