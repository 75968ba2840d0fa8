/*
 * Runs a subclass-defined operation against a bound remote service and retries the bind several
 * times. execute asks the connector for a service, hands it to performWithService, and unbinds
 * after each attempt, whether it succeeds or fails. Subclasses supply only performWithService.
 */
package com.amazon.identity.auth.device.support;

import android.content.Context;
import android.os.RemoteException;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.service.RemoteService;
import com.amazon.identity.auth.device.service.RemoteServiceConnector;
import com.amazon.identity.auth.map.device.utils.MAPLog;

public abstract class RemoteServiceTask<Result>
{
    private static final String TAG;
    
    static {
        TAG = "com.amazon.identity.auth.device.o.g";
    }
    
    @SuppressWarnings("unchecked")
    public final Result execute(final Context context, final RemoteServiceConnector remoteServiceConnector) throws AuthError {
        Object performWithService = null;
        RemoteException ex = null;
        // four attempts; the last one is flagged to the connector
        for (int n = 0; n <= 3; n++) {
            // Only the final attempt, when n is 3, passes true to the connector.
            final boolean lastAttempt = n == 3;
            try {
                final RemoteService remoteAndroidService = remoteServiceConnector.getRemoteAndroidService(context, lastAttempt);
                if (remoteAndroidService != null) {
                    performWithService = this.performWithService(context, remoteAndroidService);
                    // Unbinds before returning so a successful call does not leave the connection
                    // held.
                    RemoteServiceConnector.unbind(context);
                    return (Result) performWithService;
                }
            }
            catch (RemoteException ex2) {
                // Keeps only the most recent RemoteException so it can be wrapped if all attempts
                // fail.
                ex = ex2;
                MAPLog.e(RemoteServiceTask.TAG, "RemoteException", ex);
                RemoteServiceConnector.unbind(context);
            }
            catch (AuthError authError) {
                RemoteServiceConnector.unbind(context);
                throw authError;
            }
        }
        // Reached only when no attempt succeeded. If any attempt threw, it fails with
        // ERROR_THREAD. If every attempt got a null service, it returns null.
        if (performWithService == null && ex != null) {
            throw new AuthError("Service Failure", ex, AuthError.ErrorCategory.ERROR_THREAD);
        }
        return (Result) performWithService;
    }
    
    protected abstract Result performWithService(final Context p0, final RemoteService p1) throws RemoteException, AuthError;
}
