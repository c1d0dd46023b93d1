/* Stand-in for Sirius (not served): one lock-tracking authority per CDO view, so a closed view fails as CDO does. */
package org.eclipse.sirius.ecore.extender.business.api.permission;

import java.util.*;
import java.util.concurrent.*;

import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.EObject;

public final class PermissionAuthorityRegistry {

    private static final PermissionAuthorityRegistry DEFAULT = new PermissionAuthorityRegistry();

    private final Map<Object, IPermissionAuthority> authorities = new ConcurrentHashMap<>();

    public static PermissionAuthorityRegistry getDefault() {
        return DEFAULT;
    }

    public IPermissionAuthority getPermissionAuthority(EObject element) {
        return authorities.computeIfAbsent(CDOUtil.getCDOObject(element).cdoView().getRootResource(), view -> new IPermissionAuthority() {

            private final List<IAuthorityListener> listeners = new CopyOnWriteArrayList<>();

            private final Map<EObject, LockStatus> statuses = new ConcurrentHashMap<>();

            @Override
            public void addAuthorityListener(IAuthorityListener listener) {
                listeners.add(listener);
            }

            @Override
            public void removeAuthorityListener(IAuthorityListener listener) {
                listeners.remove(listener);
            }

            @Override
            public LockStatus getLockStatus(EObject object) {
                return statuses.getOrDefault(object, LockStatus.NOT_LOCKED);
            }

            @Override
            public void notifyLock(Collection<EObject> objects) {
                objects.forEach(o -> statuses.put(o, LockStatus.LOCKED_BY_ME));
                listeners.forEach(l -> l.notifyIsLocked(objects));
            }

            @Override
            public void notifyUnlock(Collection<EObject> objects) {
                objects.forEach(statuses::remove);
                listeners.forEach(l -> l.notifyIsReleased(objects));
            }
        });
    }
}
