/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.ecore.extender.business.api.permission;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

public interface IAuthorityListener {

    void notifyIsLocked(EObject eObject);

    void notifyIsReleased(EObject eObject);

    void notifyIsLocked(Collection<EObject> objects);

    void notifyIsReleased(Collection<EObject> objects);
}
