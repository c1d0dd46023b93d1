/*
 * Refreshes diagram decorators when the lock status of their semantic elements changes. The
 * collaborative decoration provider calls add and remove as decorators are activated and
 * deactivated, and it registers one instance as the authority listener of each permission
 * authority. Lock and release notifications, whether single or bulk, all go through
 * updateDecorator, which posts a refresh to the UI thread for elements that still have decorators.
 * Empty sets are removed, so isEmpty tells the provider when to detach this listener.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal.decorators;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.ui.services.decorator.IDecorator;
import org.eclipse.sirius.ecore.extender.business.api.permission.IAuthorityListener;
import org.eclipse.ui.PlatformUI;

/**
 * This {@link IAuthorityListener} refreshes the decorators registered for a semantic element when its lock
 * status changes.
 */
class CDOLockRefresher implements IAuthorityListener {

    /**
     * A concurrent map, because notifications may arrive off the UI thread. The inner
     * LinkedHashSets are not synchronized and refresh decorators in registration order.
     */
    private Map<EObject, Set<IDecorator>> semanticElementToDecorators = new ConcurrentHashMap<>();

    public void add(EObject semanticObject, IDecorator decorator) {
        // The set is created lazily for an element's first decorator. Adding the same decorator
        // twice keeps one entry.
        Set<IDecorator> decorators = semanticElementToDecorators.get(semanticObject);
        if (decorators == null) {
            decorators = new LinkedHashSet<>();
            semanticElementToDecorators.put(semanticObject, decorators);
        }
        decorators.add(decorator);
    }

    public void remove(EObject semanticObject, IDecorator decorator) {
        Set<IDecorator> decorators = semanticElementToDecorators.get(semanticObject);
        if (decorators != null) {
            decorators.remove(decorator);
            // Dropping empty sets keeps containsKey in updateDecorator and isEmpty accurate.
            if (decorators.isEmpty()) {
                semanticElementToDecorators.remove(semanticObject);
            }
        }
    }

    @Override
    public void notifyIsLocked(EObject eObject) {
        updateDecorator(eObject);
    }

    @Override
    public void notifyIsReleased(EObject eObject) {
        updateDecorator(eObject);
    }

    @Override
    public void notifyIsLocked(Collection<EObject> objects) {
        objects.forEach(o -> updateDecorator(o));
    }

    @Override
    public void notifyIsReleased(Collection<EObject> objects) {
        objects.forEach(o -> updateDecorator(o));
    }

    private void updateDecorator(EObject object) {
        // This check avoids posting a UI runnable for elements that no decorator displays.
        if (this.semanticElementToDecorators.containsKey(object)) {
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                // The map is read again inside the runnable, because the element's decorators may
                // have been removed before the display thread runs it.
                Set<IDecorator> set = semanticElementToDecorators.get(object);
                if (set != null) {
                    set.forEach((deco) -> deco.refresh());
                }
            });
        }
    }

    public boolean isEmpty() {
        return semanticElementToDecorators.isEmpty();
    }
}
