/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.viewpoint;

import java.lang.reflect.Modifier;
import java.util.List;

import org.eclipse.emf.ecore.*;
import org.eclipse.emf.ecore.impl.*;

public final class ViewpointPackage {

    public static final EPackage eINSTANCE = newPackage("viewpoint");

    /**
     * In this stub each such name holds the EClass or EReference itself, whereas the EMF-generated
     * Sirius ViewpointPackage keeps int IDs under these names and puts the EClass and EReference
     * objects in its nested Literals interface.
     */
    public static final EClass DREPRESENTATION = newClass(eINSTANCE, DRepresentation.class);

    public static final EClass DREPRESENTATION_ELEMENT = newClass(eINSTANCE, DRepresentationElement.class);

    public static final EClass DREPRESENTATION_DESCRIPTOR = newClass(eINSTANCE, DRepresentationDescriptor.class);

    public static final EClass DVIEW = newClass(eINSTANCE, DView.class);

    public static final EClass DANALYSIS = newClass(eINSTANCE, DAnalysis.class);

    public static final EReference DREPRESENTATION_ELEMENT__TARGET = newReference(DREPRESENTATION_ELEMENT, "target", EcorePackage.Literals.EOBJECT, false, 1);

    public static final EReference DREPRESENTATION_DESCRIPTOR__REPRESENTATION = newReference(DREPRESENTATION_DESCRIPTOR, "representation", DREPRESENTATION, true, 1);

    public static final EReference DVIEW__OWNED_REPRESENTATION_DESCRIPTORS = newReference(DVIEW, "ownedRepresentationDescriptors", DREPRESENTATION_DESCRIPTOR, true, -1);

    public static final EReference DANALYSIS__OWNED_VIEWS = newReference(DANALYSIS, "ownedViews", DVIEW, true, -1);

    /** A registered package in a resource, a subclass as generated ones are: CDO replaces the factory of a plain EPackageImpl. */
    public static EPackage newPackage(String packageName) {
        EPackage ePackage = new EPackageImpl() {
            {
                createResource("http://www.eclipse.org/sirius/" + packageName);
            }
        };
        ePackage.setName(packageName);
        ePackage.setNsURI(ePackage.eResource().getURI().toString());
        ePackage.setEFactoryInstance(new EFactoryImpl() {
            @Override
            public EObject create(EClass eClass) {
                try {
                    InternalEObject object = (InternalEObject) eClass.getInstanceClass().getDeclaredConstructor().newInstance();
                    object.eSetClass(eClass);
                    return object;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        });
        EPackage.Registry.INSTANCE.put(ePackage.getNsURI(), ePackage);
        return ePackage;
    }

    public static EClass newClass(EPackage ePackage, Class<?> type, EClass... superTypes) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(type.getSimpleName());
        eClass.setInstanceClass(type);
        eClass.setAbstract(Modifier.isAbstract(type.getModifiers()));
        eClass.getESuperTypes().addAll(List.of(superTypes));
        ePackage.getEClassifiers().add(eClass);
        return eClass;
    }

    public static EReference newReference(EClass owner, String name, EClassifier type, boolean containment, int upperBound) {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setContainment(containment);
        reference.setUpperBound(upperBound);
        owner.getEStructuralFeatures().add(reference);
        return reference;
    }
}
