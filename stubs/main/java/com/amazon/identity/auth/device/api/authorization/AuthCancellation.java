// Stand-in for Login with Amazon's cancellation (com.amazon.identity.auth.device.api.authorization.AuthCancellation).
package com.amazon.identity.auth.device.api.authorization;

public final class AuthCancellation {
}
