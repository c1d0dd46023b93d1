/* Stand-in for GMF (not served). */
package org.eclipse.gmf.runtime.diagram.core.listener;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.*;

public class DiagramEventBroker {

    public interface DiagramEventBrokerFactory {
        DiagramEventBroker createDiagramEventBroker(TransactionalEditingDomain editingDomain);
    }

    private static DiagramEventBrokerFactory factory = DiagramEventBroker::new;

    private static final Map<TransactionalEditingDomain, DiagramEventBroker> INSTANCES = new WeakHashMap<>();

    private final List<Consumer<Notification>> listeners = new CopyOnWriteArrayList<>();

    protected DiagramEventBroker(TransactionalEditingDomain editingDomain) {
    }

    public static void registerDiagramEventBrokerFactory(DiagramEventBrokerFactory brokerFactory) {
        factory = brokerFactory;
    }

    public static synchronized DiagramEventBroker getInstance(TransactionalEditingDomain editingDomain) {
        return INSTANCES.computeIfAbsent(editingDomain, factory::createDiagramEventBroker);
    }

    public void addNotificationListener(Consumer<Notification> listener) {
        listeners.add(listener);
    }

    /**
     * Every listener gets every notification here, unlike GMF, where each listener is registered
     * for one target object.
     */
    public void resourceSetChanged(ResourceSetChangeEvent event) {
        for (Notification notification : event.getNotifications()) {
            listeners.forEach(listener -> listener.accept(notification));
        }
    }
}
