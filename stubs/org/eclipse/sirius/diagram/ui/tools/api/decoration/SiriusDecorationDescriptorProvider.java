/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.diagram.ui.tools.api.decoration;

import java.util.List;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.services.decorator.*;
import org.eclipse.sirius.diagram.ui.edit.api.part.IDiagramElementEditPart;

public interface SiriusDecorationDescriptorProvider {

    boolean provides(IDiagramElementEditPart editPart);

    List<DecorationDescriptor> getDecorationDescriptors(IDiagramElementEditPart editPart);

    default void activate(IDecoratorTarget decoratorTarget, IDecorator decorator, GraphicalEditPart editPart) {
    }

    default void deactivate(IDecorator decorator, GraphicalEditPart editPart) {
    }
}
