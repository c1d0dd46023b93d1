/* Stand-in for Sirius (not served): a broken element gets the broken image, another that of its lock status; images are blank. */
package org.eclipse.sirius.diagram.ui.tools.internal.decoration;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.ui.util.DisplayUtils;
import org.eclipse.sirius.diagram.ui.edit.api.part.IDiagramElementEditPart;
import org.eclipse.sirius.diagram.ui.tools.api.decoration.*;
import org.eclipse.sirius.ecore.extender.business.api.permission.*;
import org.eclipse.swt.graphics.Image;

public class EditModeDecorationDescriptorProvider implements SiriusDecorationDescriptorProvider {

    private static final Map<Object, Image> IMAGES = new ConcurrentHashMap<>();

    @Override
    public boolean provides(IDiagramElementEditPart editPart) {
        return editPart.resolveTargetSemanticElement() != null;
    }

    @Override
    public List<DecorationDescriptor> getDecorationDescriptors(IDiagramElementEditPart editPart) {
        EObject target = editPart.resolveTargetSemanticElement();
        DecorationDescriptor decoDesc = new DecorationDescriptor();
        boolean skipped = target.eResource() == null && !shouldConsiderDetachedViews();
        return skipped || addDecorationImage(editPart, target, decoDesc) == null ? List.of() : List.of(decoDesc);
    }

    protected boolean shouldConsiderDetachedViews() {
        return false;
    }

    protected boolean isBroken(IDiagramElementEditPart editPart) {
        return editPart.resolveTargetSemanticElement().eResource() == null;
    }

    protected Image addDecorationImage(IDiagramElementEditPart editPart, EObject representedObject, DecorationDescriptor decoDesc) {
        Image image = isBroken(editPart) ? getImage("broken")
                : getLockStatusDecorationImage(PermissionAuthorityRegistry.getDefault().getPermissionAuthority(representedObject).getLockStatus(representedObject));
        decoDesc.setDecorationAsImage(image);
        return image;
    }

    /**
     * Only NOT_LOCKED yields no image here, and this stub's LockStatus lacks the LOCKED_BY_OTHER
     * and LOCKED_PERMANENTLY values of the Sirius enum, so every other status reaches getImage.
     */
    protected Image getLockStatusDecorationImage(LockStatus lockStatus) {
        return lockStatus == LockStatus.NOT_LOCKED ? null : getImage(lockStatus);
    }

    private static Image getImage(Object kind) {
        return IMAGES.computeIfAbsent(kind, k -> new Image(DisplayUtils.getDisplay(), 16, 16));
    }
}
