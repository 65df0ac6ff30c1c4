/*
 * Empty abstract base class with no members or behavior.
 */
package com.cysavia.account.rso.android;

@SuppressWarnings("unused")
public abstract class SocialLoginCallbackBase
{
}
