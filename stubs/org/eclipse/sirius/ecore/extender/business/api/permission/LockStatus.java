/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.ecore.extender.business.api.permission;

/**
 * Sirius adds LOCKED_BY_OTHER, LOCKED_PERMANENTLY.
 */
public enum LockStatus {
    NOT_LOCKED, LOCKED_BY_ME
}
