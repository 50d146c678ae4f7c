/*
 * Sets up a wallpaper home screen: it styles the top bar, wires click handlers on the settings
 * icon, five category tiles and a filing-record link, and loads a banner. initViews writes the
 * "is_wall" flag to SettingsStore as true, and onResume reads and clears it, so a banner load
 * happens only on the first onResume after each initViews run. Every click passes through
 * ClickHelper and then runAfterAd before it navigates with Router or WebPageLauncher. The five
 * tile handlers differ only in the view id and the "wallpaper_type" label sent to
 * WallpaperListActivity.
 */
package com.app.wallpaper.home

import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fh.wallpaper.moe.R
import com.app.wallpaper.setting.SettingActivity
import com.evrevio.xzfsdf.wosods.BaseFragment
import common.core.utils.SettingsStore
import common.core.utils.ClickHelper
import common.core.utils.TopBarStyler
import core.ad.common.runAfterAd
import core.ad.common.BannerAdLoader
import common.web.ui.launcher.WebPageLauncher
import navigation.core.launch.internal.Router

/**
 * Home tab with a settings button, five category tiles that open WallpaperListActivity, and an
 * underlined filing-record link. Every click runs its action inside the block passed to runAfterAd.
 */
class WallpaperHomeFragment : BaseFragment() {

    /**
     * Names the layout whose views initViews and onResume look up through requireView().
     */
    override fun getLayoutId() = R.layout.fragment_wallpaper_home

    override fun lazyLoad() {
    }

    /**
     * requireActivity() and requireView() throw IllegalStateException if the fragment has no host
     * or no view yet, so this must run while the view exists.
     */
    override fun initViews() {
        // onResume reads this flag before it places the banner in fy_home.
        SettingsStore.put("is_wall", true)
        // The top bar is styled before any handlers are attached, and setStatusBarDark receives
        // true.
        TopBarStyler.fitTitleBar(requireActivity(),requireView().findViewById<RelativeLayout>(R.id.rl_wallpaper_top))
        TopBarStyler.setStatusBarDark(requireActivity(),true)
        // The settings icon opens SettingActivity, and the call passes no extras.
        ClickHelper.setOnClick(
            requireView().findViewById<ImageView>(R.id.iv_wallpaper_setting),
            object : ClickHelper.OnClickCallback{
                override fun onClick() {
                    // Navigation sits inside the block, so it runs only when runAfterAd invokes it.
                    requireActivity().runAfterAd {
                        Router.start(requireActivity(), SettingActivity::class.java)
                    }

                }
            }
        )
        ClickHelper.setOnClick(
            requireView().findViewById<ImageView>(R.id.iv_city),
            object : ClickHelper.OnClickCallback{
                override fun onClick() {
                    requireActivity().runAfterAd {
                        // The pair sends the tile's category label under the key "wallpaper_type".
                        // The tiles below repeat this call, and each changes only the view id and
                        // the label.
                        Router.start(
                            requireActivity(),
                            WallpaperListActivity::class.java,
                            "wallpaper_type" to "城市风光"
                        )
                    }

                }
            }
        )

        ClickHelper.setOnClick(
            requireView().findViewById<ImageView>(R.id.iv_pet),
            object : ClickHelper.OnClickCallback{
                override fun onClick() {
                    requireActivity().runAfterAd {
                        Router.start(
                            requireActivity(),
                            WallpaperListActivity::class.java,
                            "wallpaper_type" to "可爱萌宠"
                        )
                    }

                }
            }
        )

        ClickHelper.setOnClick(
            requireView().findViewById<ImageView>(R.id.iv_eye),
            object : ClickHelper.OnClickCallback{
                override fun onClick() {
                    requireActivity().runAfterAd {
                        Router.start(
                            requireActivity(),
                            WallpaperListActivity::class.java,
                            "wallpaper_type" to "舒适护眼"
                        )
                    }
                }
            }
        )

        ClickHelper.setOnClick(
            requireView().findViewById<ImageView>(R.id.iv_food),
            object : ClickHelper.OnClickCallback{
                override fun onClick() {
                    requireActivity().runAfterAd {
                        Router.start(
                            requireActivity(),
                            WallpaperListActivity::class.java,
                            "wallpaper_type" to "美食"
                        )
                    }
                }
            }
        )

        ClickHelper.setOnClick(
            requireView().findViewById<ImageView>(R.id.iv_scenery),
            object : ClickHelper.OnClickCallback{
                override fun onClick() {
                    requireActivity().runAfterAd {
                        Router.start(
                            requireActivity(),
                            WallpaperListActivity::class.java,
                            "wallpaper_type" to "风景"
                        )
                    }
                }
            }
        )
        // The underline flag is added to the paint's other flags.
        requireView().findViewById<TextView>(R.id.tv_home_bah).paint.apply { flags = flags or Paint.UNDERLINE_TEXT_FLAG }
        // This is the same TextView that was just underlined. Its handler opens a fixed web page
        // with a fixed title through WebPageLauncher, not through Router.
        ClickHelper.setOnClick(
            requireView().findViewById<TextView>(R.id.tv_home_bah),
            object : ClickHelper.OnClickCallback{
                override fun onClick() {
                    requireActivity().runAfterAd {
                        WebPageLauncher.open(
                            requireActivity(),
                            "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                            "ICP/IP地址/域名信息备案管理系统"
                        )
                    }

                }
            }

        )

    }

    /**
     * The banner check runs on every resume, but it loads the banner only while the flag is still
     * true.
     */
    override fun onResume() {
        super.onResume()
        // The banner is shown once after initViews has set the flag
        if (SettingsStore.getBoolean("is_wall")) {
            // The flag is cleared before loadBanner is called, so a later resume does not retry,
            // even if this load shows nothing.
            SettingsStore.put("is_wall",false)
            // The banner goes into the fy_home FrameLayout, which is looked up fresh from the
            // current view.
            BannerAdLoader.loadBanner(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fy_home))
        }
    }

    /**
     * Only the base class is called here. The fragment keeps no view references in fields, so
     * nothing else needs releasing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
