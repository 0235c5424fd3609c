/*
 * Keeps a static stack of page IDs for analytics, whose last entry is the current page and the
 * entry below it the previous page. Pushes ignore null or empty IDs and an ID equal to the current
 * top, and pops remove the top entry when there is one. The overloads taking a class simple name
 * or a PageRouter first ask DialogFragmentStack.checkExcludeClass and do nothing for excluded
 * classes.
 */
package com.quadavio.platform.hgsdk.statistic;

import android.text.TextUtils;

import com.quadavio.platform.hgsdk.base.DialogFragmentStack;
import com.quadavio.platform.hgsdk.base.PageRouter;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.util.ArrayList;

public class EventPageTracker {
    public static final String PAGE_UNKNOWN = "";
    public static final String TAG = "EventPageTracker";
    /**
     * Shared by every caller in the process; index size()-1 is the top.
     */
    private static final ArrayList<String> mPageStack = new ArrayList<>();

    /**
     * 清空page栈
     */
    public static void clearStack() {
        if (mPageStack != null) {
            mPageStack.clear();
        }
    }

    public static String getCurrentPage() {
        if (isEmpty()) {
            return PAGE_UNKNOWN;
        }
        return mPageStack.get(mPageStack.size() - 1);
    }

    /**
     * 获取上一页page
     *
     * @return
     */
    public static String getLastPage() {
        // With fewer than two entries there is no previous page; for [A, B, C] the current page is
        // C and this returns B.
        if (mPageStack.size() < 2) {
            return PAGE_UNKNOWN;
        }
        return mPageStack.get(mPageStack.size() - 2);
    }

    public static int getSize() {
        return mPageStack.size();
    }

    public static void init() {
        clearStack();
    }

    public static boolean isEmpty() {
        return mPageStack.isEmpty();
    }

    private static void log(String msg) {
        ULog.i(TAG, msg);
    }

    /**
     * 退出page
     */
    public static void popPage() {
        if (isEmpty()) {
            log("popPage PageStack is empty");
            return;
        }

        String popPageName = mPageStack.remove(mPageStack.size() - 1);
        log("popPage popPageName=" + popPageName + ",mPageStack=" + mPageStack);
    }

    /**
     * 退出page
     */
    public static void popPage(PageRouter pageRouter) {
        // pageRouter must be non-null; the check uses the runtime class's simple name.
        String simpleName = pageRouter.getClass().getSimpleName();
        // 拦截过滤
        if (DialogFragmentStack.checkExcludeClass(simpleName)) {
            log("popPage(): excludeClass, no handle");
            return;
        }
        popPage();
    }

    public static void pushPage(String pageId) {
        log("pushPage pageName=" + pageId);
        // Null is turned into the empty ID so the single check below rejects both null and empty
        // input.
        if (pageId == null || pageId.isEmpty()) {
            pageId = PAGE_UNKNOWN;
        }
        if (pageId.isEmpty()) {
            log("pushPage failed by pageName empty");
            return;
        }

        String currentPage = getCurrentPage();
        // Only the top is compared: with [A, B], pushing B leaves the stack unchanged, while
        // pushing A gives [A, B, A].
        if (!TextUtils.equals(currentPage, pageId)) {
            mPageStack.add(pageId);
            log("pushPage add into stack, mPageStack=" + mPageStack);
        } else {
            log("pushPage getCurrentPage == pageName, no need to add into stack, mPageStack=" + mPageStack);
        }
    }

    /**
     * 进入page
     *
     * @param pageId
     * @param simpleName
     */
    public static void pushPage(String pageId, String simpleName) {
        log("pushPage(): pageName=" + pageId + " classSimpleName=" + simpleName);
        // 拦截过滤
        if (DialogFragmentStack.checkExcludeClass(simpleName)) {
            log("pushPage(): excludeClass, no handle");
            return;
        }
        pushPage(pageId);
    }
}
