/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.ecore.extender.business.api.permission;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

public interface IPermissionAuthority {

    void addAuthorityListener(IAuthorityListener listener);

    void removeAuthorityListener(IAuthorityListener listener);

    LockStatus getLockStatus(EObject element);

    void notifyLock(Collection<EObject> elements);

    void notifyUnlock(Collection<EObject> elements);
}
