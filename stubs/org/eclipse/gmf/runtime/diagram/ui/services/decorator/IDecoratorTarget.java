/* Stand-in for GMF (not served). */
package org.eclipse.gmf.runtime.diagram.ui.services.decorator;

public interface IDecoratorTarget {
}
