package c.d;

import com.facebook.FacebookException;

/** Stand-in for the Facebook SDK's result callback (obfuscated c.d.h). */
public interface h<R> {
    void onSuccess(R result);

    void onCancel();

    void onError(FacebookException error);
}
