// Stand-in for the connection to the in-app billing service (part of the billing helper
// stand-in): no billing calls are made through the bound service.
package app.common.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the billing service: a connection completes the helper's setup, a failed or empty
 * binding reports a failed setup.
 */
public class BillingServiceConnection implements ServiceConnection {
	public final BillingHelper helper;
	public final BillingHelper.SetupListener listener;


	public BillingServiceConnection(BillingHelper helper, BillingHelper.SetupListener listener) {
		this.helper = helper;
		this.listener = listener;
	}


	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		helper.setupDone = true;
		listener.onSetupFinished(new BillingResult(0, BillingHelper.describeResponse(0)));
	}


	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The stand-in holds nothing from the service.
	}


	@Override
	public void onBindingDied(ComponentName name) {
		listener.onSetupFinished(new BillingResult(3, BillingHelper.describeResponse(3)));
	}


	@Override
	public void onNullBinding(ComponentName name) {
		listener.onSetupFinished(new BillingResult(3, BillingHelper.describeResponse(3)));
	}
}
