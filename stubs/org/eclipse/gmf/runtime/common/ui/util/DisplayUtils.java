/* Stand-in for GMF (not served). */
package org.eclipse.gmf.runtime.common.ui.util;

import org.eclipse.swt.widgets.Display;

public class DisplayUtils {

    public static Display getDisplay() {
        Display display = Display.getCurrent();
        return display != null ? display : Display.getDefault();
    }
}
