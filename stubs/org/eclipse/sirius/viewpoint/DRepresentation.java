/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.internal.cdo.CDOObjectImpl;

/**
 * Interface in Sirius.
 */
public abstract class DRepresentation extends CDOObjectImpl {
}
