/*
 * Wires the collaborative diagram UI into Sirius and GMF. The static INSTANCE is an EMF plug-in
 * facade, while the nested Implementation is the plug-in object that is actually started.
 * Implementation's constructor stores itself in the shared static field, which every accessor
 * returns, so getPlugin, getDefault and getPluginResourceLocator yield null until that object
 * exists. Starting the bundle registers a diagram event broker factory and swaps the stock Sirius
 * edit-mode decoration provider for the collaborative one.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.diagram;

import fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal.CollabDiagramEventBrokerFactory;
import fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal.decorators.CollabEditModeDecorationDescriptorProvider;

import java.util.Set;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.ui.EclipseUIPlugin;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.sirius.diagram.ui.tools.api.decoration.SiriusDecorationDescriptorProvider;
import org.eclipse.sirius.diagram.ui.tools.api.decoration.SiriusDecorationProviderRegistry;
import org.eclipse.sirius.diagram.ui.tools.internal.decoration.EditModeDecorationDescriptorProvider;
import org.osgi.framework.BundleContext;

public class CollabDiagramUIPlugin extends EMFPlugin {

    public static final String ID = "fr.brarivan.dsl.viewpoint.collab.ui.diagram"; //$NON-NLS-1$

    public static final CollabDiagramUIPlugin INSTANCE = new CollabDiagramUIPlugin();

    /**
     * Written only by the Implementation constructor, so it holds the most recently created
     * plug-in object.
     */
    private static Implementation plugin;

    public CollabDiagramUIPlugin() {
        // No base resource locators are passed, so the facade relies on getPluginResourceLocator
        // alone.
        super(new ResourceLocator[] {});
    }

    @Override
    public ResourceLocator getPluginResourceLocator() {
        return plugin;
    }

    public static Implementation getPlugin() {
        return plugin;
    }

    public static Implementation getDefault() {
        return plugin;
    }

    public static class Implementation extends EclipseUIPlugin {

        public Implementation() {
            super();
            // The plug-in instance that OSGi creates is the resource locator of this facade.
            plugin = this;
        }

        @Override
        public void start(BundleContext context) throws Exception {
            super.start(context);

            DiagramEventBroker.registerDiagramEventBrokerFactory(new CollabDiagramEventBrokerFactory());
            registerDecorationProviders();
        }

        private void registerDecorationProviders() {
            Set<SiriusDecorationDescriptorProvider> decorationDescriptorProviders = SiriusDecorationProviderRegistry.INSTANCE.getDecorationDescriptorProviders();
            // The instanceof test also matches subclasses, including
            // CollabEditModeDecorationDescriptorProvider, so a repeated start leaves a single
            // collaborative provider instead of stacking copies.
            decorationDescriptorProviders.removeIf(v -> v instanceof EditModeDecorationDescriptorProvider);
            SiriusDecorationProviderRegistry.INSTANCE.addSiriusDecorationDescriptorProvider(new CollabEditModeDecorationDescriptorProvider());
        }

    }

}
