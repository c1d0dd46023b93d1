package fr.brarivan.dsl.viewpoint.collab.ui.api.tester;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.diagram.ui.edit.api.part.IDiagramElementEditPart;

/**
 * A {@link PropertyTester} telling whether locking is enabled for the semantic element of the receiver: its CDO
 * object lives in an open CDO view that is not read-only.
 */
public abstract class AbstractLockPropertyTester extends PropertyTester {

    private final String property;

    protected AbstractLockPropertyTester(String property) {
        this.property = property;
    }

    @Override
    public boolean test(Object receiver, String testedProperty, Object[] args, Object expectedValue) {
        // An edit part stands for its target semantic element; a receiver that is neither an edit
        // part nor an EObject gives null.
        EObject semanticElement = receiver instanceof IDiagramElementEditPart ? ((IDiagramElementEditPart) receiver).resolveTargetSemanticElement()
                : receiver instanceof EObject ? (EObject) receiver : null;
        CDOObject cdoObject = semanticElement == null ? null : CDOUtil.getCDOObject(semanticElement);
        CDOView view = cdoObject == null ? null : cdoObject.cdoView();
        // No view, a closed view or a read-only view means locking is disabled.
        boolean lockEnabled = view != null && !view.isClosed() && !view.isReadOnly();
        // No expected value means true.
        return property.equals(testedProperty) && cdoObject != null && lockEnabled == !Boolean.FALSE.equals(expectedValue);
    }
}
