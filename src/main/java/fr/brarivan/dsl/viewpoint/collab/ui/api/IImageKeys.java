package fr.brarivan.dsl.viewpoint.collab.ui.api;

/**
 * Keys of the collab images: their paths in the bundle.
 */
public interface IImageKeys {

    /** Decoration of an element that the user may not write. */
    String PERMISSION_NO_WRITE_IMAGE_DESCRIPTOR = "icons/permission_no_write.png"; //$NON-NLS-1$

    /** Decoration of an element locked by the user. */
    String LOCK_BY_ME_IMAGE_DESCRIPTOR = "icons/lock_by_me.png"; //$NON-NLS-1$
}
