// Stand-in for xUtils3 (org.xutils.BuildConfig, the library's own build flags), written from the project's calls.
package org.xutils;

public final class BuildConfig {
    // the library is shipped as a release build
    public static final boolean DEBUG = false;
}
