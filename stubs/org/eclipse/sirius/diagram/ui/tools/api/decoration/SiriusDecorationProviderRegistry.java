/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.diagram.ui.tools.api.decoration;

import java.util.*;

import org.eclipse.sirius.diagram.ui.tools.internal.decoration.EditModeDecorationDescriptorProvider;

public final class SiriusDecorationProviderRegistry {

    public static final SiriusDecorationProviderRegistry INSTANCE = new SiriusDecorationProviderRegistry();

    private final Set<SiriusDecorationDescriptorProvider> providers = new LinkedHashSet<>(List.of(new EditModeDecorationDescriptorProvider()));

    public Set<SiriusDecorationDescriptorProvider> getDecorationDescriptorProviders() {
        return providers;
    }

    public void addSiriusDecorationDescriptorProvider(SiriusDecorationDescriptorProvider provider) {
        providers.add(provider);
    }
}
