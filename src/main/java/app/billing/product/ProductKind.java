/*
 * Lists three kinds of product: one-off, consumable and subscription.
 */
package app.billing.product;

public enum ProductKind
{
	ONE_OFF,
	CONSUMABLE,
	SUBSCRIPTION
}
