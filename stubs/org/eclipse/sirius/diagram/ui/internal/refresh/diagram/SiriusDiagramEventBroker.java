/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.diagram.ui.internal.refresh.diagram;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;

public class SiriusDiagramEventBroker extends DiagramEventBroker {

    public SiriusDiagramEventBroker(TransactionalEditingDomain editingDomain) {
        super(editingDomain);
    }
}
