package fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker.DiagramEventBrokerFactory;

/**
 * Diagram event broker factory which creates a {@link CollabDiagramEventBroker} for each editing domain.
 */
public class CollabDiagramEventBrokerFactory implements DiagramEventBrokerFactory {

	@Override
	public DiagramEventBroker createDiagramEventBroker(TransactionalEditingDomain editingDomain) {
		// A new broker on every call; keeping one per domain is left to
		// DiagramEventBroker.getInstance.
		return new CollabDiagramEventBroker(editingDomain);
	}
}
