/* Stand-in for Sirius (not served): in the stand-in metamodel a diagram element is a child of its diagram. */
package org.eclipse.sirius.diagram;

import org.eclipse.sirius.viewpoint.DRepresentationElement;

public class DDiagramElement extends DRepresentationElement {

    public DDiagram getParentDiagram() {
        return (DDiagram) eContainer();
    }
}
