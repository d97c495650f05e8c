package unnamed;

import android.os.Bundle;

/**
 * Record for one pager tab: its tag, the fragment class to instantiate, and the arguments Bundle
 * passed to it.
 */
final class TabInfo {
        private final String tag;
        final Class fragmentClass;
        final Bundle arguments;

        TabInfo(String tag, Class fragmentClass, Bundle arguments) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }
    }
