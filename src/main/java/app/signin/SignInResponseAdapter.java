package app.signin;

import com.google.android.gms.signin.internal.c_2;

/**
 * This class declares no members, so all its behavior comes from c_2.
 */
public class SignInResponseAdapter  extends c_2    {
}
