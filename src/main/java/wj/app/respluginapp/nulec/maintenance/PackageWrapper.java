/*
 * Pairs an outgoing package with a PackageState. The package is fixed at construction and has no
 * setter, while the state can be changed afterwards.
 */
package wj.app.respluginapp.nulec.maintenance;

import ru.pelnorex.netlib.model.outgoing.BasePackage;

public class PackageWrapper<P extends BasePackage> {
    private P somePackage;
    private PackageState packageState;

    public PackageWrapper(P somePackage, PackageState packageState) {
        this.somePackage = somePackage;
        this.packageState = packageState;
    }

    public P getPackage() {
        return somePackage;
    }

    public PackageState getState() {
        return packageState;
    }

    public void setState(PackageState packageState) {
        this.packageState = packageState;
    }
}
