/*
 * Decides which CDO objects must be locked when a model notification arrives, so that a change
 * anywhere inside a diagram locks the whole diagram together with its representation descriptor.
 * isRelevantNotification filters notifiers by their EPackage (notation, diagram, viewpoint),
 * excluding analysis, view, representation and descriptor objects. getElementsToLock skips
 * transient features, finds the owning DDiagram through the GMF View chain or by walking
 * containers, and returns the diagram and its descriptor as CDO objects. Both paths share
 * isDiagramElement, so a notifier judged irrelevant also yields no parent diagram.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal.lock.strategy;

import fr.brarivan.dsl.viewpoint.collab.api.lock.SiriusCDOLockStrategy;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.sirius.business.api.query.DRepresentationQuery;
import org.eclipse.sirius.diagram.DDiagram;
import org.eclipse.sirius.diagram.DDiagramElement;
import org.eclipse.sirius.diagram.DiagramPackage;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.DRepresentationElement;
import org.eclipse.sirius.viewpoint.DView;
import org.eclipse.sirius.viewpoint.ViewpointPackage;

/**
 * Strategy for locking diagram.
 */
public class AllDiagramLockStrategy implements SiriusCDOLockStrategy {

	@Override
	public Collection<? extends CDOObject> getElementsToLock(Notification notification) {
		// A set is used, so the result is either empty or holds exactly the diagram and its
		// descriptor.
		final Collection<CDOObject> elementsToLock = new HashSet<>();

		if (!isConcerningTransientFeature(notification)) {
			// Any NullPointerException raised while resolving the diagram or its descriptor makes
			// the method return an empty set instead of propagating.
			try {
				final Optional<DDiagram> diagram = getParentDiagram(notification.getNotifier());
				if (diagram.isPresent()) {
					DRepresentationDescriptor representationDescriptor = new DRepresentationQuery(
							diagram.get()).getRepresentationDescriptor();
					CDOObject diagramAsCDOObject = CDOUtil.getCDOObject(diagram.get());
					CDOObject repDescriptorAsCDOObject = CDOUtil.getCDOObject(representationDescriptor);
					// Both CDO views must exist, and a diagram in state NEW is not yet committed,
					// so nothing is locked for a diagram created in the current transaction.
					if (diagramAsCDOObject != null && repDescriptorAsCDOObject != null
							&& !diagramAsCDOObject.cdoState().equals(CDOState.NEW)) {
						elementsToLock.add(diagramAsCDOObject);
						elementsToLock.add(repDescriptorAsCDOObject);
					}
				}
			} catch (NullPointerException e) {
				// The notification is ignored.
			}
		}

		return elementsToLock;
	}

	@Override
	public boolean isRelevantNotification(Notification notification) {
		boolean isRelevantNotification = false;

		// Notifiers that are not EObjects, such as a Resource, are never relevant.
		if (notification.getNotifier() instanceof EObject) {
			EObject notifier = CDOUtil.getEObject((EObject) notification.getNotifier());
			isRelevantNotification = isDiagramElement(notifier);
		}

		return isRelevantNotification;
	}

	/**
	 * A DDiagram is itself a DRepresentation, so notifications whose notifier is the diagram
	 * object are rejected here; a DDiagram is only reached in getParentDiagram by walking up from
	 * a contained object.
	 */
	private boolean isDiagramElement(EObject notifier) {
		boolean isDiagramElement = false;

		EPackage notifierEPackage = notifier.eClass().getEPackage();
		isDiagramElement = NotationPackage.eINSTANCE.equals(notifierEPackage)
				|| DiagramPackage.eINSTANCE.equals(notifierEPackage)
				|| ViewpointPackage.eINSTANCE.equals(notifierEPackage);

		// We do not handle DAnalysis or DView notifiers.
		isDiagramElement = isDiagramElement && !(notifier instanceof DAnalysis)
				&& !(notifier instanceof DView);

		// DRepresentations and DRepresentationDescriptors are not considered as diagram elements.
		isDiagramElement = isDiagramElement && !(notifier instanceof DRepresentation)
				&& !(notifier instanceof DRepresentationDescriptor);

		return isDiagramElement;
	}

	private Optional<DDiagram> getParentDiagram(Object notifier) {
		Optional<DDiagram> parentDiagram = Optional.empty();

		if (notifier instanceof EObject) {
			EObject eObject = CDOUtil.getEObject((EObject) notifier);
			// Only diagram elements can have parent diagram...
			if (isDiagramElement(eObject)) {
				EObject correspondingDDiagramElement = null;
				// Notation objects are not contained by Sirius elements, so their Sirius
				// counterpart is found through View.getElement rather than eContainer.
				if (NotationPackage.eINSTANCE.equals(eObject.eClass().getEPackage())) {
					correspondingDDiagramElement = getDDiagramElementFromModifiedGMFElement(eObject);
				} else {
					// For all other kind of objects, we walk up their containers until a
					// DDiagramElement or a DDiagram is found...
					EObject parent = eObject;

					// The walk stops at the first DDiagramElement or DDiagram ancestor; reaching
					// the root gives null and the Optional stays empty.
					while (parent != null && !(parent instanceof DDiagramElement)
							&& !(parent instanceof DDiagram)) {
						parent = parent.eContainer();
					}
					correspondingDDiagramElement = parent;
				}

				// An element below a diagram maps to its parent diagram, a DDiagram maps to
				// itself, and null leaves the result empty.
				if (correspondingDDiagramElement instanceof DRepresentationElement) {
					parentDiagram = Optional
							.of(((DDiagramElement) correspondingDDiagramElement).getParentDiagram());
				} else if (correspondingDDiagramElement instanceof DDiagram) {
					parentDiagram = Optional.of((DDiagram) correspondingDDiagramElement);
				}
			}
		}
		return parentDiagram;
	}

	private EObject getDDiagramElementFromModifiedGMFElement(EObject eObject) {
		EObject dDiagramElement = null;
		EObject parent = eObject;
		// For example, a change on the Bounds of a Node skips the Bounds, which is not a View,
		// then takes the Node's element if it is a DRepresentationElement or DDiagram, and the
		// loop ends as soon as one is found.
		while (dDiagramElement == null && parent != null) {
			if (parent instanceof View) {
				View view = (View) parent;
				if (view.getElement() instanceof DRepresentationElement) {
					dDiagramElement = view.getElement();
				}
				if (view.getElement() instanceof DDiagram) {
					dDiagramElement = view.getElement();
				}
			}
			parent = parent.eContainer();
		}
		return dDiagramElement;
	}

	/**
	 * Indicates whether the notification concerns a transient feature.
	 * 
	 * @param notification
	 *            The notification.
	 * @return <ul>
	 *         <li><code>true</code> if the notification concerns a transient feature.</li>
	 *         <li><code>false</code> otherwise.</li>
	 *         </ul>
	 */
	private boolean isConcerningTransientFeature(Notification notification) {
		// Changes to transient features are not persisted, so they need no lock; a null or
		// non-structural feature counts as not transient.
		if (notification.getFeature() instanceof EStructuralFeature
				&& ((EStructuralFeature) notification.getFeature()).isTransient()) {
			return true;
		}
		return false;
	}
}
