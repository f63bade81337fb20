/*
 * Each mask is its own power of two, so masks combine by OR: READ with EXECUTE gives 33.
 */
package com.pb.spectrum.api.security;

/**
 * The permissions a caller can ask for on a resource, each with its ACL mask.
 */
public enum ProductSecurityPermission
{
    READ(1), WRITE(2), CREATE(4), DELETE(8), ADMIN(16), EXECUTE(32);

    private final int mask;

    ProductSecurityPermission(int mask)
    {
        this.mask = mask;
    }

    public int getMask()
    {
        return mask;
    }
}
