// Stand-in for ConvenientBanner's page holder factory (library not served here).
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator {
    Holder createHolder();
}
