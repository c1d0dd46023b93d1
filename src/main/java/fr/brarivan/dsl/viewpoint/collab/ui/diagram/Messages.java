package fr.brarivan.dsl.viewpoint.collab.ui.diagram;

import org.eclipse.sirius.ext.base.I18N;

/**
 * Externalized strings for diagram-ui.
 */
public final class Messages {

    static {
        // initialize resource bundle
        I18N.initializeMessages(Messages.class, CollabDiagramUIPlugin.INSTANCE);
    }

    /**
     * Holds only static message fields, which the static initializer fills.
     */
    private Messages() {
        // Prevent instantiation
    }

    /**
     * Message logged by the {@link CollabEditModeDecorationDescriptorProvider} when the connection to the
     * server fails.
     */
    @I18N.TranslatableMessage
    public static String CollabEditModeDecorationDescriptorProvider_serverConnectionError;
}
