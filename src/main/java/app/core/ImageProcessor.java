package app.core;

/**
 * Marker type of the filter kernels the activity hands out.
 */
public interface ImageProcessor {
}
