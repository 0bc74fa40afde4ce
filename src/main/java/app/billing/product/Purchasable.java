/*
 * An item with a lifecycle host that reports whether it is purchased.
 */
package app.billing.product;

import app.core.LifecycleHost;

public interface Purchasable extends LifecycleHost
{
	boolean isPurchased();
}
