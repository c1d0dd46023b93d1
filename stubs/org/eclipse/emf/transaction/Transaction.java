/* Stand-in for EMF Transaction (fails outside Eclipse). */
package org.eclipse.emf.transaction;

public interface Transaction {
}
