/* Stand-in for the Eclipse workbench (needs a running Eclipse): its display is SWT's default one. */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;

public final class PlatformUI {

    public interface IWorkbench {
        Display getDisplay();
    }

    public static IWorkbench getWorkbench() {
        return Display::getDefault;
    }
}
