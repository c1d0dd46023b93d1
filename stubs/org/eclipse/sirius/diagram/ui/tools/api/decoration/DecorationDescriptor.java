/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.diagram.ui.tools.api.decoration;

import org.eclipse.swt.graphics.Image;

public class DecorationDescriptor {

    private boolean printable = true;

    private Image decorationAsImage;

    public boolean isPrintable() {
        return printable;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public Image getDecorationAsImage() {
        return decorationAsImage;
    }

    public void setDecorationAsImage(Image decorationAsImage) {
        this.decorationAsImage = decorationAsImage;
    }
}
