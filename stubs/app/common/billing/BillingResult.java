// Stand-in for the in-app billing service's result (part of the billing helper stand-in).
package app.common.billing;

/**
 * A billing response code (0 is success) with its message.
 */
public class BillingResult {
	public final int response;
	public final String message;


	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}
}
