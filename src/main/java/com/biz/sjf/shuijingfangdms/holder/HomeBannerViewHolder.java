/*
 * Builds the home page banner block from a list of image addresses. The holder either runs an
 * auto-playing carousel over the list or, when there is nothing to show, hides the carousel and
 * shows a single static image view in its place. Each carousel page is drawn through the inner
 * loader, which hands the work to GlideImageLoader.
 */
package com.biz.sjf.shuijingfangdms.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.app.GlideImageLoader;
import com.biz.sjf.shuijingfangdms.base.BaseHolder;
import com.biz.util.Lists;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

public class HomeBannerViewHolder extends BaseHolder {
    public HomeBannerViewHolder(View view, List<String> imgList) {
        super(view);
        Banner banner = view.findViewById(R.id.banner);
        // Lists.isNotEmpty picks the mode: a two-item list, for example, starts a carousel that
        // advances every 5000 ms, while a rejected list falls to the static-image branch.
        if(Lists.isNotEmpty(imgList)){
            view.findViewById(R.id.img).setVisibility(View.GONE);
            banner.setBannerStyle(1)//设置指示器样式
                    .setBannerAnimation(Transformer.DepthPage)//设置图片轮播切换效果
                    .setImageLoader(new BannerImageLoader())//设置自定义加载器
                    .setImages(imgList)//设置图片集合
                    .isAutoPlay(true)//设置自动轮播
                    .setDelayTime(5000)//设置自动轮播间隔时间
                    .setIndicatorGravity(6)//设置指示器位置
                    .start();//开始调用
        }else {
            banner.setVisibility(View.GONE);
            view.findViewById(R.id.img).setVisibility(View.VISIBLE);
        }
    }

    public static HomeBannerViewHolder createBannerViewHolder(Context context, List<String> imgList) {
        // With a null root the inflated view is not attached and its XML layout parameters are not
        // applied, so the caller must add the holder's view to a container.
        View view = View.inflate(context, R.layout.home_banner_item,null);
        return new HomeBannerViewHolder(view,imgList);

    }

    public class BannerImageLoader extends ImageLoader{
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Delegates each page to GlideImageLoader, passing the home banner mipmap resource as
            // its fourth argument.
            new GlideImageLoader().displayImage(context, path, imageView, R.mipmap.home_banner_hine);
        }
    }
}
