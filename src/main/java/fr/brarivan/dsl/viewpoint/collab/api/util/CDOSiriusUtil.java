package fr.brarivan.dsl.viewpoint.collab.api.util;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.EObject;

/**
 * Utilities between Sirius models and CDO.
 */
public final class CDOSiriusUtil {

    private CDOSiriusUtil() {
        // Prevent instantiation
    }

    /** Returns the CDO object of a semantic element. */
    public static CDOObject getSemanticCDOObject(EObject semanticElement) {
        // Exactly CDOUtil.getCDOObject; what that gives for null or non-CDO objects applies here.
        return CDOUtil.getCDOObject(semanticElement);
    }
}
