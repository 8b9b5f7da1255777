// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here: the
// loader behind TTAdNative. Each request is answered on the main thread with plain local ads: a
// feed ad with a title and no images, a blank banner view, a reward video that "plays" at once and
// grants its reward, and a blank splash that ends after a few seconds.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PlainAdNative implements TTAdNative {

    private static final int ERROR_NOT_INITIALISED = 4000;
    private static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    private static final long SPLASH_DURATION = 3000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    PlainAdNative(Context context) {
        this.context = context;
    }

    private boolean checkInit(final ErrorSink sink) {
        if (TTAdSdk.isInitialised()) {
            return true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                sink.onError(ERROR_NOT_INITIALISED, "TTAdSdk.init has not been called");
            }
        });
        return false;
    }

    private interface ErrorSink {
        void onError(int code, String message);
    }

    @Override
    public void loadFeedAd(AdSlot adSlot, final FeedAdListener listener) {
        if (!checkInit(new ErrorSink() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        })) {
            return;
        }
        final List<TTFeedAd> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, adSlot.adCount); i++) {
            ads.add(new PlainFeedAd(i + 1));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFeedAdLoad(ads);
            }
        });
    }

    @Override
    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        if (!checkInit(new ErrorSink() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        })) {
            return;
        }
        final List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, adSlot.adCount); i++) {
            ads.add(new PlainExpressAd(adSlot.expressWidth, adSlot.expressHeight));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    @Override
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        if (!checkInit(new ErrorSink() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        })) {
            return;
        }
        final PlainRewardVideoAd ad = new PlainRewardVideoAd(adSlot.rewardAmount, adSlot.rewardName);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
            }
        });
    }

    /**
     * The answer comes at once, so the timeout never passes.
     */
    @Override
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        if (!checkInit(new ErrorSink() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        })) {
            return;
        }
        final PlainSplashAd ad = new PlainSplashAd();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(ad);
            }
        });
    }

    /**
     * Runs action on the main thread once view is attached to a window, or at once if it is.
     */
    private void whenShown(final View view, final Runnable action) {
        if (view.isAttachedToWindow()) {
            handler.post(action);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                handler.post(action);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private View blankView(int heightPx) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        return view;
    }

    private class PlainFeedAd implements TTFeedAd {

        private final int number;

        PlainFeedAd(int number) {
            this.number = number;
        }

        @Override
        public int getImageMode() {
            return TTAdConstant.IMAGE_MODE_LARGE_IMG;
        }

        /**
         * The ad reports the large-image mode, yet its image list is always empty, whereas a real
         * large-image ad comes with its image.
         */
        @Override
        public List<TTImage> getImageList() {
            return Collections.emptyList();
        }

        @Override
        public TTImage getIcon() {
            return new TTImage(0, 0, "");
        }

        @Override
        public String getTitle() {
            return "Sample ad " + number;
        }

        @Override
        public String getDescription() {
            return "A plain ad from the local ad stand-in.";
        }

        @Override
        public int getInteractionType() {
            return INTERACTION_TYPE_LANDING_PAGE;
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, View clickView, final AdInteractionListener listener) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, PlainFeedAd.this);
                }
            });
            whenShown(container, new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow(PlainFeedAd.this);
                }
            });
        }
    }

    private class PlainExpressAd implements TTNativeExpressAd {

        private final float widthDp;
        private final float heightDp;
        private ExpressAdInteractionListener listener;
        private int slideIntervalTime;

        PlainExpressAd(float widthDp, float heightDp) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
        }

        /**
         * The interval is only stored, so a banner here never rotates to another ad, as the real
         * SDK's banner does once an interval is set.
         */
        @Override
        public void setSlideIntervalTime(int intervalTime) {
            slideIntervalTime = intervalTime;
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        /**
         * Rendering never fails in this stub, so onRenderFail is never called, while the real SDK
         * reports render failures through it.
         */
        @Override
        public void render() {
            float density = context.getResources().getDisplayMetrics().density;
            final View view = heightDp > 0 ? blankView((int) (heightDp * density))
                    : blankView(ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(v, INTERACTION_TYPE_LANDING_PAGE);
                    }
                }
            });
            whenShown(view, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow(view, INTERACTION_TYPE_LANDING_PAGE);
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRenderSuccess(view, widthDp, heightDp);
                    }
                }
            });
        }
    }

    private class PlainRewardVideoAd implements TTRewardVideoAd {

        private final int rewardAmount;
        private final String rewardName;
        private RewardAdInteractionListener listener;
        private boolean showDownLoadBar;

        PlainRewardVideoAd(int rewardAmount, String rewardName) {
            this.rewardAmount = rewardAmount;
            this.rewardName = rewardName;
        }

        /**
         * Stored but without effect in this stub, as no video screen is opened to show a download
         * bar on.
         */
        @Override
        public void setShowDownLoadBar(boolean show) {
            showDownLoadBar = show;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        /**
         * There is no video: it is shown, completed, rewarded and closed straight away.
         */
        @Override
        public void showRewardVideoAd(Activity activity) {
            // The activity is ignored and no player screen opens, unlike the real SDK, which shows
            // the video in a screen of its own started from that activity.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    listener.onAdShow();
                    listener.onVideoComplete();
                    listener.onRewardVerify(true, rewardAmount, rewardName, 0, "");
                    listener.onAdClose();
                }
            });
        }
    }

    private class PlainSplashAd implements TTSplashAd {

        /**
         * The splash view is blank and has no skip button, so onAdSkip never comes, unlike the
         * real SDK's splash, which the user can skip.
         */
        private final View view = blankView(ViewGroup.LayoutParams.MATCH_PARENT);
        private AdInteractionListener listener;

        private final Runnable timeOver = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        };

        PlainSplashAd() {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(v, INTERACTION_TYPE_LANDING_PAGE);
                    }
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdShow(view, INTERACTION_TYPE_LANDING_PAGE);
                            }
                            handler.removeCallbacks(timeOver);
                            handler.postDelayed(timeOver, SPLASH_DURATION);
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(timeOver);
                }
            });
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }
    }
}
