// Stand-in for the LINE Login SDK's ManifestParser (not served on Maven Central): no manifest environment is read, so callers use their default config.
package com.linecorp.linesdk;

import android.content.Context;

import com.linecorp.linesdk.api.LineEnvConfig;

public class ManifestParser {
    public LineEnvConfig parse(Context context) {
        return null;
    }
}
