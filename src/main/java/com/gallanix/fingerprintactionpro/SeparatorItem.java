package com.gallanix.fingerprintactionpro;

/**
 * Divider line between rows; the adapter inflates separator for it.
 */
public class SeparatorItem {
}
