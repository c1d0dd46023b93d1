/* Stand-in for Sirius (not served). */
package org.eclipse.sirius.ext.base;

import java.lang.annotation.*;
import java.lang.reflect.Field;

import org.eclipse.emf.common.util.ResourceLocator;

public final class I18N {

    @Retention(RetentionPolicy.RUNTIME)
    public @interface TranslatableMessage {
    }

    public static void initializeMessages(Class<?> messagesClass, ResourceLocator locator) {
        for (Field field : messagesClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(TranslatableMessage.class)) {
                try {
                    field.set(null, locator.getString(field.getName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
