package app.signin;

import com.google.android.gms.signin.internal.zac;

/**
 * This class declares no members, so all its behavior comes from zac.
 */
public class SignInResponseAdapter  extends zac    {
}
