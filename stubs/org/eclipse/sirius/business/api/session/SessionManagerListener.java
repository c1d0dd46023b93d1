/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.business.api.session;

public interface SessionManagerListener {

    class Stub implements SessionManagerListener {
    }
}
