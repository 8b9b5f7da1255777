// Stand-in for Banner (com.ms.banner): makes one BannerViewHolder per banner page.
package com.ms.banner.holder;

@SuppressWarnings("rawtypes")
public interface HolderCreator<VH extends BannerViewHolder> {

    BannerViewHolder createViewHolder();
}
