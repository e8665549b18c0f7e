/*
 * Holds the settings a login flow needs: a required channel id, three endpoint URIs and two on/off
 * switches. The constructor rejects an empty channel id. It then reads the environment config from
 * the app manifest through the given Context, and falls back to DefaultLineEnvConfig when there is
 * no Context or parsing yields null. Setters may later replace any endpoint, and static getters
 * read values from a passed instance.
 */
package line.login;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.linecorp.linesdk.ManifestParser;
import com.linecorp.linesdk.api.LineEnvConfig;

import config.DefaultLineEnvConfig;

public final class LoginConfig {
    @NonNull
    private final String channelId;
    @NonNull
    private Uri openidDiscoveryDocumentUrl;
    @NonNull
    private Uri apiBaseUrl;
    @NonNull
    private Uri webLoginPageUrl;

    private boolean isLineAppAuthenticationDisabled;
    private boolean isEncryptorPreparationDisabled;

    /**
     * Checks channelId before calling parse, so an empty or null id throws
     * IllegalArgumentException without reading the manifest.
     */
    public LoginConfig(Context ctx, String channelId) {
        ManifestParser parser = new ManifestParser();

        if(TextUtils.isEmpty(channelId)) {
            throw new IllegalArgumentException("channelId is empty.");
        }
        this.channelId = channelId;

        LineEnvConfig env = ctx != null ? parser.parse(ctx) : null;
        if(env == null) {
            env = new DefaultLineEnvConfig();
        }

        openidDiscoveryDocumentUrl = Uri.parse(env.getOpenIdDiscoveryDocumentUrl());
        apiBaseUrl = Uri.parse(env.getApiServerBaseUri());
        webLoginPageUrl = Uri.parse(env.getWebLoginPageUrl());
    }

    /**
     * Getters are static and take the instance as an argument, so a null cfg throws
     * NullPointerException.
     */
    public static String getChannelId(LoginConfig cfg) {
        return cfg.channelId;
    }

    public static Uri getOpenidDiscoveryDocumentUrl(LoginConfig cfg) {
        return cfg.openidDiscoveryDocumentUrl;
    }

    public static Uri getApiBaseUrl(LoginConfig cfg) {
        return cfg.apiBaseUrl;
    }

    public static Uri getWebLoginPageUrl(LoginConfig cfg) {
        return cfg.webLoginPageUrl;
    }

    public static boolean isLineAppAuthenticationDisabled(LoginConfig cfg) {
        return cfg.isLineAppAuthenticationDisabled;
    }

    public static boolean isEncryptorPreparationDisabled(LoginConfig cfg) {
        return cfg.isEncryptorPreparationDisabled;
    }

    /**
     * Null is ignored, so the field keeps its previous URI and never becomes null; the other URI
     * setters follow the same rule.
     */
    public final void setApiBaseUrl(Uri uri) {
        if(uri != null) {
            this.apiBaseUrl = uri;
        }
    }

    public final void disableLineAppAuthentication() {
        this.isLineAppAuthenticationDisabled = true;
    }

    public final void setOpenidDiscoveryDocumentUrl(Uri uri) {
        if(uri != null) {
            this.openidDiscoveryDocumentUrl = uri;
        }
    }

    public final void setWebLoginPageUrl(Uri uri) {
        if(uri != null) {
            this.webLoginPageUrl = uri;
        }
    }
}
