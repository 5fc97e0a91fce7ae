// Stand-in for SocialAuth's Android adapter (a sign-in service, not served on Maven Central): it
// signs in to no network. authorize completes with a Bundle whose "provider" names the provider;
// updateStatus reports 200 for a provider authorized before, and an error otherwise.
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class SocialAuthAdapter {

    public enum Provider {
        FACEBOOK, TWITTER;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    private final DialogListener dialogListener;
    private final Set<Provider> providers = new HashSet<Provider>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Provider authorized;

    public SocialAuthAdapter(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void addProvider(Provider provider, int logo) {
        providers.add(provider);
    }

    public void authorize(Context context, final Provider provider) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!providers.contains(provider)) {
                    dialogListener.onError(new SocialAuthError("Provider not added", null));
                    return;
                }
                authorized = provider;
                Bundle values = new Bundle();
                values.putString("provider", provider.toString());
                dialogListener.onComplete(values);
            }
        });
    }

    /**
     * shareAll is ignored: only the last authorized provider answers, where SocialAuth posts to
     * every authorized one.
     */
    public void updateStatus(String message, final SocialAuthListener<Integer> listener, boolean shareAll) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (authorized == null) {
                    listener.onError(new SocialAuthError("Message Not Posted", null));
                } else {
                    listener.onExecute(authorized.toString(), 200);
                }
            }
        });
    }
}
