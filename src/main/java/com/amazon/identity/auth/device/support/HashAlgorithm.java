/*
 * Maps each hash choice to the algorithm name string that getAlgorithmName returns, given once at
 * construction.
 */
package com.amazon.identity.auth.device.support;

public enum HashAlgorithm {
    MD5("MD5"),
    SHA_256("SHA-256");

    private String algorithmName;

    private HashAlgorithm(final String algorithmName) {
        this.algorithmName = algorithmName;
    }

    public String getAlgorithmName() {
        return this.algorithmName;
    }
}
