/*
 * Stand-in for the Play Store's install-referrer service, which is not here: a binder of the
 * installreferrer library's service interface that answers the referrer it was made with. Tests and
 * the example register it with Robolectric's package manager.
 */
package standin;

import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class InstallReferrerService extends IGetInstallReferrerService.Stub {
    private final String referrer;

    public InstallReferrerService(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public Bundle getInstallReferrer(Bundle request) {
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrer);
        return answer;
    }
}
