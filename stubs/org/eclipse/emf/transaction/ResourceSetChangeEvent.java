/* Stand-in for EMF Transaction (fails outside Eclipse). */
package org.eclipse.emf.transaction;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;

/**
 * Accepts a null editing domain here, unlike EMF, whose EventObject-based event throws on a null
 * source.
 */
public record ResourceSetChangeEvent(TransactionalEditingDomain getEditingDomain, Transaction getTransaction, List<Notification> getNotifications) {
}
