package fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.ui.util.DisplayUtils;
import org.eclipse.sirius.diagram.ui.internal.refresh.diagram.SiriusDiagramEventBroker;
import org.eclipse.swt.widgets.Display;

/**
 * Collab Diagram Event Broker. This class is mainly like the super class but is synchronized on the
 * SWT main thread.
 * 
 */
public class CollabDiagramEventBroker extends SiriusDiagramEventBroker {

	/** Reference to the editing domain. */
	private WeakReference<TransactionalEditingDomain> editingDomainReference;

	/**
	 * Create a new instance.
	 * 
	 * @param editingDomain
	 *            The editing domain.
	 */
	public CollabDiagramEventBroker(TransactionalEditingDomain editingDomain) {
		super(editingDomain);
		// Kept weakly so this broker does not keep the editing domain alive; if it has been
		// collected, events fall back to the synchronous path.
		this.editingDomainReference = new WeakReference<>(editingDomain);
	}

	@Override
	public void resourceSetChanged(final ResourceSetChangeEvent event) {
		// If we are not on the SWT main thread and the editing domain is still available,
		// we wrap the event handling in an asynchronous runnable call on the SWT main thread.
		if (shouldSynchronizeWithMainThread()) {
			TransactionalEditingDomain editingDomain = this.editingDomainReference.get();
			if (editingDomain != null) {
				// We create a copy of the notification list as it is handled later on the UI thread.
				final ResourceSetChangeEvent eventToHandle = new ResourceSetChangeEvent(
						event.getEditingDomain(), event.getTransaction(),
						new ArrayList<>(event.getNotifications()));
				// Handle the event on the UI Thread.
				DisplayUtils.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Runs later on the UI thread with the copied event, so the original
						// notification list may have changed or been cleared by then.
						CollabDiagramEventBroker.this.internalResourceSetChanged(eventToHandle);
					}
				});
				// The event is only handled by the runnable; falling through would process it
				// twice, once off the UI thread.
				return;
			}

		}
		// Reached on the UI thread, or off it when the editing domain is gone, in which case
		// handling stays on the calling thread.
		super.resourceSetChanged(event);
	}

	/** Indicates whether the event handling has to be synchronized on the SWT main thread. */
	private boolean shouldSynchronizeWithMainThread() {
		// We are not on the SWT UI thread
		if (Display.getCurrent() == null) {
			return true;
		}
		return false;
	}

	/**
	 * Handle the changed event on the main thread.
	 * 
	 * @param event
	 *            The event.
	 */
	private void internalResourceSetChanged(ResourceSetChangeEvent event) {
		super.resourceSetChanged(event);
	}
}
