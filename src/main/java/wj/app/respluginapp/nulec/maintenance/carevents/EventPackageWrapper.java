/*
 * Narrows PackageWrapper to event packages. The getPackage override only delegates to the parent,
 * so it returns the same stored package, typed as the event package P.
 */
package wj.app.respluginapp.nulec.maintenance.carevents;

import ru.pelnorex.netlib.model.outgoing.BaseEventPackage;

import wj.app.respluginapp.nulec.maintenance.PackageState;
import wj.app.respluginapp.nulec.maintenance.PackageWrapper;

public class EventPackageWrapper<P extends BaseEventPackage> extends PackageWrapper<P> {
    public EventPackageWrapper(P somePackage, PackageState packageState) {
        super(somePackage, packageState);
    }

    @Override
    public P getPackage() {
        return super.getPackage();
    }
}
