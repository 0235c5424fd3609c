/*
 * Collects the numeric codes, names and keys that the game-update code shares with its callers and
 * with the update server. Each nested object is its own code space. Task statuses, synchronous API
 * results, callback results, SDK lifecycle state, update actions and update types reuse small
 * integers independently, so a value only means something when checked against the group it came
 * from.
 */
package com.quadavio.gameupdate

object GameUpdateConst {

    object PackageName {
        const val ARKNIGHTS = "com.quadavio.arknights"
        const val EXASTRIS = "com.quadavio.exastris"
        const val GOOGLE_STORE = "com.android.vending"          //Google应用商店
        const val BROWSER = "com.android.browser"               //系统自带浏览器
        const val SKLAND = "com.quadavio.skland"              //森空岛
    }

    /**
     * Progress states occupy 2100 to 2116 and failures 2200 to 2210, so within this group a value
     * of 2200 or more marks a failed task; declaration order does not follow numeric order.
     */
    object TaskStatus {
        /**
         * The four download codes pair up: 2100 and 2101 allow mobile data, while 2102 and 2103
         * wait for Wi-Fi, and in each pair the even code is downloading and the odd one is paused.
         */
        const val DOWNLOADING_WITH_MOBILE = 2100            //正在下载（移动流量也继续下载）
        const val DOWNLOADING_NO_MOBILE = 2102              //正在下载（切换为Wifi自动下载）
        const val DOWNLOAD_PAUSE_WITH_MOBILE = 2101         //下载暂停（移动流量也继续下载）
        const val DOWNLOAD_PAUSE_NO_MOBILE = 2103           //下载暂停（切换为Wifi自动下载）
        const val DOWNLOAD_COMPLETE = 2105                  //下载完成
        const val MERGING = 2104                            //合并中
        const val INSTALLING = 2106                         //安装中
        const val INSTALL_COMPLETE = 2107                   //安装完成
        const val TASK_CREATING = 2109                      //任务创建中
        const val TASK_FINISH = 2108                        //任务完成（注意：安装完成，不一定是最新版本，需要再次检查版本更版本弹窗才能确认）
        const val TASK_PAUSING = 2110                       //暂停任务中
        const val TASK_RESUMING = 2111                      //恢复任务中
        const val TASK_CANCELING = 2112                     //取消任务中
        const val TASK_JUMPING = 2115                       //跳转三方内部处理中
        const val TASK_JUMP_SUCCESS = 2116                  //跳转三方成功

        const val JUMP_THIRD_ERROR = 2210                   //跳转三方失败（未知原因）
        const val INTERNAL_ERROR = 2200                     //内部错误
        const val CREATE_ERROR = 2201                       //创建失败
        const val FILE_WRITE_ERROR = 2202                   //文件写入错误
        const val DOWNLOAD_STORAGE_LESS = 2203              //下载存储空间不足
        const val DOWNLOAD_URL_INVALID = 2204               //无效的下载链接
        const val DOWNLOAD_NET_ERROR = 2205                 //网络故障
        const val DOWNLOAD_NET_TIMEOUT = 2206               //网络超时
        const val MERGE_ERROR = 2207                        //合并错误
        const val MERGE_STORAGE_LESS = 2208                 //合并空间不足
        const val INTEGRITY_VERIFICATION_FAILED = 2209      //完整性校验失败
    }

    //客户端调用接口错误返回码
    object ApiCode {
        const val SUCCESS = 0                               // 无错误
        const val SDK_NO_INIT = -1100                       // SDK没有初始化回调
        const val TASK_NOT_EXIST = -1101                    // 任务不存在
        const val HAS_TASK_RUNNING = -1102                  // 已经有任务在执行
        const val INVALID_DOWNLOAD_PATH = -1103             // 无效路径
        const val INVALID_UPDATE_TYPE = -1104               // 无效更新类型
        /**
         * The sequence skips -1105, -1106 and -1117, so these codes do not form a dense range.
         */
        const val DATA_PROCESS_ERROR = -1107                // 数据处理异常(一般对接后台接口异常)
        const val NO_UPDATE_INFO_EXIST = -1108              // 没有更新信息
        const val SET_ENABLE_MOBILE_DATA_STATUS_INVALID = -1109     // 切换使用流量与wifi无效状态
        const val RESUME_INVALID_WITH_MOBILE_DATA = -1110   // 使用流量网络恢复无效状态
        const val PAUSE_STATUS_INVALID = -1111              // 暂停任务无效
        const val RESUME_STATUS_INVALID = -1112             // 恢复任务无效
        const val INSTALL_STATUS_INVALID = -1113            // 安装无效状态
        const val READ_FILE_ERROR = -1114                   // 读取文件异常
        const val QUERY_DOWNLOAD_SPEED_STATUS_INVALID = -1115   // 查询下载速度无效状态
        const val QUERY_DOWNLOAD_SIZE_STATUS_INVALID = -1116    // 查询下载大小无效状态
        const val NET_REQUEST_INTERNAL_ERROR = -1118            //内部网络请求错误
    }

    /**
     * The values are ordered by lifecycle, so a state below SDK_INIT_SUCCESS means initialisation
     * has not finished.
     */
    object SDKState {
        const val SDK_NEED_INIT = 0   //Sdk要初始化
        const val SDK_INITING = 1     //Sdk初始化中（底层已经发出了请求，但数据还没有拿到）
        const val SDK_INIT_SUCCESS = 2 //Sdk初始化完毕
    }

    /**
     * 清单的metadata配置的key
     */
    object MetaDataKey {
        /**
         * These are names of manifest metadata entries; renaming one here requires the same rename
         * in the app manifest.
         */
        const val APP_CODE = "hgUpdateAppCode"
        const val CHANNEL = "hgUpdateChannel"
        const val SUB_CHANNEL = "hgUpdateSubChannel"
        const val UPDATE_VERSION = "hgUpdateVersion"
    }


    object RequestPath {
        /**
         * A relative path with no host, starting with a slash.
         */
        const val GET_LATEST_GAME_INFO = "/api/game/get_latest_game_info"
    }

    object HPatchErrorCode {
        const val HPATCH_SUCCESS = 0
        /**
         * Only success and the no-space failure are named here.
         */
        const val HPATCH_FILEWRITE_NO_SPACE_ERROR = 24
    }


    /**
     * 检查版本code时候返回的update_action字段，表示游戏更新行为
     */
    object UpdateAction {
        /**
         * Values 0 to 3 cover normal update decisions, while 100 and 200 stand apart for offline
         * and rate-limited games, so both bands need handling.
         */
        const val IS_LATEST_VERSION = 0     // 已是最新版本
        const val FORCE_UPDATE = 1          // 发现新版本强制更新
        const val NOT_FORCE_UPDATE = 2      // 发现新版本非强制更新
        const val GAME_UPDATE_ACTION = 3    // 游戏处于更新停服
        const val GAME_OFFLINE = 100        // 游戏已下线
        const val SERVER_LIMIT = 200        // 游戏限流（流量高峰）
    }

    /**
     * The values skip 2 and 5, so treat them as identifiers rather than indexes.
     */
    object UpdateType {
        const val FULL_PACKAGE_UPDATE = 0   //全量包升级
        const val PATCH_PACKAGE_UPDATE = 1  //增量包升级
        const val JUMP_BILIBILI_UPDATE = 3  //B服跳转应用市场更新
        const val JUMP_TAPTAP_UPDATE = 4    //TapTap跳转更新
        const val JUMP_GOOGLE_PLAY_UPDATE = 6 // 使用Google Play更新
    }

    /**
     * Asynchronous results use positive 11xx codes that echo ApiCode's negative ones but do not
     * match them one for one: INVALID_DOWNLOAD_PATH is 1102 here and -1103 there.
     */
    object CallbackResult {
        const val SUCCESS = 0               //SDK请求数据成功
        const val SDK_NOT_INIT = 1100       //SDK没有初始化
        const val SDK_INIT_ERROR = 1101     //SDK初始化失败
        const val INVALID_DOWNLOAD_PATH = 1102 //无效路径
        const val NETWORK_ERROR = 1103      //网络错误，请检查网络连接
        const val SERVER_ERROR = 1104       //服务器错误，请稍后再试
    }


}
