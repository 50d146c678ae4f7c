package com.app.wallpaper.home

import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fh.wallpaper.moe.R
import com.app.wallpaper.setting.SettingActivity
import com.app.wallpaper.base.BaseFragment
import common.util.helper.SettingsStore
import common.util.helper.TitleBar
import common.util.helper.TopBarStyler
import common.ad.loader.show
import common.ad.loader.showBanner
import common.web.ui.launcher.WebPageLauncher
import navigation.core.launch.internal.Router

/**
 * Home tab with a settings button, five category tiles that open WallpaperListActivity, and an
 * underlined filing-record link. Every click runs its action inside the block passed to show.
 */
class WallpaperHomeFragment : BaseFragment() {

    override fun getLayoutId() = 2131427402

    override fun onLazyInit() {
    }

    override fun initViews() {
        // onResume checks for this key before it places the banner in fy_home.
        SettingsStore.put("is_wall", true)
        TopBarStyler.applyTo(requireActivity(),requireView().findViewById<RelativeLayout>(R.id.rl_wallpaper_top))
        TopBarStyler.setStatusBarDark(requireActivity(),true)
        TitleBar.setAction(
            requireView().findViewById<ImageView>(R.id.iv_wallpaper_setting),
            object : TitleBar.Listener{
                override fun onClick() {
                    // Navigation sits inside the block, so it runs only when show invokes it.
                    requireActivity().show {
                        Router.start(requireActivity(), SettingActivity::class.java)
                    }

                }
            }
        )
        TitleBar.setAction(
            requireView().findViewById<ImageView>(R.id.iv_city),
            object : TitleBar.Listener{
                override fun onClick() {
                    requireActivity().show {
                        // The five category tiles differ only in the view id and in the
                        // wallpaper_type value passed to WallpaperListActivity.
                        Router.start(
                            requireActivity(),
                            WallpaperListActivity::class.java,
                            "wallpaper_type" to "城市风光"
                        )
                    }

                }
            }
        )

        TitleBar.setAction(
            requireView().findViewById<ImageView>(R.id.iv_pet),
            object : TitleBar.Listener{
                override fun onClick() {
                    requireActivity().show {
                        Router.start(
                            requireActivity(),
                            WallpaperListActivity::class.java,
                            "wallpaper_type" to "可爱萌宠"
                        )
                    }

                }
            }
        )

        TitleBar.setAction(
            requireView().findViewById<ImageView>(R.id.iv_eye),
            object : TitleBar.Listener{
                override fun onClick() {
                    requireActivity().show {
                        Router.start(
                            requireActivity(),
                            WallpaperListActivity::class.java,
                            "wallpaper_type" to "舒适护眼"
                        )
                    }
                }
            }
        )

        TitleBar.setAction(
            requireView().findViewById<ImageView>(R.id.iv_food),
            object : TitleBar.Listener{
                override fun onClick() {
                    requireActivity().show {
                        Router.start(
                            requireActivity(),
                            WallpaperListActivity::class.java,
                            "wallpaper_type" to "美食"
                        )
                    }
                }
            }
        )

        TitleBar.setAction(
            requireView().findViewById<ImageView>(R.id.iv_scenery),
            object : TitleBar.Listener{
                override fun onClick() {
                    requireActivity().show {
                        Router.start(
                            requireActivity(),
                            WallpaperListActivity::class.java,
                            "wallpaper_type" to "风景"
                        )
                    }
                }
            }
        )
        // Assigning flags replaces every existing paint flag with the underline flag alone, rather
        // than adding it to the others.
        requireView().findViewById<TextView>(R.id.tv_home_bah).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // This is the same TextView that was underlined above. A click opens the public filing
        // query page in WebPageLauncher, with the given page title.
        TitleBar.setAction(
            requireView().findViewById<TextView>(R.id.tv_home_bah),
            object : TitleBar.Listener{
                override fun onClick() {
                    requireActivity().show {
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

    override fun onResume() {
        super.onResume()
        // The banner is shown once after initViews has set the flag
        if (SettingsStore.contains("is_wall")) {
            SettingsStore.put("is_wall",false)
            // The banner is placed in the fy_home container, using the hosting activity.
            requireActivity().showBanner(requireView().findViewById<FrameLayout>(R.id.fy_home))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
