/*
 * Loads the home screen's data and hands each result to the view's setters. Recent contacts and
 * unread uids come from the current user's local database, while getMenus starts three AppService
 * requests: banner ads, the splash ad and the menu. The banner and menu results go straight to the
 * view. The splash-ad result never reaches the view: its image is downloaded with Glide and
 * written to a file, and its fields are stored in CacheUtil. unSubscribe cancels the stored
 * requests and clears the subscribed flag, which the two database callbacks check before touching
 * the view.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home

import android.graphics.Bitmap
import android.os.Environment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.welnoto.ischool.App
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.db.UserDbService
import com.welnoto.ischool.im.model.RecentContact
import com.welnoto.ischool.model.NewAdModel
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.util.AttachHelper
import com.welnoto.ischool.util.CacheUtil
import com.welnoto.ischool.util.FileUtils
import com.welnoto.ischool.util.ToastyUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class HomeFragmentPresenter(private val view: HomeFragmentContract.View) : HomeFragmentContract.Presenter {

    /**
     * Shared by getSplashAd and getMenus, so unSubscribe can cancel only the one written last.
     */
    private var asyncStub: IAsyncResult? = null
    private var bannerStub: IAsyncResult? = null
    /** False once unSubscribe ran: the local look-ups, which cannot be cancelled, then reach no view. */
    private var subscribed = true

    override fun subscribe() {

    }

    override fun unSubscribe() {
        subscribed = false
        asyncStub?.cancel()
        bannerStub?.cancel()
    }

    override fun getMessage() {
        // When there is no current user instance nothing is queried and the view is not called.
        // The trailing 200 is passed to the look-up unchanged, and a null result is dropped.
        UserDbService.getCurrentUserInstance()?.getRecentContactListInMainPageAsync(object : AsyncCallbackWrapper<List<RecentContact>>() {
            override fun onComplete(result: List<RecentContact>?) {
                if (result != null && subscribed) {
                    view.setMessage(result)
                }
            }
        }, 200)
    }

    override fun getUnreadMessageUids() {
        UserDbService.getCurrentUserInstance()?.getRecentContactUnreadUidsAsync(object : AsyncCallbackWrapper<List<Long>>() {
            override fun onComplete(result: List<Long>?) {
                if (result != null && subscribed) {
                    view.setUnreadMessageUids(result)
                }
            }

        })

    }

    /**
     * The banner and splash ad loads start first and run alongside the menu request. The banner
     * request is kept in bannerStub; the others write asyncStub, so afterwards it holds the menu
     * request.
     */
    override fun getMenus(gid: Long) {
        getBanners(gid)
        getSplashAd(gid)
        asyncStub = AppService.getInstance().getMyAppObjectAsync(gid, 1, object : IAsyncCallback<ApiDataResult<List<NewMenuModel>>> {
            override fun onComplete(result: ApiDataResult<List<NewMenuModel>>?) {
                // The refresh spinner is stopped before the reply is examined, and onError stops
                // it too, so every outcome ends it.
                view.hideSwipeLoading()
                val menus = result?.data
                // A null result or null data shows an error, an empty list calls setNoMenus, and
                // any other list is shown.
                if (menus != null) {
                    if (menus.isEmpty()) {
                        view.setNoMenus()
                    } else {
                        view.setMenus(menus)
                    }
                } else {
                    view.showError("没有获取到菜单信息!")
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("没有获取到菜单信息：${error.error}")
                view.hideSwipeLoading()
            }
        })
    }

    private fun getBanners(gid: Long) {
        //加载banner的广告
        bannerStub = AppService.getInstance().getNewAdAsync("app_object_banner", gid, object : IAsyncCallback<ApiDataResult<List<NewAdModel>>> {
            override fun onComplete(result: ApiDataResult<List<NewAdModel>>?) {
                val list = result?.data
                // A null result, null data, an empty list and a failed request all end the same
                // way, with the banner hidden.
                if (list == null || list.isEmpty()) {
                    view.hideBanner()
                } else {
                    view.setBanner(list)
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.hideBanner()
            }

        })
    }

    private fun getSplashAd(gid: Long) {
        asyncStub = AppService.getInstance().getNewAdAsync("welcome", gid, object : IAsyncCallback<ApiDataResult<List<NewAdModel>>> {
            override fun onComplete(result: ApiDataResult<List<NewAdModel>>?) {
                val list = result?.data
                if (list == null || list.isEmpty()) {
                    // With no splash ad on offer, every stored ad field is reset to empty or zero
                    // before save is called.
                    CacheUtil.getInstance().adImagePath = ""
                    CacheUtil.getInstance().adExpireTs = 0
                    CacheUtil.getInstance().adId = 0
                    CacheUtil.getInstance().adUrl = ""
                    CacheUtil.getInstance().adTitle = ""
                    CacheUtil.getInstance().save()
                } else {
                    // Only the first ad is used, and its image is fetched only when its id differs
                    // from the stored adId. For example, if 7 is stored, an ad with id 7 is
                    // skipped and an ad with id 8 is downloaded.
                    val ad = list[0]
                    if (ad.id != CacheUtil.getInstance().adId) {
                        // The ad's image field is overwritten with the big-size URL, and this same
                        // ad object later reaches saveFile.
                        ad.image = AttachHelper.getBigUrl(ad.image)

                        // The load is bound to the application context, not the fragment, so
                        // unSubscribe does not stop it and saveFile can run after the view is
                        // gone.
                        Glide.with(App.getAppContext())
                                .asBitmap()
                                .load(ad.image)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        saveFile(resource, ad)
                                    }
                                })

                    }
                }
            }

            // A failed request leaves the stored splash ad untouched.
            override fun onError(error: IAsyncCallback.ErrorInfo) {

            }
        })
    }

    /**
     * Writes the bitmap to pictures/welcome.jpg under external storage, replacing any earlier
     * splash image. The ad's path, expiry, id, url and title are recorded in CacheUtil only after
     * the write succeeds.
     */
    fun saveFile(bitmap: Bitmap, ad: NewAdModel) {
        val dirName = FileUtils.getFileBasePath() + "/pictures"
        val path = File(Environment.getExternalStorageDirectory(), dirName)
        if (!path.exists()) {
            // If the folder cannot be created, a toast is shown and the stored ad is not touched.
            if (!path.mkdirs()) {
                ToastyUtil.showError("文件夹创建失败！")
                return
            }
        }

        val file = File(path, "welcome.jpg")
        try {
            // use closes the stream even if compress or flush throws. Quality 100 is the highest
            // JPEG setting.
            FileOutputStream(file).use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream) // 把位图输出到指定的文件中
                fileOutputStream.flush()
            }

            // An IOException skips these lines, so the old adId stays stored and the next
            // getSplashAd downloads the ad again.
            CacheUtil.getInstance().adImagePath = file.path
            CacheUtil.getInstance().adExpireTs = ad.offlineTime
            CacheUtil.getInstance().adId = ad.id
            CacheUtil.getInstance().adUrl = ad.url
            CacheUtil.getInstance().adTitle = ad.title
            CacheUtil.getInstance().save()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
