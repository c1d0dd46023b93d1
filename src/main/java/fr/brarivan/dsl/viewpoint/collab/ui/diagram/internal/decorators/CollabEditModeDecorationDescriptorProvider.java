/*
 * Replaces the Sirius edit-mode decoration provider for CDO-backed diagrams. It works out
 * brokenness from the CDO state, shows a no-write image for elements whose revision is not
 * writable, and uses its own image for locks held by the current user. activate and deactivate
 * keep one CDOLockRefresher per permission authority in a static map shared by all instances. Each
 * decorator is registered under its semantic element, so lock changes refresh it, and the
 * refresher is detached when its last decorator leaves.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal.decorators;

import fr.brarivan.dsl.viewpoint.collab.api.util.CDOSiriusUtil;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.diagram.CollabDiagramUIPlugin;
import fr.brarivan.dsl.viewpoint.collab.ui.diagram.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.services.decorator.IDecorator;
import org.eclipse.gmf.runtime.diagram.ui.services.decorator.IDecoratorTarget;
import org.eclipse.sirius.diagram.ui.edit.api.part.IDiagramElementEditPart;
import org.eclipse.sirius.diagram.ui.tools.api.decoration.DecorationDescriptor;
import org.eclipse.sirius.diagram.ui.tools.api.decoration.SiriusDecorationDescriptorProvider;
import org.eclipse.sirius.diagram.ui.tools.internal.decoration.EditModeDecorationDescriptorProvider;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.LockStatus;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Customize the {@link EditModeDecorationDescriptorProvider} to add the {@link IImageKeys#PERMISSION_NO_WRITE_IMAGE_DESCRIPTOR}.
 */
public class CollabEditModeDecorationDescriptorProvider extends EditModeDecorationDescriptorProvider
implements SiriusDecorationDescriptorProvider {

    /**
     * A plain HashMap keyed by authority. Entries are added in activate and removed in deactivate
     * once their refresher becomes empty.
     */
    private static Map<IPermissionAuthority, CDOLockRefresher> cdoLockRefreshers = new HashMap<>();

    /**
     * Returns the registered {@link CDOLockRefresher}.
     *
     * @return the registered {@link CDOLockRefresher}
     */
    public static Map<IPermissionAuthority, CDOLockRefresher> getCdoLockRefreshers() {
        return cdoLockRefreshers;
    }

    @Override
    public boolean provides(IDiagramElementEditPart editPart) {
        // This provider decorates every diagram element edit part.
        return true;
    }

    @Override
    protected boolean shouldConsiderDetachedViews() {
        return true;
    }

    @Override
    protected boolean isBroken(IDiagramElementEditPart editPart) {
        boolean isBroken = false;
        EObject target = editPart.resolveTargetSemanticElement();
        CDOObject cdoObject = CDOUtil.getCDOObject(target);

        // An element is broken outright when it has no semantic target, no CDO object, or the CDO
        // object reports itself invalid.
        if (target == null || cdoObject == null || cdoObject.cdoInvalid()) {
            isBroken = true;
        } else {
            switch (cdoObject.cdoState()) {
            // In these states, the element counts as broken only when it belongs to no resource.
            // For example, a PROXY still contained in a resource is not broken.
            case TRANSIENT:
            case PROXY:
            case INVALID:
            case INVALID_CONFLICT:
                isBroken = target.eResource() == null;
                break;
            // In these states the element is never broken. Any other state leaves the value false.
            case NEW:
            case CLEAN:
            case DIRTY:
            case CONFLICT:
            case PREPARED:
                isBroken = false;
                break;
            default:
                break;
            }
        }
        return isBroken;
    }

    @Override
    protected Image addDecorationImage(IDiagramElementEditPart editPart, EObject representedObject, DecorationDescriptor decoDesc) {
        // When the preference is off, the method goes straight to the default decoration.
        if (CDOSiriusUIActivator.getDefault().getDynamicPreferences().isDisplayWritePermissionDecorator()) {
            try {
                CDOObject cdoElement = representedObject == null ? null : CDOSiriusUtil.getSemanticCDOObject(representedObject);
                // Add the no write authority if necessary.
                if (cdoElement != null && cdoElement.cdoRevision() != null && !cdoElement.cdoRevision().isWritable()) {
                    // Boolean.getBoolean reads a JVM system property. Starting with -D set to true
                    // for this exact name keeps the no-write decoration out of printing.
                    if (Boolean.getBoolean("org.eclipse.sirius.diagam.ui.hidePrintingOfPermissionAuthorityDecoration")) {
                        decoDesc.setPrintable(false);
                    }
                    Image image = CDOSiriusUIActivator.getDefault().getImage(IImageKeys.PERMISSION_NO_WRITE_IMAGE_DESCRIPTOR);
                    decoDesc.setDecorationAsImage(image);
                    // Returning here without calling super makes the no-write image replace the
                    // default edit-mode decoration.
                    return image;
                }
            } catch (IllegalStateException e) {
                // The CDO object cannot be accessed: fall back to the default decoration.
            }
        }
        return super.addDecorationImage(editPart, representedObject, decoDesc);
    }

    @Override
    protected Image getLockStatusDecorationImage(LockStatus lockStatus) {
        // Only LOCKED_BY_ME gets the collaborative image. Every other status falls back to the
        // base image.
        if (LockStatus.LOCKED_BY_ME == lockStatus) {
            return CDOSiriusUIActivator.getDefault().getImage(IImageKeys.LOCK_BY_ME_IMAGE_DESCRIPTOR);
        } else {
            return super.getLockStatusDecorationImage(lockStatus);
        }
    }

    @Override
    public void activate(final IDecoratorTarget decoratorTarget, final IDecorator decorator, final GraphicalEditPart editPart) {
        // Other edit parts, and elements with no semantic object, skip registration, but
        // super.activate still runs.
        if (editPart instanceof IDiagramElementEditPart) {
            EObject semanticObject = ((IDiagramElementEditPart) editPart).resolveTargetSemanticElement();
            if (semanticObject != null) {
                IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(semanticObject);
                CDOLockRefresher cdoLockRefresher = cdoLockRefreshers.get(permissionAuthority);
                // The first decorator seen for an authority creates its refresher and subscribes
                // it. Later decorators reuse that refresher, so each authority has a single
                // listener from this provider.
                if (cdoLockRefresher == null) {
                    cdoLockRefresher = new CDOLockRefresher();
                    cdoLockRefreshers.put(permissionAuthority, cdoLockRefresher);
                    permissionAuthority.addAuthorityListener(cdoLockRefresher);
                }
                cdoLockRefresher.add(semanticObject, decorator);
            }
        }
        super.activate(decoratorTarget, decorator, editPart);
    }

    @Override
    public void deactivate(IDecorator decorator, GraphicalEditPart editPart) {

        if (editPart instanceof IDiagramElementEditPart) {
            EObject semanticObject = ((IDiagramElementEditPart) editPart).resolveTargetSemanticElement();
            if (semanticObject != null) {
                // An IllegalStateException here is reported as a server connection error.
                try {
                    IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(semanticObject);
                    CDOLockRefresher cdoLockRefresher = cdoLockRefreshers.get(permissionAuthority);
                    if (cdoLockRefresher != null) {
                        cdoLockRefresher.remove(semanticObject, decorator);
                        // Once the last decorator is gone, the listener is removed and the entry
                        // dropped, so a later activate creates a fresh refresher.
                        if (cdoLockRefresher.isEmpty()) {
                            permissionAuthority.removeAuthorityListener(cdoLockRefresher);
                            cdoLockRefreshers.remove(permissionAuthority);
                        }
                    }
                } catch (IllegalStateException e) {
                    // The failure is logged as a warning only in debug mode and otherwise ignored.
                    // super.deactivate runs in both cases.
                    if (CollabDiagramUIPlugin.getDefault().isDebugging()) {
                        String message = Messages.CollabEditModeDecorationDescriptorProvider_serverConnectionError;
                        CollabDiagramUIPlugin.getDefault().getLog().log(
                                new Status(IStatus.WARNING, CollabDiagramUIPlugin.ID, message));
                    }
                }
            }
        }
        super.deactivate(decorator, editPart);
    }

}
