/* The host's part (Eclipse, OSGi, GMF, Sirius): a model and its diagram in a CDO repository in memory, the plug-in started, each job run. */
package host;

import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.draw2d.*;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.cdo.common.security.CDOPermission;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.net4j.*;
import org.eclipse.emf.cdo.server.*;
import org.eclipse.emf.cdo.server.mem.MEMStoreUtil;
import org.eclipse.emf.cdo.server.net4j.CDONet4jServerUtil;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.*;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.transaction.*;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.gmf.runtime.diagram.ui.services.decorator.IDecorator;
import org.eclipse.gmf.runtime.notation.*;
import org.eclipse.net4j.Net4jUtil;
import org.eclipse.net4j.jvm.JVMUtil;
import org.eclipse.net4j.util.container.*;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.launch.Framework;
import org.eclipse.sirius.diagram.DiagramPackage;
import org.eclipse.sirius.diagram.ui.edit.api.part.IDiagramElementEditPart;
import org.eclipse.sirius.diagram.ui.tools.api.decoration.*;
import org.eclipse.sirius.ecore.extender.business.api.permission.*;
import org.eclipse.sirius.viewpoint.ViewpointPackage;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleActivator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import fr.brarivan.dsl.viewpoint.collab.ui.api.*;
import fr.brarivan.dsl.viewpoint.collab.ui.diagram.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal.decorators.CollabEditModeDecorationDescriptorProvider;
import fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal.lock.strategy.AllDiagramLockStrategy;

/**
 * Builds, in its constructor, a Sirius-shaped model in a CDO repository kept in memory and reached
 * over an in-process Net4j connector. Each public job method exercises one part of the collab
 * plug-in and returns a line saying what it saw; main prints these lines and the tests compare
 * them. The container, the repository and the read-only set are static, so every host in the
 * process shares them.
 */
public final class CollabHost {

    /** Read before the plug-in starts: once started, its strings come from the running Eclipse. */
    public static final String MESSAGE = Messages.CollabEditModeDecorationDescriptorProvider_serverConnectionError;

    /**
     * The dynamic class of the semantic elements. The static block puts it in the package
     * "semantic" and prepares it for CDO before any instance exists.
     */
    private static final EClass ELEMENT = EcoreFactory.eINSTANCE.createEClass();

    /**
     * CDO IDs that the repository's permission manager proxy reports as READ. Any other revision
     * it is asked about gets WRITE, and a call whose first argument is not a revision gets false.
     * The set is shared by every host and only grows.
     */
    private static final Set<CDOID> READ_ONLY = new HashSet<>();

    /**
     * The single Net4j container of the process: it holds the repository "repo" and the JVM
     * acceptor "default", which openSession connects to.
     */
    private static final IManagedContainer CONTAINER = ContainerUtil.createContainer();

    /**
     * SWT creates the default display on the thread that first asks for it, so the thread building
     * the first host becomes the UI thread that thread() and flush() refer to.
     */
    public final Display display = Display.getDefault();

    /** Three committed semantic elements; the nodes of their diagram elements. */
    public final List<EObject> elements = new ArrayList<>();

    /**
     * Node i holds a new diagram element whose target is elements.get(i).
     */
    public final List<Node> nodes = new ArrayList<>();

    public final EObject analysis;

    /**
     * A diagram element in a second diagram, added after the commit, so it stays new and
     * uncommitted in the constructor's transaction.
     */
    public final EObject newDiagramElement;

    /** The third node, loaded by another session, which may only read its element. */
    public final Node readOnlyNode;

    /**
     * Maps the tag name of each plugin.xml element that has a class attribute to an instance of
     * that class. start() fills it, and a later tag with the same name replaces an earlier one.
     */
    public static final Map<String, Object> EXTENSIONS = new HashMap<>();

    static {
        CDOUtil.setLegacyModeDefault(true);
        EPackage semantic = EcoreFactory.eINSTANCE.createEPackage();
        semantic.setName("semantic");
        semantic.setNsURI("http://semantic");
        ELEMENT.setName("Element");
        semantic.getEClassifiers().add(ELEMENT);
        CDOUtil.prepareDynamicEPackage(semantic);
        Net4jUtil.prepareContainer(CONTAINER);
        JVMUtil.prepareContainer(CONTAINER);
        CDONet4jServerUtil.prepareContainer(CONTAINER);
        CONTAINER.activate();
        IRepository repository = CDOServerUtil.createRepository("repo", MEMStoreUtil.createMEMStore(), new HashMap<>());
        CDOServerUtil.addRepository(CONTAINER, repository);
        // As a server's security would: the revisions a session loads carry this permission.
        ((InternalRepository) repository).getSessionManager().setPermissionManager((IPermissionManager) Proxy.newProxyInstance(CollabHost.class.getClassLoader(),
                new Class<?>[] {IPermissionManager.class}, (manager, method, args) -> !(args[0] instanceof CDORevision revision) ? false
                        : READ_ONLY.contains(revision.getID()) ? CDOPermission.READ : CDOPermission.WRITE));
        // Creates the acceptor named "default". Every connector from openSession reaches the
        // repository through it, so it must exist before the first session.
        JVMUtil.getAcceptor(CONTAINER, "default");
    }

    /**
     * Creates DAnalysis, one DView and a diagram under a representation descriptor, then three
     * elements with their nodes, and commits them. Only after that does it add the uncommitted
     * diagram, mark the third element read-only and open a second session on the third node.
     */
    public CollabHost() throws Exception {
        CDOTransaction transaction = openSession().openTransaction();
        // All hosts create resources in one shared repository, so the time suffix keeps each
        // host's path apart.
        CDOResource resource = transaction.createResource("/model" + System.nanoTime());
        analysis = create(ViewpointPackage.DANALYSIS, resource.getContents());
        EObject view = create(ViewpointPackage.DVIEW, analysis.eGet(ViewpointPackage.DANALYSIS__OWNED_VIEWS));
        EObject diagram = newDiagram(view);
        for (int i = 0; i < 3; i++) {
            elements.add(create(ELEMENT, resource.getContents()));
            nodes.add(NotationFactory.eINSTANCE.createNode());
            nodes.get(i).setElement(create(DiagramPackage.DDIAGRAM_ELEMENT, diagram.eGet(DiagramPackage.DDIAGRAM__OWNED_DIAGRAM_ELEMENTS)));
            nodes.get(i).getElement().eSet(ViewpointPackage.DREPRESENTATION_ELEMENT__TARGET, elements.get(i));
            // Nodes are roots of the resource, so its contents become the analysis followed by
            // pairs: e0, n0, e1, n1, e2, n2.
            resource.getContents().add(nodes.get(i));
        }
        transaction.commit();
        newDiagramElement = create(DiagramPackage.DDIAGRAM_ELEMENT, newDiagram(view).eGet(DiagramPackage.DDIAGRAM__OWNED_DIAGRAM_ELEMENTS));
        // The ID is permanent only after the commit. It is added before the second session opens,
        // so that session loads the third element with READ permission.
        READ_ONLY.add(CDOUtil.getCDOObject(elements.get(2)).cdoID());
        readOnlyNode = openSession().openTransaction().getObject(nodes.get(2));
    }

    /**
     * Each call opens a new session to "repo" over the JVM connector; nothing here closes it.
     */
    public static CDONet4jSession openSession() {
        CDONet4jSessionConfiguration configuration = CDONet4jUtil.createNet4jSessionConfiguration();
        configuration.setConnector(JVMUtil.getConnector(CONTAINER, "default"));
        configuration.setRepositoryName("repo");
        return configuration.openNet4jSession();
    }

    private static EObject newDiagram(EObject view) {
        EObject descriptor = create(ViewpointPackage.DREPRESENTATION_DESCRIPTOR, view.eGet(ViewpointPackage.DVIEW__OWNED_REPRESENTATION_DESCRIPTORS));
        EObject diagram = DiagramPackage.eINSTANCE.getEFactoryInstance().create(DiagramPackage.DDIAGRAM);
        descriptor.eSet(ViewpointPackage.DREPRESENTATION_DESCRIPTOR__REPRESENTATION, diagram);
        return diagram;
    }

    /**
     * Creates an instance of eClass through its package's factory and adds it to contents, so the
     * object is contained from the start. contents must be a List of EObject, such as a resource's
     * contents or a many-valued containment read with eGet.
     */
    @SuppressWarnings("unchecked")
    private static EObject create(EClass eClass, Object contents) {
        EObject object = eClass.getEPackage().getEFactoryInstance().create(eClass);
        ((List<EObject>) contents).add(object);
        return object;
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /**
     * A SET notification from notifier with null old and new values. The feature may be null, and
     * the strategy job passes null for every notifier but one.
     */
    public static Notification notification(EObject notifier, EStructuralFeature feature) {
        return new ENotificationImpl((InternalEObject) notifier, Notification.SET, feature, null, null);
    }

    /**
     * Runs pending UI events and asyncExec runnables until none is left, because readAndDispatch
     * returns false when it handled nothing. It must be called on the display's thread.
     */
    public void flush() {
        while (display.readAndDispatch()) {
            // runs one
        }
    }

    public String thread() {
        return Thread.currentThread() == display.getThread() ? "UI" : "worker";
    }

    /** The host's edit part of a semantic element, or of a node (its diagram element's target). */
    public static class EditPart extends AbstractGraphicalEditPart implements IDiagramElementEditPart {

        public EditPart(EObject model) {
            setModel(model);
        }

        @Override
        public EObject resolveTargetSemanticElement() {
            // A Node gives the target of its diagram element; any other model is taken as the
            // semantic element itself.
            return getModel() instanceof Node node ? (EObject) node.getElement().eGet(ViewpointPackage.DREPRESENTATION_ELEMENT__TARGET) : (EObject) getModel();
        }

        @Override
        protected IFigure createFigure() {
            return new Figure();
        }

        @Override
        protected void createEditPolicies() {
            // none
        }
    }

    /**
     * Asks each registered provider in turn and describes the first descriptor of the first
     * provider that gives one. The result is "no-write" or "lock-by-me" when the image is the very
     * instance the activator caches for that key, and "stock" for any other image. " unprintable"
     * is added when the descriptor is not printable, and "none" is returned when no provider gives
     * a descriptor.
     */
    public static String decoration(IDiagramElementEditPart part) {
        for (SiriusDecorationDescriptorProvider provider : SiriusDecorationProviderRegistry.INSTANCE.getDecorationDescriptorProviders()) {
            for (DecorationDescriptor descriptor : provider.provides(part) ? provider.getDecorationDescriptors(part) : List.<DecorationDescriptor> of()) {
                Object image = descriptor.getDecorationAsImage();
                return (image == CDOSiriusUIActivator.getDefault().getImage(IImageKeys.PERMISSION_NO_WRITE_IMAGE_DESCRIPTOR) ? "no-write"
                        : image == CDOSiriusUIActivator.getDefault().getImage(IImageKeys.LOCK_BY_ME_IMAGE_DESCRIPTOR) ? "lock-by-me" : "stock") + (descriptor.isPrintable() ? "" : " unprintable");
            }
        }
        return "none";
    }

    /** The plug-in started as OSGi and the extension registry would. */
    public String start() throws Exception {
        Framework framework = new EquinoxFactory().newFramework(Map.of("org.osgi.framework.storage", Files.createTempDirectory("osgi").toString()));
        framework.start();
        // The activator class is read from the manifest in the working directory, then
        // instantiated and started with the framework's bundle context.
        String activator = new Manifest(new FileInputStream("META-INF/MANIFEST.MF")).getMainAttributes().getValue("Bundle-Activator");
        ((BundleActivator) newInstance(activator)).start(framework.getBundleContext());
        new CDOSiriusUIActivator().start(framework.getBundleContext());
        NodeList tags = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml")).getElementsByTagName("*");
        for (int i = 0; i < tags.getLength(); i++) {
            // DOM returns an empty string for a missing attribute, so only elements with a class
            // attribute are instantiated.
            String className = ((Element) tags.item(i)).getAttribute("class");
            if (!className.isEmpty()) {
                EXTENSIONS.put(tags.item(i).getNodeName(), newInstance(className));
            }
        }
        // Reports the simple names of the registered decoration providers and the class of the
        // broker made for a fresh editing domain, which shows which broker factory is registered.
        return "start: providers " + SiriusDecorationProviderRegistry.INSTANCE.getDecorationDescriptorProviders().stream().map(p -> p.getClass().getSimpleName()).toList()
                + ", broker " + DiagramEventBroker.getInstance(new TransactionalEditingDomain() {
                }).getClass().getSimpleName();
    }

    /**
     * Sends two notifications from a worker and clears their list once the worker returns. The
     * listener records the thread of each delivery, so the line shows whether delivery came at
     * once or after flush(), and whether the broker kept its own copy of the list. A last event
     * sent from the calling thread is reported alone through subList(2, ...).
     */
    public String broker() throws Exception {
        TransactionalEditingDomain domain = new TransactionalEditingDomain() {
        };
        DiagramEventBroker broker = DiagramEventBroker.getInstance(domain);
        List<String> seen = new ArrayList<>();
        broker.addNotificationListener(n -> seen.add(thread()));
        List<Notification> notifications = new ArrayList<>(List.of(notification(analysis, null), notification(analysis, null)));
        Thread worker = new Thread(() -> broker.resourceSetChanged(new ResourceSetChangeEvent(domain, null, notifications)));
        worker.start();
        worker.join();
        notifications.clear();
        String line = "broker: from a worker, at once " + seen;
        flush();
        line += ", then " + seen;
        broker.resourceSetChanged(new ResourceSetChangeEvent(domain, null, List.of(notification(analysis, null))));
        return line + "; from the UI thread " + seen.subList(2, seen.size());
    }

    /**
     * The edit parts are built before the second element is removed from its resource, which
     * leaves the second node's target detached. The preference is off for one call only. The lock
     * on the first element is sent after committed and read-only are computed, so detached and
     * locked by me are both evaluated after it.
     */
    public String decorations() {
        EditPart first = new EditPart(nodes.get(0));
        EditPart detached = new EditPart(nodes.get(1));
        elements.get(1).eResource().getContents().remove(elements.get(1));
        String readOnly = decoration(new EditPart(readOnlyNode));
        System.setProperty(CDOSiriusUIActivator.DISPLAY_WRITE_PERMISSION_DECORATOR, "false");
        String off = decoration(new EditPart(readOnlyNode));
        System.clearProperty(CDOSiriusUIActivator.DISPLAY_WRITE_PERMISSION_DECORATOR);
        String committed = decoration(first);
        PermissionAuthorityRegistry.getDefault().getPermissionAuthority(elements.get(0)).notifyLock(List.of(elements.get(0)));
        return "decoration: committed " + committed + ", detached " + decoration(detached) + ", read-only " + readOnly + ", preference off " + off
                + ", locked by me " + decoration(first);
    }

    /**
     * Activates one decorator for the edit parts of the first and third nodes, then releases the
     * first element and locks the third; the line shows which refreshes ran at once and which ran
     * after flush(). After all parts are deactivated, it reports whether the authority still has a
     * refresher, and through subList(2, ...) lists only the refreshes that one more lock adds.
     */
    public String lockRefresh() {
        CollabEditModeDecorationDescriptorProvider provider = new CollabEditModeDecorationDescriptorProvider();
        IPermissionAuthority authority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(elements.get(0));
        List<String> seen = new ArrayList<>();
        IDecorator decorator = () -> seen.add(thread());
        List<EditPart> parts = List.of(new EditPart(nodes.get(0)), new EditPart(nodes.get(2)));
        parts.forEach(part -> provider.activate(null, decorator, part));
        authority.notifyUnlock(List.of(elements.get(0)));
        authority.notifyLock(List.of(elements.get(2)));
        String line = "lock refresh: a release and a lock refresh " + seen + " at once, ";
        flush();
        line += seen + " later; all deactivated: tracked ";
        parts.forEach(part -> provider.deactivate(decorator, part));
        authority.notifyLock(List.of(elements.get(2)));
        flush();
        return line + CollabEditModeDecorationDescriptorProvider.getCdoLockRefreshers().containsKey(authority) + ", a lock refreshes " + seen.subList(2, seen.size());
    }

    /**
     * Uses the tester instance that start() made, so start() must run first. It is called with an
     * edit part and no expected value, with expected false, with the first element loaded in a
     * read-only view of a new session, and with a different property name.
     */
    public String tester() {
        PropertyTester tester = (PropertyTester) EXTENSIONS.get("propertyTester");
        return "isLockEnabled: edit part " + tester.test(new EditPart(nodes.get(0)), "isLockEnabled", null, null) + " (expected false: " + tester.test(elements.get(0), "isLockEnabled", null, false)
                + "), in a read-only view " + tester.test(openSession().openView().getObject(elements.get(0)), "isLockEnabled", null, null) + ", another property "
                + tester.test(elements.get(0), "isLocked", null, null);
    }

    public String strategy() {
        AllDiagramLockStrategy strategy = new AllDiagramLockStrategy();
        StringBuilder line = new StringBuilder("strategy (relevant, to lock) of a diagram element, node, DAnalysis, DView, descriptor, DDiagram, transient feature, NEW diagram, no diagram:");
        EObject view = analysis.eContents().get(0);
        for (EObject notifier : List.of(nodes.get(0).getElement(), nodes.get(0), analysis, view, view.eContents().get(0), nodes.get(0).getElement().eContainer(), nodes.get(1),
                newDiagramElement, DiagramPackage.eINSTANCE.getEFactoryInstance().create(DiagramPackage.DDIAGRAM_ELEMENT))) {
            // Only the second node gets a feature, the transient children of a notation view;
            // every other notification has none.
            Notification n = notification(notifier, notifier == nodes.get(1) ? NotationPackage.Literals.VIEW__TRANSIENT_CHILDREN : null);
            line.append(" ").append(strategy.isRelevantNotification(n)).append(strategy.getElementsToLock(n).stream().map(o -> o.eClass().getName()).sorted().toList());
        }
        return line.toString();
    }

    public static void main(String[] args) throws Exception {
        CollabHost host = new CollabHost();
        // The jobs run in this order on one host: start() registers what the later jobs look up,
        // and decorations() leaves the first element locked and the second removed from its
        // resource for the jobs after it.
        List.of(host.start(), host.broker(), host.decorations(), host.lockRefresh(), host.tester(), host.strategy()).forEach(System.out::println);
        System.out.println("Messages: " + MESSAGE + "; session manager listener " + EXTENSIONS.get("listener").getClass().getSimpleName());
        System.exit(0);
    }
}
