/* Stand-in for the Eclipse workbench (needs a running Eclipse). */
package org.eclipse.ui.plugin;

import org.eclipse.core.runtime.Plugin;

public abstract class AbstractUIPlugin extends Plugin {
}
