package fr.brarivan.dsl.viewpoint.collab.ui.api;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Activator of the collab UI bundle: its images and its preferences.
 */
public class CDOSiriusUIActivator extends AbstractUIPlugin {

    /** System property of the display-write-permission preference, on unless set to false. */
    public static final String DISPLAY_WRITE_PERMISSION_DECORATOR = "fr.brarivan.dsl.viewpoint.collab.ui.displayWritePermissionDecorator"; //$NON-NLS-1$

    /**
     * Set by the constructor; the last instance built wins, and it is null before any is built.
     */
    private static CDOSiriusUIActivator plugin;

    private final Map<String, Image> images = new HashMap<>();

    private final DynamicPreferences dynamicPreferences = new DynamicPreferences();

    public CDOSiriusUIActivator() {
        plugin = this;
    }

    public static CDOSiriusUIActivator getDefault() {
        return plugin;
    }

    /** Returns the image at the path {@code key} (an {@link IImageKeys}) of the bundle, loaded once. */
    public synchronized Image getImage(String key) {
        // One Image per key, never disposed here, so the same key always returns the same
        // instance; a running workbench is required.
        return images.computeIfAbsent(key, path -> new Image(PlatformUI.getWorkbench().getDisplay(), CDOSiriusUIActivator.class.getResourceAsStream("/" + path))); //$NON-NLS-1$
    }

    public DynamicPreferences getDynamicPreferences() {
        return dynamicPreferences;
    }

    /**
     * Preferences read again at every call, so a change applies at once.
     */
    public static class DynamicPreferences {

        public boolean isDisplayWritePermissionDecorator() {
            // Absent means true; any value other than true, in any letter case, turns it off.
            return Boolean.parseBoolean(System.getProperty(DISPLAY_WRITE_PERMISSION_DECORATOR, "true")); //$NON-NLS-1$
        }
    }
}
