package fr.brarivan.dsl.viewpoint.collab.api.lock;

import java.util.Collection;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.common.notify.Notification;

/**
 * Strategy choosing the CDO objects to lock when a Sirius model changes.
 */
public interface SiriusCDOLockStrategy {

	/** Indicates whether the notification may cause a lock. */
	boolean isRelevantNotification(Notification notification);

	/** Returns the elements to lock for the notification, empty if none. */
	Collection<? extends CDOObject> getElementsToLock(Notification notification);
}
