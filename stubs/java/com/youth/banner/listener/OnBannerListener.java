// Stand-in for Banner 1.4 by youth5201314 (com.youth.banner.listener.OnBannerListener): a page was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
