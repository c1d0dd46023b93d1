package fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal;

import org.eclipse.sirius.business.api.session.SessionManagerListener;

/**
 * Session manager listener which keeps the default behavior of {@link SessionManagerListener.Stub}.
 */
public class CollabUISessionManagerListener extends SessionManagerListener.Stub implements SessionManagerListener {
}
