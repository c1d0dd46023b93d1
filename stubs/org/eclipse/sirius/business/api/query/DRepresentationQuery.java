/* Stand-in for Sirius (not served): in the stand-in metamodel a descriptor contains its representation. */
package org.eclipse.sirius.business.api.query;

import org.eclipse.sirius.viewpoint.*;

public class DRepresentationQuery {

    private final DRepresentation representation;

    public DRepresentationQuery(DRepresentation representation) {
        this.representation = representation;
    }

    public DRepresentationDescriptor getRepresentationDescriptor() {
        return (DRepresentationDescriptor) representation.eContainer();
    }
}
