package fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal.decorators;

import fr.brarivan.dsl.viewpoint.collab.ui.api.tester.AbstractLockPropertyTester;

/**
 * A {@link PropertyTester} used to check that the lock is enabled or not in the bundle.
 */
public class LockEnabledPropertyTester extends AbstractLockPropertyTester {

    /**
     * The constructor.
     */
    public LockEnabledPropertyTester() {
        // The property name this tester handles. Expressions must test this exact name.
        super("isLockEnabled");
    }

}
