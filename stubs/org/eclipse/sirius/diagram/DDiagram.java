/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.diagram;

import org.eclipse.sirius.viewpoint.DRepresentation;

public class DDiagram extends DRepresentation {
}
