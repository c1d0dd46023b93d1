/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.diagram.ui.edit.api.part;

import org.eclipse.emf.ecore.EObject;

public interface IDiagramElementEditPart {

    EObject resolveTargetSemanticElement();
}
