/*
 * Checks each CollabHost job against the exact line it should print, then checks the rules behind
 * those lines directly. startPlugin runs start() once, on a host of its own, before any test
 * instance exists. JUnit then builds a new instance for each test, so every test gets a new host,
 * with a new resource in the shared repository, and a new provider.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal.decorators;

import static host.CollabHost.*;
import static org.junit.Assert.*;

import java.lang.ref.WeakReference;
import java.util.*;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.*;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.gmf.runtime.diagram.ui.services.decorator.IDecorator;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.junit.*;

import host.CollabHost;

/**
 * Each job as the host runs it, then the rules the jobs rest on; each test on a new model.
 */
public class CollabDiagramUITest {

    private static String started;

    /**
     * A new host per test, so removals and locks from one test do not reach the next.
     */
    private final CollabHost host = new CollabHost();

    /**
     * A separate provider, not the one start() registered.
     */
    private final CollabEditModeDecorationDescriptorProvider provider = new CollabEditModeDecorationDescriptorProvider();

    public CollabDiagramUITest() throws Exception {
    }

    @BeforeClass
    public static void startPlugin() throws Exception {
        started = new CollabHost().start();
    }

    @Test
    public void startRegistersCollabProviderAndBrokerFactory() {
        assertEquals("start: providers [CollabEditModeDecorationDescriptorProvider], broker CollabDiagramEventBroker", started);
        assertEquals("[listener, propertyTester] The connection to the collaboration server failed.", EXTENSIONS.keySet() + " " + MESSAGE);
    }

    @Test
    public void brokerHandlesOnUiThreadOnceWithCopyOrAtOnceWithoutEditingDomain() throws Exception {
        assertEquals("broker: from a worker, at once [], then [UI, UI]; from the UI thread [UI]", host.broker());
        TransactionalEditingDomain domain = new TransactionalEditingDomain() {
        };
        // The domain is then dropped and collected, and DiagramEventBroker holds its brokers in a
        // WeakHashMap. The loop stops early once the weak reference clears, or after 99 tries.
        WeakReference<Object> collected = new WeakReference<>(domain);
        DiagramEventBroker broker = DiagramEventBroker.getInstance(domain);
        List<String> seen = new ArrayList<>();
        broker.addNotificationListener(n -> seen.add(host.thread()));
        domain = null;
        for (int i = 0; i < 99 && collected.get() != null; i++) {
            System.gc();
        }
        // With no editing domain left, the event is expected to be handled at once on the worker,
        // so the list reads [worker] without a flush.
        Thread worker = new Thread(() -> broker.resourceSetChanged(new ResourceSetChangeEvent(null, null, List.of(notification(host.analysis, null)))));
        worker.start();
        worker.join();
        assertEquals("[worker]", seen.toString());
    }

    @Test
    public void decorationFollowsBrokenStateWritePermissionAndLockStatus() {
        EObject inResource = EcoreUtil.create(host.elements.get(0).eClass());
        new ResourceImpl().getContents().add(inResource);
        // A supplier with no element counts as broken; an element in a resource does not.
        assertTrue(provider.isBroken(() -> null));
        assertFalse(provider.isBroken(() -> inResource));
        String hidePrinting = "org.eclipse.sirius.diagam.ui.hidePrintingOfPermissionAuthorityDecoration";
        // Cleared right after the call so that later decorations are printable again.
        System.setProperty(hidePrinting, "true");
        assertEquals("no-write unprintable", decoration(new EditPart(host.readOnlyNode)));
        System.clearProperty(hidePrinting);
        assertEquals("decoration: committed none, detached stock, read-only no-write, preference off none, locked by me lock-by-me", host.decorations());
    }

    @Test
    public void lockRefreshTracksDecoratorsUntilTheLastIsDeactivated() {
        assertEquals("lock refresh: a release and a lock refresh [] at once, [UI, UI] later; all deactivated: tracked false, a lock refreshes []",
                host.lockRefresh());
        List<Integer> refreshed = new ArrayList<>();
        IDecorator first = () -> refreshed.add(0);
        IDecorator third = () -> refreshed.add(2);
        EditPart part = new EditPart(host.nodes.get(0));
        provider.activate(null, first, part);
        provider.activate(null, third, new EditPart(host.nodes.get(2)));
        // The refresher that activating decorators registered for the first element's authority.
        CDOLockRefresher refresher = CollabEditModeDecorationDescriptorProvider.getCdoLockRefreshers()
                .get(PermissionAuthorityRegistry.getDefault().getPermissionAuthority(host.elements.get(0)));
        // The second element has no active decorator, so only the release of the first refreshes
        // anything, as [0] expects after the flush.
        refresher.notifyIsLocked(host.elements.get(1));
        refresher.notifyIsReleased(host.elements.get(0));
        host.flush();
        assertEquals("[0]", refreshed.toString());
        provider.deactivate(first, part);
        // The third decorator is still active, so the refresher keeps tracking it.
        assertFalse(refresher.isEmpty());
        ((CDOObject) host.elements.get(0)).cdoView().close();
        // Deactivates the third decorator after the view is closed, through a new edit part whose
        // model is the element itself; the test passes if this throws nothing.
        provider.deactivate(third, new EditPart(host.elements.get(2)));
    }

    @Test
    public void testerAnswersLockEnabledAsExpected() {
        assertEquals("isLockEnabled: edit part true (expected false: false), in a read-only view false, another property false", host.tester());
    }

    @Test
    public void strategyLocksDiagramAndDescriptorForDiagramElementsOnly() {
        assertTrue(host.strategy().endsWith(": true[DDiagram, DRepresentationDescriptor] true[DDiagram, DRepresentationDescriptor] false[] false[] false[] false[] true[] true[] true[]"));
    }
}
