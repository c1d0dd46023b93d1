/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.diagram;

import org.eclipse.emf.ecore.*;
import org.eclipse.sirius.viewpoint.ViewpointPackage;

/**
 * Unlike Sirius's integer IDs, these constants are the EClass and EReference objects.
 */
public final class DiagramPackage {

    public static final EPackage eINSTANCE = ViewpointPackage.newPackage("diagram");

    public static final EClass DDIAGRAM = ViewpointPackage.newClass(eINSTANCE, DDiagram.class, ViewpointPackage.DREPRESENTATION);

    public static final EClass DDIAGRAM_ELEMENT = ViewpointPackage.newClass(eINSTANCE, DDiagramElement.class, ViewpointPackage.DREPRESENTATION_ELEMENT);

    public static final EReference DDIAGRAM__OWNED_DIAGRAM_ELEMENTS = ViewpointPackage.newReference(DDIAGRAM, "ownedDiagramElements", DDIAGRAM_ELEMENT, true, -1);
}
