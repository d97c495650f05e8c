/*
 * Wraps each package name in its own Bundle under the key "packageName" and appends it to a list,
 * keeping duplicates and call order.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PackageNameCollector {
    private List bundles;

    public PackageNameCollector() {
        this.bundles = new ArrayList();
    }

    public void addPackageName(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        this.bundles.add(bundle);
    }
}
