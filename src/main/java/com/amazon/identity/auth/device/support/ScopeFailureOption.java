/*
 * Defines the single option FAIL_ON_INSUFFICIENT_SCOPE, exposing its fixed dotted string through
 * the public val field.
 */
package com.amazon.identity.auth.device.support;

public enum ScopeFailureOption
{
    FAIL_ON_INSUFFICIENT_SCOPE("com.amazon.identity.auth.device.authorization.failOnInsufficientScope");
    
    public final String val;
    
    private ScopeFailureOption(final String val) {
        this.val = val;
    }
}
