/*
 * Exposes the app id and share URL by forwarding to an InitializerService from ServiceManager,
 * looked up lazily on first use, after the init block has loaded ServiceManagerComponent.
 */
package com.taptap.sdk.share.utils

import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlin.jvm.JvmStatic

internal object TapShareServiceManager {
    /**
     * Resolved once, then reused by both getters.
     */
    private val initializerService: InitializerService by lazy {
        ServiceManager.getService(InitializerService::class.java) as InitializerService
    }

    init {
        // Touches the component object so it is loaded before the service is resolved
        ServiceManagerComponent
    }

    @JvmStatic
    fun getAppId(): Int? {
        return initializerService.appId
    }

    @JvmStatic
    fun getUrl(): String {
        // Always asks for the "browser" share URL.
        return initializerService.getShareUrl("browser")
    }
}
